/*
 * Holds the backend endpoint addresses as string constants and builds query-string URLs for pages
 * opened in a web view. Each endpoint constant is the ONLINE base address with a fixed path
 * appended, grouped by path prefix. getH5Url appends a map of parameters to one of these
 * constants. KgWebViewClient uses it to build the report page address from accessToken, reportId
 * and h5Version.
 */
package com.alritia.utils;

import com.socks.library.KLog;

import java.util.Map;

/**
 * The class has only static members and no mutable state, so callers never need an instance.
 */
public class HttpUrl {

    /**
     * URL and ONLINE hold the same address, while TEST points at a separate host over plain http.
     * Every endpoint below is built from ONLINE, so pointing the app at another server means
     * changing ONLINE.
     */
    public static final String URL = "https://api.app-backend.example";
    public static final String TEST = "http://api-test.app-backend.example";
    /**
     * ONLINE and each endpoint are compile-time constants, so javac copies their values into the
     * classes that read them. After ONLINE is edited, every class that uses these constants must
     * be recompiled, or it keeps the old address.
     */
    public static final String ONLINE = "https://api.app-backend.example";


    /**************************************初始化接口***********************************/
    public static final String INIT = ONLINE + "/init.json";


    /**************************************账号模块********************************/
    public static final String ACCOUNT_LOGIN = ONLINE + "/account/login.htm";
    public static final String ACCOUNT_INITIAL = ONLINE + "/account/initial.htm";
    public static final String ACCOUNT_REGISTER = ONLINE + "/account/register.htm";
    public static final String ACCOUNT_FIND_PWD = ONLINE + "/account/find_pwd.htm";
    public static final String ACCOUNT_LOGOUT = ONLINE + "/account/logout.htm";


    /**************************************公共接口********************************/
    public static final String ALIOSS_DISTRIBUTE_TOKEN = ONLINE + "/common/alioss/distribute_token.htm";
    /**
     * Sending a check code uses the /checkcode/ prefix rather than the /common/ prefix of the
     * token endpoint above it.
     */
    public static final String CHECKCODE_SEND = ONLINE + "/checkcode/send.htm";


    /**************************************获取用户相关********************************/
    public static final String USER_MY = ONLINE + "/user/my.htm";
    /**
     * Each profile update has its own path rather than one shared update call, so a new editable
     * field needs its own constant here.
     */
    public static final String USER_HOMEPAGE = ONLINE + "/user/homepage.htm";
    public static final String USER_UPDATE_NICKNAME = ONLINE + "/user/update_nickname.htm";
    public static final String USER_REGISTER_UPDATE = ONLINE + "/user/register_update.htm";
    public static final String USER_UPDATE_AVATAR_URL = ONLINE + "/user/update_avatarUrl.htm";
    public static final String USER_UPDATE_SEX = ONLINE + "/user/update_sex.htm";
    public static final String USER_UPDATE_INTRODUCTION = ONLINE + "/user/update_introduction.htm";
    public static final String USER_UPDATE_MESSAGE = ONLINE + "/user/update_message.htm";
    //游客主页
    public static final String USER_USER_HOME = ONLINE + "/user/user_home.htm";


    /**************************************获取用户财富相关********************************/
    public static final String USER_FUND_WEALTH = ONLINE + "/user_fund/wealth.htm";


    /**************************************课程相关********************************/
    public static final String COURSE_SECTION_LIST = ONLINE + "/course/section_list.htm";
    /**
     * These course paths sit under /course/. VIDEO_LIST_BY_COURSE below is a different path under
     * the /video/ prefix.
     */
    public static final String COURSE_VIDEO_LIST = ONLINE + "/course/video_list.htm";


    /**************************************视频相关********************************/
    public static final String VIDEO_LIST = ONLINE + "/video/list.htm";
    public static final String VIDEO_LIST_BY_COURSE = ONLINE + "/video/list_by_course.htm";
    public static final String VIDEO_DETAIL = ONLINE + "/video/detail.htm";
    public static final String VIDEO_PLAY_H5 = ONLINE + "/video/play.htm";
    public static final String VIDEO_INDEX = ONLINE + "/video/index.htm";
    /**
     * list_v2.htm is a separate path next to list.htm. Both constants remain, and callers choose
     * one by name.
     */
    public static final String VIDEO_LIST_V2 = ONLINE + "/video/list_v2.htm";


    /**************************************视频直播相关********************************/
    public static final String VIDEO_LIVE_DETAIL = ONLINE + "/video_live/detail.htm";
    public static final String VIDEO_LIVE_GET_RONG_TOKEN = ONLINE + "/video_live/get_rong_token.htm";
    public static final String VIDEO_LIVE_SUBSCRIBE = ONLINE + "/video_live/subscribe.htm";
    //直播公告
    public static final String VIDEO_LIVE_NOTICE = ONLINE + "/video_live/notice.htm";
    //公告详情页
    public static final String VIDEO_LIVE_NOTICE_DETAIL = ONLINE + "/video_live/notice_detail.htm";
    public static final String VIDEO_LIVE_ANSWER = ONLINE + "/video_live/answer.htm";


    /**************************************打赏相关********************************/
    //打赏直播视频
    public static final String REWARD_VIDEO_LIVE = ONLINE + "/reward/video_live.htm";



    /**************************************直播预约相关********************************/
    public static final String LIVE_BOOKING_SUBMIT = ONLINE + "/live_booking/submit.htm";
    public static final String LIVE_BOOKING_MY = ONLINE + "/live_booking/my.htm";
    public static final String LIVE_BOOKING_LEAVE = ONLINE + "/live_booking/leave.htm";


    /**************************************直播弹幕留言相关********************************/
    //增加弹幕留言
    public static final String LIVE_MESSAGE_ADD = ONLINE + "/live_message/add.htm";
    public static final String LIVE_MESSAGE_DELETE = ONLINE + "/live_message/delete.htm";
    public static final String LIVE_MESSAGE_LIKE = ONLINE + "/live_message/like.htm";
    public static final String LIVE_MESSAGE_LIST = ONLINE + "/live_message/list.htm";


    /**************************************任务相关********************************/
    public static final String TASK_INDEX = ONLINE + "/task/index.htm";
    public static final String TASK_WAIT_OPERATE = ONLINE + "/task/wait_operate.htm";
    public static final String TASK_OPERATE_LIST = ONLINE + "/task/operate_list.htm";
    public static final String TASK_OPERATE = ONLINE + "/task/operate.htm";
    public static final String TASK_PUBLISH = ONLINE + "/task/publish.htm";
    public static final String TASK_MY_H5 = ONLINE + "/task/my.htm";
    public static final String TASK_TA_H5 = ONLINE + "/task/ta.htm";

    public static final String TASK_DETAIL = ONLINE + "/task/detail.htm";
    public static final String TASK_PEEK = ONLINE + "/task/peek.htm";
    public static final String TASK_SUPPORT = ONLINE + "/task/support.htm";
    public static final String TASK_REPORT = ONLINE + "/task/report.htm";
    public static final String TASK_SET_BEST_ANSWER = ONLINE + "/task/set_best_answer.htm";
    public static final String TASK_FINE = ONLINE + "/task/fine.htm";


    /**************************************搜索相关********************************/
    public static final String SEARCH_RESULT = ONLINE + "/search/result.htm";
    public static final String SEARCH_HOT_WORDS = ONLINE + "/search/hot_words.htm";

    /**
     * Two search families exist side by side: the /search_v2/ constants here and the RESULT_*_ALL
     * constants further down under /search/result/. Both use the same file names, so the prefix
     * alone decides which backend path is called.
     */
    public static final String SEARCH_V2_RESULT = ONLINE + "/search_v2/result.htm";
    //搜索文章-》点击‘查看更多’
    public static final String SEARCH_V2_RESULT_ARTICLE_ALL = ONLINE + "/search_v2/result/article_all.htm";
    //搜索视频-》点击‘查看更多’
    public static final String SEARCH_V2_RESULT_VIDEO_ALL = ONLINE + "/search_v2/result/video_all.htm";
    //搜索任务-》点击‘查看更多’
    public static final String SEARCH_V2_RESULT_TASK_ALL = ONLINE + "/search_v2/result/task_all.htm";
    //搜索工具-》点击‘查看更多’
    public static final String SEARCH_V2_RESULT_TOOL_ALL = ONLINE + "/search_v2/result/tool_all.htm";
    //搜索专家报告-》点击‘查看更多’
    public static final String SEARCH_V2_RESULT_REPORT_ALL = ONLINE + "/search_v2/result/report_all.htm";
    //搜索语音-》点击‘查看更多’
    public static final String SEARCH_V2_RESULT_AUDIO_ALL = ONLINE + "/search_v2/result/audio_all.htm";


    /**************************************文章相关********************************/
    public static final String ARTICLE_LIST = ONLINE + "/article/list.htm";
    public static final String ARTICLE_LIKE = ONLINE + "/article/like.htm";
    public static final String ARTICLE_DETAIL_JSON = ONLINE + "/article/detail_json.htm";
    public static final String ARTICLE_DETAIL_H5 = ONLINE + "/article/detail.htm";


    /**************************************商品相关********************************/
    //商品的首页数据获取接口
    public static final String GOODS_INDEX = ONLINE + "/goods/index.htm";
    public static final String GOODS_DETAIL_H5 = ONLINE + "/goods/detail.htm";
    //商品列表
    public static final String GOODS_LIST = ONLINE + "/goods/list.htm";
    public static final String GOODS_MESSAGE = ONLINE + "/goods/message.htm";
    public static final String GOODS_LIKE = ONLINE + "/goods/like.htm";
    /**
     * GOODS_MESSAGE (message.htm) and GOODS_MESSAGE_LIST_H5 (message_list.htm) are different paths
     * under /goods/.
     */
    public static final String GOODS_MESSAGE_LIST_H5 = ONLINE + "/goods/message_list.htm";



    /**************************************用户相关********************************/
    //收获地址列表H5
    public static final String USER_DELIVERY_LIST_H5 = ONLINE + "/user/delivery_list.htm";
    //获取收获地址列表，同上接口
    public static final String USER_DELIVERY_LIST = ONLINE + "/user/delivery_list.htm";
    //收获地址详情
    public static final String USER_DELIVERY_DETAIL_H5 = ONLINE + "/user/delivery_detail.htm";
    /**
     * USER_DELIVERY_LIST_H5 and USER_DELIVERY_LIST resolve to identical strings and are
     * interchangeable at runtime. Editing one of the two paths does not change the other.
     */
    public static final String USER_ADD_DELIVERY = ONLINE + "/user/add_delivery.htm";
    public static final String USER_DYNAMIC_LIST = ONLINE + "/user/dynamic_list.htm";

    //点赞文章
    public static final String LIKE_ARTICLE = ONLINE + "/like/article.htm";
    //点赞视频
    public static final String LIKE_VIDEO = ONLINE + "/like/video.htm";
    //点赞视频评论
    public static final String LIKE_VIDEO_COMMENT = ONLINE + "/like/video_comment.htm";


    /**************************************资讯-》收藏********************************/
    //文章收藏列表
    public static final String FAVORITE_ARTICLE_LIST = ONLINE + "/favorite/article_list.htm";
    /**
     * Favorites use two path shapes: <kind>_list.htm for a list, and a bare <kind>.htm for the
     * add-or-cancel action, as the video pair below describes.
     */
    public static final String FAVORITE_ARTICLE = ONLINE + "/favorite/article.htm";


    /**************************************课程-》收藏********************************/
    //视频收藏列表
    public static final String FAVORITE_VIDEO_LIST = ONLINE + "/favorite/video_list.htm";
    //添加或取消-》视频的收藏
    public static final String FAVORITE_VIDEO = ONLINE + "/favorite/video.htm";


    /**************************************互动-》收藏********************************/
    //任务收藏列表
    public static final String FAVORITE_TASK_LIST = ONLINE + "/favorite/task_list.htm";
    public static final String FAVORITE_TASK = ONLINE + "/favorite/task.htm";


    /**************************************工具-》收藏列表********************************/
    //工具收藏列表
    public static final String FAVORITE_TOOL_LIST = ONLINE + "/favorite/tool_list.htm";


    /**************************************我的-》收藏列表********************************/
    //商品收藏列表
    public static final String FAVORITE_GOODS_LIST = ONLINE + "/favorite/goods_list.htm";
    /**
     * Despite its H5_ prefix, this name follows the same /favorite/<kind>_list.htm shape as the
     * other favorite list constants.
     */
    public static final String H5_FAVORITE_CONSULT_REPORT_LIST = ONLINE + "/favorite/consult_report_list.htm";


    /**************************************我的-》收藏-》专家报告********************************/
    //专家报告收藏接口
    public static final String FAVORITE_CONSULT_REPORT = ONLINE + "/favorite/consult_report.htm";


    /**************************************我的-》收藏-》陶学音频********************************/
    //音频收藏列表
    public static final String FAVORITE_AUDIO_LIST = ONLINE + "/favorite/audio_list.htm";
    //音频收藏操作接口
    public static final String FAVORITE_AUDIO_CONTENT = ONLINE + "/favorite/audio_content.htm";


    /**************************************资讯横幅及分类相关********************************/
    public static final String BANNER_LIST = ONLINE + "/banner/list.htm";
    public static final String CATEGORY_LIST = ONLINE + "/category/list.htm";
    /**
     * category/list_v2.htm and category/list.htm are separate paths, and both constants are kept.
     */
    public static final String CATEGORY_LIST_V2 = ONLINE + "/category/list_v2.htm";


    /**************************************订单相关********************************/
    public static final String ORDER_LIST_H5 = ONLINE + "/order/list.htm";
    //订单详情
    public static final String ORDER_DETAIL_H5 = ONLINE + "/order/detail.htm";
    //确认订单 - 生成待购订单
    public static final String ORDER_CONFIRM_H5 = ONLINE + "/order/confirm.htm";
    //订单支付
    public static final String ORDER_PAYMENT_H5 = ONLINE + "/order/payment.htm";
    //选择收货地址列表
    public static final String ORDER_CHOOSE_ADDRESS_H5 = ONLINE + "/order/choose_address.htm";

    //去评价列表页，即待评价的商品列表
    public static final String ORDER_TO_EVALUATION_H5 = ONLINE + "/order/to_evaluation.htm";
    //去开发票列表页，即待开发票的订单状态
    public static final String ORDER_TO_ORDER_INVOICE_H5 = ONLINE + "/order/to_order_invoice.htm";

    /**
     * ORDER_PAY is one of several pay.htm paths, along with BUY_MEMBER_PAY,
     * BUY_CONSULT_REPORT_PAY, RECHARGE_PAY and BROWSE_PAY. Each sits under its own prefix, so the
     * prefix selects what is being paid for.
     */
    public static final String ORDER_CHECK_INVOICE = ONLINE + "/order/check_invoice.htm";
    //支付
    public static final String ORDER_PAY = ONLINE + "/order/pay.htm";


    /**************************************购买会员********************************/
    public static final String MY_BUY_MEMBER_H5 = ONLINE + "/my/buy_member.htm";
    //陶学会员
    public static final String BUY_MEMBER_ORDINARY_H5 = ONLINE + "/buy_member/ordinary.htm";
    //补签会员
    public static final String BUY_MEMBER_PONTIL_H5 = ONLINE + "/buy_member/pontil.htm";
    //创建订单
    public static final String BUY_MEMBER_CREATE_RECORD_H5 = ONLINE + "/buy_member/create_record.htm";
    //使用优惠码
    public static final String BUY_MEMBER_USE_DISCOUNT_CODE = ONLINE + "/buy_member/use_discount_code.htm";
    //购买
    public static final String BUY_MEMBER_PAY = ONLINE + "/buy_member/pay.htm";

    /**************************************购买专家精华文集********************************/
    public static final String CONSULT_REPORT_ALBUM_PAY_INFO = ONLINE + "/consult_report/album_pay_info.htm";
    /**
     * Buying a report spans two prefixes: the pay-info query is under /consult_report/ and the pay
     * call is under /buy_consult_report/.
     */
    public static final String BUY_CONSULT_REPORT_PAY = ONLINE + "/buy_consult_report/pay.htm";


    /**************************************作业相关********************************/
    public static final String BUSYWORK_MY_H5 = ONLINE + "/busywork/my.htm";
    public static final String BUSYWORK_TO_EDIT_H5 = ONLINE + "/busywork/to_edit.htm";
    public static final String BUSYWORK_LIST_H5 = ONLINE + "/busywork/list.htm";
    public static final String BUSYWORK_TA_H5 = ONLINE + "/busywork/ta.htm";
    //提交前判断权限
    public static final String BUSYWORK_CHECK_SUBMIT = ONLINE + "/busywork/check_submit.htm";


    /**************************************评论相关********************************/
    public static final String COMMENT_VIDEO_LIST_H5 = ONLINE + "/comment/video/list.htm";
    //评论列表
    public static final String COMMENT_LIST = ONLINE + "/comment/list.htm";
    public static final String COMMENT_ARTICLE_LIST_H5 = ONLINE + "/comment/article/list.htm";


    /**************************************充值相关********************************/
    public static final String RECHARGE_CREATE_RECORD_H5 = ONLINE + "/recharge/create_record.htm";
    public static final String RECHARGE_PAY = ONLINE + "/recharge/pay.htm";


    /**************************************用户点击分享后，获取分享内容********************************/
    //视频
    public static final String SHARE_VIDEO = ONLINE + "/share/video.htm";
    //文章
    public static final String SHARE_ARTICLE = ONLINE + "/share/article.htm";
    //商品
    public static final String SHARE_GOODS = ONLINE + "/share/goods.htm";


    /**************************************我的相关********************************/
    public static final String MY_MESSAGE_H5 = ONLINE + "/my/message.htm";
    /**
     * MY_FUND (/my/fund.htm), MY_WEALTH_H5 (/my/wealth.htm) and USER_FUND_WEALTH
     * (/user_fund/wealth.htm) are three distinct paths.
     */
    public static final String MY_FUND = ONLINE + "/my/fund.htm";
    public static final String MY_WEALTH_H5 = ONLINE + "/my/wealth.htm";

    /**************************************意见反馈********************************/
    public static final String FEED_BACK_ADD_FEEDBACK = ONLINE + "/feed_back/add_feedback.htm";


    /**************************************优惠码相关********************************/
    public static final String MY_DISCOUNT_CODE = ONLINE + "/my/discount_code.htm";


    /**************************************关于用户反馈相关********************************/
    //用户反馈列表接口
    public static final String OTHER_FEEDBACK_H5 = ONLINE + "/other/feedback.htm";
    //新建用户反馈
    public static final String OTHER_ADD_FEEDBACK_H5 = ONLINE + "/other/add_feedback.htm";


    //用户反馈详情
    public static final String OTHER_FEEDBACK_DETAIL_H5 = ONLINE + "/other/feedback_detail.htm";



    /**************************************公共相关********************************/
    public static final String OTHER_QA_H5 = ONLINE + "/other/qa.htm";
    public static final String OTHER_BAOZI_RULE = ONLINE + "/other/baozi_rule.htm";
    public static final String OTHER_MEMBER_SYSTEM = ONLINE + "/other/member_system.htm";


    //关于我们
    public static final String OTHER_ABOUT_US_H5 = ONLINE + "/other/about_us.htm";

    /**
     * This teaching-video page sits under /other/ with the other static pages, not under /video/.
     */
    public static final String H5_OTHER_TEACHING_VIDEO = ONLINE + "/other/teaching_video.htm";


    /**************************************音频相关********************************/
    //音频首页
    public static final String AUDIO_INDEX = ONLINE + "/audio/index.htm";
    public static final String AUDIO_CONTENT_LIST = ONLINE + "/audio/content_list.htm";
    public static final String AUDIO_ARTICLE = ONLINE + "/audio/article.htm";
    //语音播放详情
    public static final String AUDIO_DETAIL = ONLINE + "/audio/detail.htm";


    /**************************************浏览相关********************************/
    public static final String BROWSE_PAY = ONLINE + "/browse/pay.htm";
    public static final String BROWSE_NEWEST_ID = ONLINE + "/browse/newest_id.htm";



    //专家报告H5页面
    public static final String H5_BUY_CONSULT_REPORT_CREATE_ORDER = ONLINE + "/buy_consult_report/create_order.htm";
    /**
     * album_list.htm and album_list_json.htm are two distinct paths under /consult_report/.
     */
    public static final String H5_CONSULT_REPORT_ALBUM_LIST = ONLINE + "/consult_report/album_list.htm";
    public static final String H5_CONSULT_REPORT_ALBUM_DETAIL = ONLINE + "/consult_report/album_detail.htm";
    public static final String CONSULT_REPORT_ALBUM_LIST_JSON = ONLINE + "/consult_report/album_list_json.htm";
    /**
     * KgWebViewClient opens this page through getH5Url when a link carries native=see.
     */
    public static final String H5_CONSULT_REPORT_SEE = ONLINE + "/consult_report/see.htm";


    //搜索结果-》查看全部
    public static final String RESULT_TOOL_ALL = ONLINE + "/search/result/tool_all.htm";
    /**
     * These mirror the SEARCH_V2_RESULT_*_ALL paths under the /search/ prefix. Only tool, video,
     * article and task variants exist here.
     */
    public static final String RESULT_VIDEO_ALL = ONLINE + "/search/result/video_all.htm";
    public static final String RESULT_ARTICLE_ALL = ONLINE + "/search/result/article_all.htm";
    public static final String RESULT_TASK_ALL = ONLINE + "/search/result/task_all.htm";



    //打赏文章-列表
    public static final String REWARD_ARTICLE_LIST_H5 = ONLINE + "/reward/article/list.htm";
    //打赏视频-列表
    public static final String REWARD_VIDEO_LIST_H5 = ONLINE + "/reward/video/list.htm";
    //打赏排行榜
    public static final String REWARD_REWARD_RANK_H5 = ONLINE + "/reward/reward_rank.htm";


    /**
     * 工具--列表
     */
    public static final String TOOL_LIST = ONLINE + "/tool/list.htm";
    /**
     * Any new endpoint should keep the ONLINE + path form so it follows a change of base address.
     */
    public static final String TOOL_DETAIL_H5 = ONLINE + "/tool/detail.htm";


    /**
     *************************************获取拼接后的H5链接********************************
     */
    public static String getH5Url(String url, Map<String, String> params) {
        // Pairs are built in the map's iteration order. For a HashMap that order is unspecified,
        // so parameters may not appear in insertion order.
        String paramString = "";
        // i only marks the first pair, so that no '&' is placed before it.
        int i = 0;
        // params must not be null. An empty map leaves paramString empty, and the result then ends
        // in a bare '?'.
        for (String key : params.keySet()) {
            if (i == 0) {
                // Keys and values are concatenated as given. A null value becomes the text null
                // through string concatenation.
                paramString += key + "=" + params.get(key);
            } else {
                paramString += "&" + key + "=" + params.get(key);
            }
            i++;
        }
        url = url + "?" + paramString;
        // Each built address is logged at debug level under the h5url tag that KgWebViewClient
        // also uses.
        KLog.d("h5url", "url = " + url);
        // The caller's own url string is unchanged, because only the local parameter was
        // reassigned.
        return url;
    }


}
