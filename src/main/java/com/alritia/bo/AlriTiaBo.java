/*
 * Wraps server calls for comments, feedback, startup data, upload credentials, verification codes
 * and paid browsing as static one-call helpers. Each method puts the arguments into an HttpParams
 * form and sends it to a fixed URL through the shared GeekHttp instance. The reply goes only to
 * the caller's ResultCallBack, and the helpers keep no state between calls.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class AlriTiaBo{

	/**
	 * 评论列表
	 * 
	 * @param id
	 * @param type
	 * @param pageNum
	 * @param back
	 */
	public static void commentList(String id, String type, String pageNum, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/comment/list.htm";
		HttpParams params = new HttpParams();
		// The access token is read from UserCache when the method runs, so each request carries
		// whatever token the cached user holds at that moment.
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("id", id);
		params.put("type", type);
		params.put("pageNum", pageNum);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 意见反馈
	 * 
	 * @param content
	 *            反馈内容
	 * @param screenshot
	 *            图片
	 * @param mobileNo 手机号
	 * @param back
	 */
	public static void feedBackAddFeedback(String content, String screenshot, String mobileNo,
			ResultCallBack back) {
		final String URL = "https://api.studio-app.example/feed_back/add_feedback.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("content", content);
		params.put("screenshot", screenshot);
		params.put("mobileNo", mobileNo);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 获取初始化的请求
	 *
	 * @param back
	 */
	public static void init(ResultCallBack back) {
		final String URL = "https://api.studio-app.example/init.json";
		// This is a plain GET with no form and no token, unlike the POST helpers. It never reads
		// UserCache, so it does not depend on a cached user.
		GeekHttp.getHttp().get(1, URL, back);
	}

	/**
	 * 阿里云OSS上传凭证
	 * 
	 * @param back
	 */
	public static void aliOSSDistributeToken( ResultCallBack back) {
		final String URL = "https://api.studio-app.example/common/alioss/distribute_token.htm";
		GeekHttp.getHttp().get(1, URL, back);
	}
	
	/**
	 * 验证码
	 */
	public static void checkcodeSend(String mobileNo, String type, ResultCallBack back) {
		// No access token is sent here; the form holds only the phone number and the type.
		final String URL = "https://api.studio-app.example/checkcode/send.htm";
		HttpParams params = new HttpParams();
		params.put("mobileNo", mobileNo);
		params.put("type", type);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 支付
	 *
	 * @param id
	 * @param type
	 * @param back
	 */
	public static void browsePay(String id, String type, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/browse/pay.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("id", id);
		params.put("type", type);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

}
