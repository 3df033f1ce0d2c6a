/*
 * Groups the server calls for the user's own profile, delivery addresses, funds, vouchers and
 * member or recharge payments. Every method fills an HttpParams form from its arguments and posts
 * it to one fixed URL through GeekHttp with flag 1, and the reply goes to the given
 * ResultCallBack. Each method except accountFindPwd puts the access token of the user in UserCache
 * first, so those calls assume a cached user. The methods share no state of their own and can be
 * called in any order.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class MyBo {

	/**
	 * 用户信息
	 *
	 * @param sex
	 * @param avatarUrl
	 * @param nickname
	 * @param introduction
	 * @param back
	 */
	public static void registerUpdate(String sex, String avatarUrl, String nickname, String introduction, ResultCallBack back) {
		// Sex, avatar, nickname and introduction are posted together in one request, whereas the
		// update helpers below each change a single field.
		final String URL = "https://api.studio-app.example/user/register_update.htm";
		HttpParams params = new HttpParams();
		// The arguments go in as given; no field is checked for null or empty before it is put
		// into the form.
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("sex", sex);
		params.put("avatarUrl", avatarUrl);
		params.put("nickname", nickname);
		params.put("introduction", introduction);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 用户信息
	 *
	 * @param back
	 */
	public static void userUserHome(ResultCallBack back) {
		final String URL = "https://api.studio-app.example/user/user_home.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 更新头像
	 *
	 * @param back
	 */
	public static void userUpdateAvatarUrl(String avatarUrl, ResultCallBack back) {
		// Only a URL string is sent for the avatar, not image data.
		final String URL = "https://api.studio-app.example/user/update_avatarUrl.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("avatarUrl", avatarUrl);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 更新昵称
	 *
	 * @param back
	 */
	public static void userUpdateNickname(String nickname, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/user/update_nickname.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("nickname", nickname);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 更新性别
	 *
	 * @param back
	 */
	public static void userUpdateSex(String sex, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/user/update_sex.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("sex", sex);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 更新资料
	 *
	 * @param back
	 */
	public static void userUpdateMessage(String birth, String workAddress, String marriage, String job, String annualIncome, String homeAddress, String major, String className, String school, ResultCallBack back) {
		// Nine profile fields are sent in one form, each under a key equal to its parameter name,
		// so callers must supply all nine even when only one changed.
		final String URL = "https://api.studio-app.example/user/update_message.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("birth", birth);
		params.put("workAddress", workAddress);
		params.put("marriage", marriage);
		params.put("job", job);
		params.put("annualIncome", annualIncome);
		params.put("homeAddress", homeAddress);
		params.put("major", major);
		params.put("className", className);
		params.put("school", school);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 更新介绍
	 *
	 * @param back
	 */
	public static void userUpdateIntro(String introduction, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/user/update_introduction.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("introduction", introduction);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 收货地址列表
	 *
	 * @param back
	 */
	public static void userDeliveryList(ResultCallBack back) {
		final String URL = "https://api.studio-app.example/user/delivery_list.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// The form holds nothing but the token, so the list returned is the one for the cached
		// user.
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 设置/添加 收货地址
	 *
	 * @param name
	 * @param mobileNo
	 * @param province
	 * @param city
	 * @param county
	 * @param address
	 * @param back
	 */
	public static void userAddDelivery(String name, String mobileNo, String province, String city, String county, String address, ResultCallBack back) {
		// The new delivery address is built from six parts: recipient name, phone, province, city,
		// county and street address.
		final String URL = "https://api.studio-app.example/user/add_delivery.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("name", name);
		params.put("mobileNo", mobileNo);
		params.put("province", province);
		params.put("city", city);
		params.put("county", county);
		params.put("address", address);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 资产中心
	 *
	 * @param back
	 */
	public static void userFundWealth(ResultCallBack back) {
		// userFundWealth and myFund post the same token-only form, and they differ only in the
		// endpoint URL.
		final String URL = "https://api.studio-app.example/user_fund/wealth.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 忘记密码
	 *
	 * @param mobileNo
	 * @param checkCode
	 * @param password
	 * @param back
	 */
	public static void accountFindPwd(String mobileNo, String checkCode, String password, ResultCallBack back) {
		// This is posted without an access token, so it never touches UserCache. The phone number,
		// the verification code and the new password make up the whole form.
		final String URL = "https://api.studio-app.example/account/find_pwd.htm";
		HttpParams params = new HttpParams();
		params.put("mobileNo", mobileNo);
		params.put("checkCode", checkCode);
		params.put("password", password);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 我的个人信息
	 *
	 * @param back
	 */
	public static void userMy(ResultCallBack back) {
		final String URL = "https://api.studio-app.example/user/my.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 个人信息
	 *
	 * @param back
	 */
	public static void userHomepage(String personId, ResultCallBack back) {
		// userMy asks for the cached user's own data, while this method adds a personId to ask for
		// the page of the person with that id.
		final String URL = "https://api.studio-app.example/user/homepage.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("personId", personId);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 抵用券
	 *
	 * @param back
	 */
	public static void myDiscountCode(ResultCallBack back) {
		final String URL = "https://api.studio-app.example/my/discount_code.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 充值支付
	 *
	 * @param orderId
	 * @param fee
	 * @param payType
	 * @param back
	 */
	public static void rechargePay(String orderId, String fee, String payType, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/recharge/pay.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("orderId", orderId);
		params.put("fee", fee);
		params.put("payType", payType);
		// deviceType is the only fixed value put into any form in these helpers, and recharge is
		// the only payment call that sends it.
		params.put("deviceType", "android");
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 购买会员支付
	 *
	 * @param orderId
	 * @param payType
	 * @param back
	 */
	public static void buyMemberPay(String orderId, String payType, ResultCallBack back) {
		// The member purchase pays an existing order by its id and pay type. Unlike rechargePay,
		// it sends no fee and no deviceType.
		final String URL = "https://api.studio-app.example/buy_member/pay.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("orderId", orderId);
		params.put("payType", payType);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 我的资金
	 *
	 * @param back
	 */
	public static void myFund(ResultCallBack back) {
		final String URL = "https://api.studio-app.example/my/fund.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 购买会员使用抵用券
	 *
	 * @param discountCode
	 * @param back
	 */
	public static void buyMemberUseDiscountCode(String discountCode, ResultCallBack back) {
		// Only the voucher code is posted; no order id goes with it.
		final String URL = "https://api.studio-app.example/buy_member/use_discount_code.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("discountCode", discountCode);
		GeekHttp.getHttp().post(1, URL, params, back);
	}
}
