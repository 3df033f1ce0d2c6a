/*
 * Posts order payment and invoice checks for the cached user. Each request is a form of the token
 * plus an order id, sent through GeekHttp.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class OrderBo {

	/**
	 * 支付
	 * 
	 * @param orderId
	 * @param payType
	 * @param back
	 */
	public static void orderPay(String orderId, String payType,
			ResultCallBack back) {
		final String URL = "https://api.studio-app.example/order/pay.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("orderId", orderId);
		// payType is passed through as a string, and this helper does not check its value.
		params.put("payType", payType);
		GeekHttp.getHttp().post(1, URL, params, back);
	}
	
	/**
	 * 检查发票
	 * 
	 * @param orderId
	 * @param back
	 */
	public static void orderCheckInvoice(String orderId,
			ResultCallBack back) {
		final String URL = "https://api.studio-app.example/order/check_invoice.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// Only the order id and the token are sent; the invoice answer arrives in the callback.
		params.put("orderId", orderId);
		GeekHttp.getHttp().post(1, URL, params, back);
	}
	
}
