/*
 * Builds search requests in two generations. The first set always posts the keyword. The set below
 * the divider also takes a hot word id and sends at most one of the two, chosen with
 * TextUtils.isEmpty, which treats both null and "" as empty. Every method posts a form that starts
 * with the cached user's token and leaves the reply to the callback. Overloads of the same name
 * differ in argument count, so adding hotWordsId moves a call to the newer endpoint.
 */
package com.alritia.bo;

import android.text.TextUtils;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class SearchBo {

	/**
	 * 搜索热词
	 * 
	 * @param back
	 */
	public static void searchHotWords( ResultCallBack back) {
		// Fetches the hot word list with only the token in the form.
		final String URL = "https://api.studio-app.example/search/hot_words.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		GeekHttp.getHttp().post(1, URL, params, back);
	}
	/**
	 * 搜索详情
	 * 
	 * @param keyword
	 *            关键词
	 * @param back
	 */
	public static void searchResult( String keyword,
			ResultCallBack back) {
		// This older search always posts the keyword, even when it is null or empty, and sends no
		// page number. searchResult(k, back) reaches this method, while searchResult(k, id, back)
		// reaches the newer one, even when id is null.
		final String URL = "https://api.studio-app.example/search/result.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
		params.put("keyword", keyword);
		GeekHttp.getHttp().post(1, URL, params, back);
	}
	/**
	 * 搜索 文章 详情
	 * 
	 * @param pageNum
	 *            页码
	 * @param back
	 */
	public static void resultArticleAll( String keyword,
			String pageNum, ResultCallBack back) {
		// The four older per-type searches share one shape: keyword and pageNum are posted
		// unchanged, and only the path differs.
		final String URL = "https://api.studio-app.example/search/result/article_all.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken",UserCache.getUser().getAccessToken());
		params.put("keyword", keyword);
		params.put("pageNum", pageNum);
		GeekHttp.getHttp().post(1, URL, params, back);
	}
	/**
	 * 搜索 工具 详情
	 * 
	 * @param pageNum
	 *            页码
	 * @param back
	 */
	public static void resultToolAll( String keyword,
			String pageNum, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/search/result/tool_all.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken",UserCache.getUser().getAccessToken());
		params.put("keyword", keyword);
		params.put("pageNum", pageNum);
		GeekHttp.getHttp().post(1, URL, params, back);
	}
	/**
	 * 搜索 悬赏 详情
	 * 
	 * @param pageNum
	 *            页码
	 * @param back
	 */
	public static void resultTaskAll( String keyword,
			String pageNum, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/search/result/task_all.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken",UserCache.getUser().getAccessToken());
		params.put("keyword", keyword);
		params.put("pageNum", pageNum);
		GeekHttp.getHttp().post(1, URL, params, back);
	}
	/**
	 * 搜索 视频 详情
	 * 
	 * @param pageNum
	 *            页码
	 * @param back
	 */
	public static void resultVideoAll( String keyword,
			String pageNum, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/search/result/video_all.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken",UserCache.getUser().getAccessToken());
		params.put("keyword", keyword);
		params.put("pageNum", pageNum);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	// ####################### 以下是新的搜索加了热词 #########################

	/**
	 * 搜索词和热词只能二选一
	 *
	 * @param keyword
	 *            搜索关键词
	 * @param hotWordsId
	 *            热词id
	 * @param back
	 */
	public static void searchResult(String keyword, String hotWordsId, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/search_v2/result.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken",UserCache.getUser().getAccessToken());
        // The keyword is added only when it is non-empty and no hot word id is set. Example:
        // keyword "tea" with hotWordsId null sends keyword=tea; keyword "tea" with hotWordsId "12"
        // sends only hotWordsId=12; if both are empty, only the token is sent.
        if (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(hotWordsId)) {
            params.put("keyword", keyword);
        }
        // Per the javadoc, only one of keyword and hotWordsId is sent: with a hot word id (whose
        // text the callers also pass as keyword, to show it), the keyword is left out.
        if (!TextUtils.isEmpty(hotWordsId)) {
            params.put("hotWordsId", hotWordsId);
        }
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 搜索词和热词只能二选一
	 * 
	 * @param keyword
	 *            搜索关键词
	 * @param hotWordsId
	 *            热词id
	 * @param pageNum
	 *            页码
	 * @param back
	 */
	public static void resultVideoAll(String keyword, String hotWordsId, String pageNum, ResultCallBack back) {
		final String URL = "https://api.studio-app.example/search_v2/result/video_all.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
        // The selection follows the same rule as in searchResult. For example, keyword "" with
        // hotWordsId "" leaves both out, so the video list is asked for with only the token and
        // the page.
        if (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(hotWordsId)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(hotWordsId)) {
            params.put("hotWordsId", hotWordsId);
        }
		// pageNum is put after the choice and is always sent, whatever the keyword and hot word id
		// are.
		params.put("pageNum", pageNum);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

	/**
	 * 搜索词和热词只能二选一
	 *
	 * @param keyword
	 *            搜索关键词
	 * @param hotWordsId
	 *            热词id
	 * @param pageNum
	 *            页码
	 * @param back
	 */
	public static void resultArticleAll(String keyword, String hotWordsId, String pageNum, ResultCallBack back) {
		// Each newer search repeats the same keyword-or-hot-word block, so a change to that rule
		// has to be made in every one of them.
		final String URL = "https://api.studio-app.example/search_v2/result/article_all.htm";
		HttpParams params = new HttpParams();
		params.put("accessToken", UserCache.getUser().getAccessToken());
        if (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(hotWordsId)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(hotWordsId)) {
            params.put("hotWordsId", hotWordsId);
        }
		params.put("pageNum", pageNum);
		GeekHttp.getHttp().post(1, URL, params, back);
	}

    /**
     * 搜索词和热词只能二选一
     *
     * @param keyword
     *            搜索关键词
     * @param hotWordsId
     *            热词id
     * @param pageNum
     *            页码
     * @param back
     */
    public static void resultToolAll(String keyword, String hotWordsId, String pageNum, ResultCallBack back) {
        final String URL = "https://api.studio-app.example/search_v2/result/tool_all.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        if (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(hotWordsId)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(hotWordsId)) {
            params.put("hotWordsId", hotWordsId);
        }
        params.put("pageNum", pageNum);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 搜索词和热词只能二选一
     *
     * @param keyword
     *            搜索关键词
     * @param hotWordsId
     *            热词id
     * @param pageNum
     *            页码
     * @param back
     */
    public static void resultTaskAll(String keyword, String hotWordsId, String pageNum, ResultCallBack back) {
        // Task results follow the same one-of-two rule, and pageNum is again always sent.
        final String URL = "https://api.studio-app.example/search_v2/result/task_all.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        if (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(hotWordsId)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(hotWordsId)) {
            params.put("hotWordsId", hotWordsId);
        }
        params.put("pageNum", pageNum);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 搜索词和热词只能二选一
     *
     * @param keyword
     *            搜索关键词
     * @param hotWordsId
     *            热词id
     * @param pageNum
     *            页码
     * @param back
     */
    public static void resultConsultReport(String keyword, String hotWordsId, String pageNum, ResultCallBack back) {
        // Sends the same form as the other newer searches, to the report_all path.
        final String URL = "https://api.studio-app.example/search_v2/result/report_all.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        if (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(hotWordsId)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(hotWordsId)) {
            params.put("hotWordsId", hotWordsId);
        }
        params.put("pageNum", pageNum);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 搜索词和热词只能二选一
     *
     * @param keyword
     *            搜索关键词
     * @param hotWordsId
     *            热词id
     * @param pageNum
     *            页码
     * @param back
     */
    public static void searchResultAudio(String keyword, String hotWordsId, String pageNum, ResultCallBack back) {
        // Audio search uses the same form: keyword or hot word id, plus pageNum.
        final String URL = "https://api.studio-app.example/search_v2/result/audio_all.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        if (!TextUtils.isEmpty(keyword) && TextUtils.isEmpty(hotWordsId)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(hotWordsId)) {
            params.put("hotWordsId", hotWordsId);
        }
        params.put("pageNum", pageNum);
        GeekHttp.getHttp().post(1, URL, params, back);
    }
}
