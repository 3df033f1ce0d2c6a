/*
 * Wraps the mall endpoints. Each method posts the current user's access token, plus a page number
 * or goods id where one is given, to its HttpUrl address through GeekHttp and hands the reply to
 * the callback.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;
import com.alritia.utils.HttpUrl;

/**
 * 西市（商城）相关请求
 */
public class XiShiBo {

	// 商城首页（轮播图）
	public static void goodsIndex(ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		GeekHttp.getHttp().post(1, HttpUrl.GOODS_INDEX, params, back);
	}

	// 商品列表
	public static void goodsList(String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// The page number is sent as the string given, so the caller decides the number of the
		// first page.
		params.put("pageNum", pageNum);
		GeekHttp.getHttp().post(1, HttpUrl.GOODS_LIST, params, back);
	}

	// 商品分享内容
	public static void shareGoods(String goodsId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("goodsId", goodsId);
		GeekHttp.getHttp().post(1, HttpUrl.SHARE_GOODS, params, back);
	}

}
