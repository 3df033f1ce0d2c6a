/*
 * Covers the reward task feature: listing and filtering tasks, reading one, answering, liking,
 * choosing a best answer, publishing, viewing answers and reporting. Each static method posts a
 * form, led by the cached user's access token, to one fixed URL through GeekHttp and returns
 * nothing, so results arrive only in the ResultCallBack. The constants are the sort values callers
 * hand to taskIndex. Several calls are keyed by a taskId plus an operateId that picks one answer
 * within that task.
 */
package com.alritia.bo;

import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.HttpParams;
import com.eldetec.android.geek.http.ResultCallBack;
import com.alritia.cache.UserCache;

public class RewardBo {
    /**
     * OPERATE_NUM, UPDATE_TIME and PEEK_NUM are the values for taskIndex's sortType, and DESC goes
     * in its sort argument.
     */
    public static final String OPERATE_NUM = "operateNum";
    public static final String UPDATE_TIME = "updateTime";
    public static final String PEEK_NUM = "peekNum";
    public static final String DESC = "desc";


    /**
     * 列表
     *
     * @param sortType    排序方式 operateNum，peekNum，updateTime
     * @param sort        排序 desc 降序
     * @param pageNum     页码
     * @param beginTime   开始时间
     * @param endTime     结束时间
     * @param back
     */
    public static void taskIndex(String sortType, String sort, String pageNum, String beginTime, String endTime, ResultCallBack back) {
        final String URL = "https://api.studio-app.example/task/index.htm";
        HttpParams params = new HttpParams();
        // No argument is checked or dropped here, unlike the newer search calls in SearchBo. For
        // example, sortType UPDATE_TIME with sort DESC asks for the most recently updated tasks
        // first.
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("sortType", sortType);
        params.put("sort", sort);
        params.put("pageNum", pageNum);
        params.put("beginTime", beginTime);
        params.put("endTime", endTime);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 精选列表
     *
     * @param pageNum
     * @param back
     */
    public static void taskFine(String pageNum, ResultCallBack back) {
        // The selected list and the waiting list page by pageNum only, with no sort or time
        // filter.
        final String URL = "https://api.studio-app.example/task/fine.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("pageNum", pageNum);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 等待列表
     *
     * @param pageNum
     * @param back
     */
    public static void taskWaitOperate(String pageNum, ResultCallBack back) {
        final String URL = "https://api.studio-app.example/task/wait_operate.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("pageNum", pageNum);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 收藏
     *
     * @param taskId
     * @param back
     */
    public static void favoriteTask(String taskId, ResultCallBack back) {
        final String URL = "https://api.studio-app.example/favorite/task.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("taskId", taskId);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 悬赏详情
     *
     * @param id
     * @param back
     */
    public static void taskDetail(String id, ResultCallBack back) {
        // A task's detail is fetched by id, the same value the other calls send as taskId.
        final String URL = "https://api.studio-app.example/task/detail.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("id", id);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 悬赏回答 列表
     *
     * @param taskId
     * @param pageNum
     * @param back
     */
    public static void taskOperateList(String taskId, String pageNum, ResultCallBack back) {
        // Pages through the answers of one task; pageNum is a string, like every page number in
        // these helpers.
        final String URL = "https://api.studio-app.example/task/operate_list.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("taskId", taskId);
        params.put("pageNum", pageNum);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 回答
     *
     * @param taskId
     * @param content
     * @param pic
     * @param back
     */
    public static void taskOperate(String taskId, String content, String pic, ResultCallBack back) {
        // pic is a string, so any image goes in as a reference rather than as file bytes, next to
        // the answer text.
        final String URL = "https://api.studio-app.example/task/operate.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("taskId", taskId);
        params.put("content", content);
        params.put("pic", pic);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 给回答点赞
     *
     * @param taskId
     * @param operateId
     * @param back
     */
    public static void taskSupport(String taskId, String operateId, ResultCallBack back) {
        // taskSupport, taskSetBestAnswer and taskPeek send the same three fields and differ only
        // in the endpoint, so calling the wrong one would still compile and post.
        final String URL = "https://api.studio-app.example/task/support.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("taskId", taskId);
        params.put("operateId", operateId);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 设置为最佳回答
     *
     * @param taskId
     * @param operateId
     * @param back
     */
    public static void taskSetBestAnswer(String taskId, String operateId, ResultCallBack back) {
        final String URL = "https://api.studio-app.example/task/set_best_answer.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("taskId", taskId);
        params.put("operateId", operateId);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 提交
     *
     * @param content
     * @param limitTime
     * @param answerRole
     * @param pic
     * @param fee
     * @param back
     */
    public static void taskPublish(String content, String limitTime, String answerRole, String pic, String fee, ResultCallBack back) {
        // fee, limitTime and answerRole are strings passed through unchanged, so any formatting of
        // numbers or times is up to the caller.
        final String URL = "https://api.studio-app.example/task/publish.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("content", content);
        params.put("limitTime", limitTime);
        params.put("answerRole", answerRole);
        params.put("pic", pic);
        params.put("fee", fee);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 查看回答
     *
     * @param taskId
     * @param operateId
     * @param back
     */
    public static void taskPeek(String taskId, String operateId, ResultCallBack back) {
        final String URL = "https://api.studio-app.example/task/peek.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("taskId", taskId);
        params.put("operateId", operateId);
        GeekHttp.getHttp().post(1, URL, params, back);
    }

    /**
     * 举报
     *
     * @param taskId
     * @param content
     * @param back
     */
    public static void taskReport(String taskId, String content, ResultCallBack back) {
        // The report text goes in content. No operateId is sent, so a report names a task, not a
        // single answer.
        final String URL = "https://api.studio-app.example/task/report.htm";
        HttpParams params = new HttpParams();
        params.put("accessToken", UserCache.getUser().getAccessToken());
        params.put("taskId", taskId);
        params.put("content", content);
        GeekHttp.getHttp().post(1, URL, params, back);
    }
}
