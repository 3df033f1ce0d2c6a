/*
 * Handles account login, registration and logout as stateless POSTs through GeekHttp's shared
 * client, each returning its result only through the ResultCallBack. Login and registration send
 * no access token and fix deviceType to android alongside the caller's deviceId. Only logout reads
 * the token from UserCache.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class LoginBo {

	// 手机号+密码登录
	public static void accountLogin(String mobileNo, String password,
			String deviceId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		// Login identifies the user by mobileNo and password instead of a token.
		params.put("mobileNo", mobileNo);
		params.put("password", password);
		params.put("deviceType", "android");
		params.put("deviceId", deviceId);
		String url = "https://api.appbackend.example/account/login.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 注册
	public static void accountRegister(String mobileNo, String checkCode,
			String password, String discountCode, String type, String school,
			String major, String className, String deviceId,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("mobileNo", mobileNo);
		params.put("checkCode", checkCode);
		params.put("password", password);
		// Every registration field, including discountCode, school, major and className, is put
		// unconditionally; there is no empty-value skip like HomeBo's.
		params.put("discountCode", discountCode);
		params.put("type", type);
		params.put("school", school);
		params.put("major", major);
		params.put("className", className);
		params.put("deviceType", "android");
		params.put("deviceId", deviceId);
		String url = "https://api.appbackend.example/account/register.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 退出登录
	public static void accountLogout(ResultCallBack back) {
		HttpParams params = new HttpParams();
		// The token sent here is the one UserCache holds when logout is called.
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		String url = "https://api.appbackend.example/account/logout.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

}
