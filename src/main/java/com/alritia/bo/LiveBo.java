/*
 * Issues the live-video requests, mostly keyed by a String videoId: notices, detail, booking,
 * subscribe, reward, answers, submission check, comments with their likes and deletion, the chat
 * token, and barrage speech. Most calls send the cached access token as accessToken to the main
 * API host. They are split between GeekHttp post and get, and each method fixes its own verb.
 * videoLiveSpeak is the outlier, going to a separate host and port with its own key names. No
 * state is kept; each method builds its params afresh and answers only through the ResultCallBack.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class LiveBo {

	// 直播通知
	public static void videoLiveNotice(ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		String url = "https://api.appbackend.example/video_live/notice.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 直播预约/取消预约
	public static void videoLiveSubscribe(String videoId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("videoId", videoId);
		String url = "https://api.appbackend.example/video_live/subscribe.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 直播详情
	public static void videoLiveDetail(String id, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("id", id);
		String url = "https://api.appbackend.example/video_live/detail.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 直播打赏
	public static void rewardVideoLive(String videoId, String fee,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("videoId", videoId);
		// fee travels as a String exactly as given; no amount parsing or range check happens here.
		params.put("fee", fee);
		String url = "https://api.appbackend.example/reward/video_live.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 直播作业提交检查
	public static void busyworkCheckSubmit(String videoId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// Takes the same videoId key as the subscribe and reward calls, posted to a busywork path.
		params.put("videoId", videoId);
		String url = "https://api.appbackend.example/busywork/check_submit.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 直播答题
	public static void videoLiveAnswer(String liveQaId, int answer,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("liveQaId", liveQaId);
		// answer goes in as an int, while liveQaId stays a String.
		params.put("answer", answer);
		String url = "https://api.appbackend.example/video_live/answer.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 直播弹幕发言
	public static void videoLiveSpeak(String liveId, String value,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		// Unlike every other request in these files, the token goes under token rather than
		// accessToken, and the id under live_id.
		params.put("token", UserCache.getUser().getAccessToken());
		params.put("live_id", liveId);
		// type is always the literal speak; the caller's text travels in value.
		params.put("type", "speak");
		params.put("value", value);
		String url = "https://lc.appbackend.example:9001/pub_live_barrage";
		// Sent with get to a distinct host and port rather than the main API host used elsewhere.
		GeekHttp.getHttp().get(1, url, params, back);
	}

	// 获取直播聊天token
	public static void videoLiveGetRongToken(String videoId,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("videoId", videoId);
		String url = "https://api.appbackend.example/video_live/get_rong_token.htm";
		// From here through liveMessageLike the requests use get; liveMessageDelete and the
		// booking calls below switch back to post.
		GeekHttp.getHttp().get(1, url, params, back);
	}

	// 评论添加
	public static void liveMessageAdd(String message, String videoId,
			String replyUserId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("message", message);
		params.put("videoId", videoId);
		// replyUserId is put unconditionally, with no emptiness check like the one HomeBo applies
		// to its optional ids.
		params.put("replyUserId", replyUserId);
		String url = "https://api.appbackend.example/live_message/add.htm";
		GeekHttp.getHttp().get(1, url, params, back);
	}

	// 直播通知详情
	public static void videoLiveNoticeDetail(String videoId,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("videoId", videoId);
		String url = "https://api.appbackend.example/video_live/notice_detail.htm";
		GeekHttp.getHttp().get(1, url, params, back);
	}

	// 直播评论列表
	public static void liveMessageList(String videoId, String pageNum,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("videoId", videoId);
		// pageNum is a String here, forwarded without conversion.
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/live_message/list.htm";
		GeekHttp.getHttp().get(1, url, params, back);
	}

	// 直播评论点赞
	public static void liveMessageLike(String liveMessageId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("liveMessageId", liveMessageId);
		String url = "https://api.appbackend.example/live_message/like.htm";
		GeekHttp.getHttp().get(1, url, params, back);
	}

	// 直播评论删除
	public static void liveMessageDelete(int id, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// The comment id for deletion is an int, while liveMessageLike takes its id as a String.
		params.put("id", id);
		String url = "https://api.appbackend.example/live_message/delete.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 直播预约
	public static void liveBookingSubmit(String videoId, String userName,
			String mobileNo, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("videoId", videoId);
		// userName and mobileNo are forwarded as typed, with no format check in this method.
		params.put("userName", userName);
		params.put("mobileNo", mobileNo);
		String url = "https://api.appbackend.example/live_booking/submit.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 取消直播预约
	public static void liveBookingLeave(int liveBookingId, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// Bookings are left by the int liveBookingId, not by videoId as in liveBookingSubmit.
		params.put("liveBookingId", liveBookingId);
		String url = "https://api.appbackend.example/live_booking/leave.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

}
