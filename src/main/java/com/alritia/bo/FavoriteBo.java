/*
 * Fetches the user's paged favorite lists and their live bookings. Each method makes one stateless
 * POST that carries the cached access token and a page number to its own endpoint, and the result
 * goes only to the supplied ResultCallBack. Five methods take the page number as a String and pass
 * it through unchanged. The two that take an int turn it into text first, so every page number in
 * this class is sent as a String.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class FavoriteBo {

	// 工具收藏列表
	public static void favoriteToolList(String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// The String is forwarded as given, with no parsing or range check in this method.
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/favorite/tool_list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 文章收藏列表
	public static void favoriteArticleList(String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/favorite/article_list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 我收藏的商品
	public static void favoriteGoodsList(String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/favorite/goods_list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 我收藏的任务
	public static void favoriteTaskList(String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/favorite/task_list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 视频收藏
	public static void favoriteVideoList(String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/favorite/video_list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 直播预约列表
	public static void liveBookingMy(String type, int pageNum,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// type is forwarded without checks alongside the page number.
		params.put("type", type);
		// Concatenating with an empty string turns the int into its decimal text: for example,
		// pageNum 2 becomes "2", matching the String page numbers of the other lists.
		params.put("pageNum", "" + pageNum);
		String url = "https://api.appbackend.example/live_booking/my.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}
	
	// 音频收藏列表
	public static void favoriteAudioList(int pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// Same int-to-text step as liveBookingMy, so page 1 is sent as "1".
		params.put("pageNum", "" + pageNum);
		String url = "https://api.appbackend.example/favorite/audio_list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

}
