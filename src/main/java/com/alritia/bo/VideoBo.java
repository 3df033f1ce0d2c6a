/*
 * Wraps the video endpoints. Each method builds form parameters from the current user's access
 * token and the given ids, posts them through GeekHttp, and hands the server reply to the
 * callback.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;
import com.alritia.utils.HttpUrl;

/**
 * 视频相关请求
 */
public class VideoBo {

	// 视频详情
	public static void videoDetail(String id, ResultCallBack back) {
		HttpParams params = new HttpParams();
		// UserCache.getUser must not return null here, so these requests are for logged-in users
		// only.
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("id", id);
		// Every request in this class passes the same first argument, 1, to post.
		GeekHttp.getHttp().post(1, HttpUrl.VIDEO_DETAIL, params, back);
	}

	// 课程的视频（当前视频及同课程的视频）
	public static void courseVideoList(String videoId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("videoId", videoId);
		GeekHttp.getHttp().post(1, HttpUrl.COURSE_VIDEO_LIST, params, back);
	}

	// 视频收藏/取消收藏
	public static void favoriteVideo(String videoId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("videoId", videoId);
		GeekHttp.getHttp().post(1, HttpUrl.FAVORITE_VIDEO, params, back);
	}

	// 视频点赞/取消点赞
	public static void likeVideo(String videoId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("videoId", videoId);
		GeekHttp.getHttp().post(1, HttpUrl.LIKE_VIDEO, params, back);
	}

	// 视频评论点赞/取消点赞
	public static void likeVideoComment(String videoId, String commentId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("videoId", videoId);
		// Both ids are sent: the video and the comment within it.
		params.put("commentId", commentId);
		GeekHttp.getHttp().post(1, HttpUrl.LIKE_VIDEO_COMMENT, params, back);
	}

	// 视频分享，返回奖励的数量
	public static void shareVideo(String videoId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("videoId", videoId);
		GeekHttp.getHttp().post(1, HttpUrl.SHARE_VIDEO, params, back);
	}

}
