/*
 * Collects the home-screen and course requests: article, video and category listings, the banner,
 * course sections and courseware, and the consult report calls for album info, favorites and order
 * payment. Every method builds a fresh HttpParams, adds the cached user's access token, then its
 * own arguments, and POSTs to its endpoint through GeekHttp's shared client. Each returns nothing
 * and reports only through the ResultCallBack. Four methods add their id-like argument only when
 * TextUtils.isEmpty says it is neither null nor empty; otherwise the key is left out of the
 * request entirely.
 */
package com.alritia.bo;

import android.text.TextUtils;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class HomeBo {

	// 文章列表
	public static void articleList(String beginTime, String endTime,
			String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		// beginTime and endTime are forwarded as given strings; no format or ordering between them
		// is checked here.
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("pageNum", pageNum);

		String url = "https://api.appbackend.example/article/list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 各分类列表
	public static void categoryList(String parentId, String pageNum,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("parentId", parentId);
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/category/list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 视频列表
	public static void videoList(String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser()
				.getAccessToken());
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/video/list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 视频列表
	public static void videoListV2(String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("pageNum", pageNum);
		// videoListV2 differs from videoList only in the endpoint path; the parameters are
		// identical.
		String url = "https://api.appbackend.example/video/list_v2.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 浏览新产品的id
	public static void browseNewestId(ResultCallBack back) {
		HttpParams params = new HttpParams();
		// The token is the only parameter, so the request names no item.
		params.put("accessToken", UserCache.getUser().getAccessToken());
		String url = "https://api.appbackend.example/browse/newest_id.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 首页视频
	public static void videoIndexV2(String pageNum, ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("pageNum", pageNum);
		// Posts to the video index path with the same page-number-only parameters as videoListV2.
		String url = "https://api.appbackend.example/video/index.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 课程对应的课件
	public static void videoListByCourse(int courseId, int pageNum,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// Both values go in as ints, unlike the String page numbers of videoList and articleList.
		params.put("pageNum", pageNum);
		params.put("courseId", courseId);
		String url = "https://api.appbackend.example/video/list_by_course.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 获取小课程列表
	public static void category_list_v2(String parentId, int pageNum,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// TextUtils.isEmpty is true for null and for "", so a parentId of null or "" sends only
		// accessToken and pageNum, while "7" adds parentId=7.
		if (!TextUtils.isEmpty(parentId))
			params.put("parentId", parentId);
		params.put("pageNum", pageNum);
		String url = "https://api.appbackend.example/category/list_v2.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 小课程支付前
	public static void consult_report_album_pay_info(String id,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// A null or empty id leaves the id key out rather than posting it blank.
		if (!TextUtils.isEmpty(id))
			params.put("id", id);
		String url = "https://api.appbackend.example/consult_report/album_pay_info.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 小课程列表
	public static void consult_report_album_list_json(String id,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// Same omission rule as consult_report_album_pay_info: only a non-empty id is sent.
		if (!TextUtils.isEmpty(id))
			params.put("id", id);
		String url = "https://api.appbackend.example/consult_report/album_list_json.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 小课程收藏/取消收藏
	public static void favorite_consult_report(String consultReportId,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// A null or empty consultReportId produces a request with the token alone.
		if (!TextUtils.isEmpty(consultReportId))
			params.put("consultReportId", consultReportId);
		String url = "https://api.appbackend.example/favorite/consult_report.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 小课程支付成功回调
	public static void buy_consult_report_pay(String orderId, String payType,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// orderId and payType are put without the emptiness check the neighbouring methods apply.
		params.put("orderId", orderId);
		params.put("payType", payType);
		String url = "https://api.appbackend.example/buy_consult_report/pay.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 首页轮播图
	public static void banner_list(ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		String url = "https://api.appbackend.example/banner/list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

	// 获取课程的小节 讲座
	public static void courseSectionList(int courseId, int pageNum,
			ResultCallBack back) {
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		// Same parameter set as videoListByCourse, sent to the course section path.
		params.put("pageNum", pageNum);
		params.put("courseId", courseId);
		String url = "https://api.appbackend.example/course/section_list.htm";
		GeekHttp.getHttp().post(1, url, params, back);
	}

}
