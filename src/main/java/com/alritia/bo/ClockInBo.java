/*
 * Sends article requests as stateless POSTs: like toggles, favorite toggles, share, and the detail
 * fetch. Each is built from the cached user's access token and one String article identifier, and
 * the result goes only to the caller's ResultCallBack. The identifier key differs by method:
 * articleLike and articleDetailJson send it as id, while favoriteArticle, likeArticle and
 * shareArticle send it as articleId.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class ClockInBo {

	// 文章点赞/取消点赞
	public static void articleLike(String id, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// Keyed as id, like articleDetailJson; the favorite, activity-like and share calls use
		// articleId instead.
		params.put("id", id);
		String url = "https://api.appbackend.example/article/like.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 文章收藏/取消收藏
	public static void favoriteArticle(String articleId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("articleId", articleId);
		String url = "https://api.appbackend.example/favorite/article.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 活动文章点赞/取消点赞
	public static void likeArticle(String articleId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("articleId", articleId);
		// likeArticle posts to a different path from articleLike and keys its value as articleId,
		// so the two like calls are not interchangeable.
		String url = "https://api.appbackend.example/like/article.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 文章详情
	public static void articleDetailJson(String id, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("id", id);
		String url = "https://api.appbackend.example/article/detail_json.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 文章分享
	public static void shareArticle(String articleId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("articleId", articleId);
		// Same token-plus-articleId shape as favoriteArticle, sent to the share path.
		String url = "https://api.appbackend.example/share/article.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

}
