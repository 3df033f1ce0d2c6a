/*
 * Builds the audio requests. Each static method creates a fresh HttpParams, adds the current
 * user's access token plus one page number or id, and sends a POST through GeekHttp's shared
 * client. Every method returns void, so the response reaches the caller only through the supplied
 * ResultCallBack. No state is kept between calls, so they can be issued in any order.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class AudioBo {

	// 音频/文章列表
	public static void audioIndex(int pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		// The token is looked up each time the method runs rather than stored here, so the request
		// carries whatever user UserCache holds at that moment.
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// pageNum goes in as an int, not turned into text the way favoriteAudioList does.
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/audio/index.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 音频分集列表
	public static void audioContentList(int id, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("id", id);
		String url = "https://api.appbackend.example/audio/content_list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 音频分集收藏/取消收藏
	public static void favoriteAudioContent(long id, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// The id is a long here, unlike the int id of audioContentList, but it is sent under the
		// same id key.
		params.put("id", id);
		String url = "https://api.appbackend.example/favorite/audio_content.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 文章音频页面
	public static void audioArticle(long id, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("id", id);
		String url = "https://api.appbackend.example/audio/article.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 音频详情
	public static void audioDetail(long id, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("id", id);
		String url = "https://api.appbackend.example/audio/detail.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

}
