/*
 * Hosts an X5 WebView page and turns the links that page loads into native actions, payments and
 * further copies of itself. Callers choose the page with a title string and extras through the
 * static launchers. The title then decides which toolbar icons appear and which handler reads the
 * page's links. Every intercepted link goes through h5Listener, which first tries the cross-page
 * "native" commands and then dispatches by title. Alipay results come back on a worker thread to
 * mHandler and WeChat results arrive as a local broadcast; both read the orderId, isOrder and
 * isReport fields set before payment starts. Child pages opened for a result answer with REFRESH
 * or LOAD_RESULT, which onActivityResult turns into a reload, a finish or a rebuilt confirm page.
 */
package com.alritia.control;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.eldetec.android.geek.http.GeekHttp;
import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.http.ResultCallBack;
import com.eldetec.android.geek.manager.ActivityManager;
import com.eldetec.android.geek.utils.MD5Util;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.eldetec.android.x5weblib.X5WebView;
import com.socks.library.KLog;
import com.alritia.MainActivity;
import com.alritia.R;
import com.alritia.ali.AuthResult;
import com.alritia.ali.PayResult;
import com.alritia.bo.HomeBo;
import com.alritia.bo.LoginBo;
import com.alritia.bo.MyBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.bo.OrderBo;
import com.alritia.bo.XiShiBo;
import com.alritia.cache.InitCache;
import com.alritia.cache.UserCache;
import com.alritia.control.login.LoginActivity;
import com.alritia.control.login.PerfectionInfoActivity;
import com.alritia.control.main.ClockInDetailsActivity;
import com.alritia.control.main.LiveDetailActivity;
import com.alritia.control.main.PersonHomePageActivity;
import com.alritia.control.main.VodDetailActivity;
import com.alritia.control.my.CodeActivity;
import com.alritia.control.my.ContactCustomerServiceActivity;
import com.alritia.control.reward.RewardDetailsActivity;
import com.alritia.dialog.CodeDialog;
import com.alritia.dialog.HintDialog;
import com.alritia.dialog.SelectDialog;
import com.alritia.dialog.ShareDialog;
import com.alritia.dialog.WaitDialog;
import com.alritia.entity.ConsultReportFavorite;
import com.alritia.entity.PayData;
import com.alritia.entity.ShareData;
import com.alritia.entity.User;
import com.alritia.popupView.InvoicePopupView;
import com.alritia.utils.HttpUrl;
import com.alritia.utils.KgWebViewClient;
import com.alritia.view.pdf.PDFViewActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

public class WebActivity extends BaseActivity {

    /**
     * Request code for the image picker. onActivityResult matches it to decide whether the
     * returned intent belongs to a pending file-upload callback.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending callback from the single-Uri openFileChooser forms. It is set just before the picker
     * opens and cleared once a value has been handed back.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser. It takes an array so several picked images can be
     * returned, and it is filled and cleared in onActivityResultAboveL.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private static final String TITLE = "title";
    private static final String URL = "url";
    private static final String MORE = "more";
    /**
     * STR is an overloaded extra. Depending on the page it carries an order id, a goods id, a
     * report id, or the VIP and INIT markers that the payment handlers test before anything else.
     */
    private static final String STR = "str";
    private static final String IS_TITLE = "isTitle";
    private static final String IS_BACK = "isBack";
    /**
     * These keys are written by the launchers and read back through mIntent, so changing one value
     * here changes both sides together.
     */
    private static final String IS_BACK_BG = "isBackBg";

    //文件缓存路径
    public static final String CACHE_FILE_PATH = Environment.getExternalStorageDirectory() + "/pdfCache";

    /**
     * Extra key under which the address-select page returns the chosen address id together with
     * LOAD_RESULT.
     */
    private static final String DELIVERY_ID = "deliveryId";

    /**
     * Request code given to EasyPermissions when a file report link needs storage access before it
     * can be downloaded.
     */
    public static final int PERMISSION_REQUESTCODE = 101;

    //支付宝回调消息
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Message kinds for mHandler. aliPay posts SDK_PAY_FLAG with the raw result map as msg.obj.
     */
    private static final int SDK_AUTH_FLAG = 2;

    //请求码
    public static final int ERROR = 0;
    /**
     * REFRESH is the result code child pages return to ask their opener to reload or close. ERROR
     * (0) serves as the request code of every startIntentResult launch, so onActivityResult
     * branches on result codes instead of request codes.
     */
    public static final int REFRESH = 1;
    /**
     * Result code for the address-select page. It is kept apart from REFRESH so onActivityResult
     * rebuilds the confirm page instead of reloading the stored URL.
     */
    private static final int LOAD_RESULT = 10003;

    /**
     * Markers placed in STR for membership payment. After a successful payment, VIP returns
     * REFRESH to the opener, while INIT restarts the app at MainActivity with the refreshed user.
     */
    public static final String VIP = "vip";
    public static final String INIT = "init";
    //跳转页面key
    public static final String TEACHING_VIDEO = "教学视频";
    /**
     * The titles double as dispatch keys. h5Listener's switch, initView, onKeyDown and
     * onActivityResult compare the title extra against these values, so a page launched with any
     * other title string gets none of their handling.
     */
    public static final String VIP_SYSTEM = "会员体系";
    public static final String BUY_VIP = "购买会员";
    public static final String Q_AND_A = "Q&A";
    public static final String BAO_ZI = "包子规则";
    public static final String RECHARGE = "充值";
    public static final String COMMENT_ALL = "全部评论";
    public static final String MESSAGE_LIST = "留言列表";
    public static final String OTHER_FEEDBACK = "意见反馈";
    public static final String OTHER_FEEDBACK_DETAILS = "意见详情";
    public static final String OTHER_FEEDBACK_ADD = "添加反馈";
    public static final String USER_AGREEMENT = "用户协议";
    public static final String TREASURE = "财富";
    public static final String ORDER = "订单";
    public static final String SHIPPING_ADDRESS = "收货地址";
    public static final String SHIPPING_ADDRESS_SELECT = "选择收货地址";
    public static final String SHIPPING_ADDRESS_ADD = "新增收货地址";
    public static final String ORDER_CONFIRM = "确认订单";
    public static final String ORDER_COMMENT = "订单评价";
    public static final String ORDER_PAYMENT = "支付订单";
    public static final String ORDER_DETAILS = "订单详情";
    public static final String TASK_MY = "我的作业";
    public static final String TASK_LOOK = "查看作业";
    public static final String TASK_HAND = "交作业";
    public static final String TASK_TA = "Ta的作业";
    public static final String BUY_CONSULT_REPORT = "购买报告";
    public static final String GOODS_DETAILS = "商品详情";
    public static final String INVOICE = "申请发票";
    public static final String MESSAGE = "消息";
    public static final String REWARD_RANKING = "打赏排行榜";
    public static final String REWARD_ALL = "全部打赏";


    //网页视图
    @FindViewById(id = R.id.x5WebView)
    private X5WebView x5WV;

    //标题栏布局
    @FindViewById(id = R.id.titleLayout)
    private RelativeLayout titleRL;
    //返回图片按钮
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;

    /**
     * Extra back button, shown only when the IS_BACK_BG extra is true; it closes the page like the
     * normal back button.
     */
    @FindViewById(id = R.id.back_bg)
    private ImageButton backBgIBtn;

    /**
     * Back button in the title area, shown only on the add-address page; it closes the page like
     * the other back buttons.
     */
    @FindViewById(id = R.id.back_title)
    private ImageButton backTitleIBtn;
    //标题文本
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    //更多文本
    @FindViewById(id = R.id.more)
    private TextView moreTV;
    //更多图标
    @FindViewById(id = R.id.more_img)
    private ImageView moreIV;
    //意图对象
    private Intent mIntent;
    //订单号
    private String orderId;
    //vip界面判断
    private boolean isBuyVipReload = false;
    //标题
    private String title;
    //订单判断
    private boolean isOrder;

    /**
     * Progress dialog shown around server calls. It is created at the end of initView, which runs
     * before initX5WebView, so it exists before any link can be handled.
     */
    private WaitDialog waitDialog;
    /**
     * Shared by the invoice check and by the "ignore" path in orderPaymentH5. Each path creates it
     * only while the field is null and otherwise shows the existing instance.
     */
    private HintDialog hintDialog;
    /**
     * Members-only prompt for gated goods links. A new instance is built each time access is
     * refused.
     */
    private SelectDialog selectDialog;
    /**
     * Discount-code dialog for ordinary membership. It is built on first use and shown again on
     * later uses.
     */
    private CodeDialog codeDialog;
    /**
     * Invoice menu under the more icon. It is created once, and its click handler checks on the
     * server whether the order may be invoiced.
     */
    private InvoicePopupView invoicePopupView;

    /**
     * Favorite state of the report album. isReportCollect loads it and reportFavorite flips it
     * locally after each successful toggle; it stays null until the first load succeeds.
     */
    private ConsultReportFavorite reportFavorite;//收藏数据

    /**
     * Convenience launchers. Each one fills in the long form with defaults: title bar shown, back
     * button kept and background back button hidden.
     */
    public static void startIntent(Context context, String title, String url) {
        startIntent(context, title, null, url, null, true, false, false);
    }

    public static void startIntent(Context context, String title, String url, String str) {
        startIntent(context, title, null, url, str, true, false, false);
    }

    /**
     * A true isBack hides the title-bar back button in initView, so the page can then be left only
     * by the system back key or by page commands.
     */
    public static void startIntent(Context context, String title, String url, boolean isBack) {
        startIntent(context, title, null, url, null, true, isBack, false);
    }

    public static void startIntent(Context context, String title, String more, String url, String str) {
        startIntent(context, title, more, url, str, true, false, false);
    }

    /**
     * Passing false for isTitle hides the whole title bar.
     */
    public static void startIntent(Context context, String title, String more, String url, boolean isTitle) {
        startIntent(context, title, more, url, null, isTitle, false, false);
    }

    /**
     * Launches without expecting a result. All seven extras are written even when null, and the
     * readers treat a null or empty MORE or STR as absent.
     */
    public static void startIntent(Context context, String title, String more, String url, String str, boolean isTitle, boolean isBack, boolean isBackBg) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(MORE, more);
        intent.putExtra(URL, url);
        intent.putExtra(STR, str);
        intent.putExtra(IS_TITLE, isTitle);
        intent.putExtra(IS_BACK, isBack);
        intent.putExtra(IS_BACK_BG, isBackBg);
        context.startActivity(intent);
    }

    /**
     * Result launchers always use request code ERROR. They never set IS_BACK or IS_BACK_BG, so
     * those extras read as false in the child.
     */
    public static void startIntentResult(Activity context, String title, String url) {
        startIntentResult(context, title, null, url, null, true);
    }

    public static void startIntentResult(Activity context, String title, String more, String url, String str) {
        startIntentResult(context, title, more, url, str, true);
    }

    public static void startIntentResult(Activity context, String title, String more, String url, String str, boolean isTitle) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(MORE, more);
        intent.putExtra(URL, url);
        intent.putExtra(STR, str);
        intent.putExtra(IS_TITLE, isTitle);
        // The child's answer comes back as a result code handled in onActivityResult, not through
        // the request code.
        context.startActivityForResult(intent, ERROR);
    }

    /**
     * Created during construction on the main thread, so it handles messages there. The Alipay
     * worker in aliPay posts its result here, and all UI work stays on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Trace for a paid goods order: orderPaymentH5 set isOrder and orderId, status
                // "9000" passes and the STR marker check fails. The detail page for that orderId
                // then opens before this page closes with REFRESH.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PrintUtil.toastMakeText("支付成功");
                        // The STR marker branch is checked before isOrder and isReport, so a
                        // membership payment always ends in the user refresh below.
                        if (!TextUtils.isEmpty(mIntent.getStringExtra(STR)) && (mIntent.getStringExtra(STR).equals(VIP) || mIntent.getStringExtra(STR).equals(INIT))) {
                            MyBo.userUserHome(new NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int retCode, Result result) {
                                    if (result.isSuccess()) {
                                        User user = result.getObj(User.class);
                                        // The fetched user replaces the cached one. isPerfectInfo
                                        // and isTeam are first copied over from the cached user,
                                        // so those two values survive the refresh.
                                        user.setIsPerfectInfo(UserCache.getUser().getIsPerfectInfo());
                                        user.setIsTeam(UserCache.getUser().getIsTeam());
                                        UserCache.putUser(user);
                                        if (mIntent.getStringExtra(STR).equals(INIT)) {
                                            // INIT closes every tracked activity and opens
                                            // MainActivity, while VIP just hands REFRESH back to
                                            // the opener.
                                            ActivityManager.getActivity().finishAll();
                                            MainActivity.startIntent(mActivity);
                                        } else {
                                            setResult(REFRESH);
                                            finish();
                                        }
                                    } else {
                                        result.printErrorMsg();
                                    }
                                }
                            });
                        } else {
                            if (isOrder) {
                                Map<String, String> map = new HashMap<>();
                                map.put("accessToken", UserCache.getUser().getAccessToken());
                                map.put("orderId", orderId);
                                map.put("h5Version", InitCache.getInit().getH5Version());
                                // The detail page gets INVOICE as its more extra, which shows the
                                // invoice menu icon, and it gets the order id in STR for the
                                // invoice check.
                                startIntent(mActivity, ORDER_DETAILS, INVOICE, HttpUrl.getH5Url("https://api.app.example/order/detail.htm", map), orderId);
                                setResult(REFRESH);
                                finish();
                            } else if (isReport) {
                                if (isPackReport()) {
                                    finish();
                                    return;
                                }
                                Map<String, String> map = new HashMap<>();
                                map.put("accessToken", UserCache.getUser().getAccessToken());
                                map.put("reportId", mIntent.getStringExtra(STR));
                                map.put("h5Version", InitCache.getInit().getH5Version());
                                startIntent(mActivity, title, HttpUrl.getH5Url("https://api.app.example/consult_report/see.htm", map));
                                finish();
                            } else {
                                // Remaining successes just return REFRESH. Example: a recharge
                                // page has no STR and no flags set, so it ends here.
                                setResult(REFRESH);
                                finish();
                            }
                        }
                    } else {
                        // 支付失败
                        PrintUtil.toastMakeText("支付失败");
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        PrintUtil.toastMakeText("授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()));

                    } else {
                        // 其他状态值则为授权失败
                        PrintUtil.toastMakeText("授权失败" + String.format("authCode:%s", authResult.getAuthCode()));

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        // The title is read first because later steps compare it with equals and switch on it, so
        // every launch must supply a title extra; the empty string is allowed.
        getIntentData();
        // An order detail page reports REFRESH on any exit, so its opener reloads when it comes
        // back.
        if (title.equals(ORDER_DETAILS)) {
            setResult(REFRESH);
        }
        initView();
        // initView has to run first because it creates waitDialog, which the link handlers use
        // once the web view starts loading.
        initX5WebView();

        //微信支付结果广播注册
        IntentFilter intentFilter = new IntentFilter();
        // Registered through LocalBroadcastManager, so only in-process broadcasts reach the
        // receiver. onDestroy removes the registration again.
        intentFilter.addAction("ACTION_PAYMENT_RESULT");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set just before a purchase page is opened from a link. Coming back reloads
        // the original launch URL once so the page shows the new state, and then the flag is
        // cleared.
        if (isBuyVipReload) {
            x5WV.loadUrl(getIntent().getStringExtra(URL));
            isBuyVipReload = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so payment broadcasts stop reaching this
        // activity once it is gone.
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(receiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Share results are forwarded to the Umeng share API first, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            // A chooser result with no pending callback returns at once, which also skips the
            // result-code switch below.
            if (null == uploadMessage && null == uploadMessageAboveL) {
                return;
            }
            // A cancelled pick or a missing intent yields null. That null is still passed on, so
            // the page's file input gets an answer.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The array callback takes priority when both callbacks are set.
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
        // The branch depends on the child's result code, because every result launch uses request
        // code 0. Example: a child that finishes with REFRESH reloads this page's launch URL,
        // unless this page is the confirm or buy-member page, which closes instead.
        switch (resultCode) {
            case REFRESH:
                if (title.equals(ORDER_CONFIRM) || title.equals(BUY_VIP)) {
                    finish();
                } else {
                    //刷新界面
                    x5WV.loadUrl(getIntent().getStringExtra(URL));
                }
                break;
            // Sent by the address-select page. The confirm page is reloaded for its own goods, with
            // the chosen address id under DELIVERY_ID.
            case LOAD_RESULT:
                Map<String, String> map = new HashMap<>();
                map.put("accessToken", UserCache.getUser().getAccessToken());
                map.put("h5Version", InitCache.getInit().getH5Version());
                // goodsId is read back out of this page's own launch URL query. intent is non-null
                // here because shippingAddressSelect always attaches one to LOAD_RESULT.
                map.put("goodsId", Uri.parse(getIntent().getStringExtra(URL)).getQueryParameter("goodsId"));
                map.put(DELIVERY_ID, intent.getStringExtra(DELIVERY_ID));
                x5WV.loadUrl(HttpUrl.getH5Url("https://api.app.example/order/confirm.htm", map));
                break;
            default:
                break;
        }
    }

    /**
     * Builds the Uri array for onShowFileChooser. With several picks, ClipData supplies one Uri
     * per item; a non-null getDataString replaces that list with a single Uri. A cancelled result
     * leaves null. Past the guard, the callback is always invoked and then cleared.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    private class MyWebChromeClient extends WebChromeClient {

        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            uploadMessage = valueCallback;
            openImageChooserActivity();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, com.tencent.smtt.sdk.ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            uploadMessageAboveL = filePathCallback;
            openImageChooserActivity();
            // Returning true tells the view that the app takes over and will deliver the result
            // through filePathCallback.
            return true;
        }

        public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }

        //X5内核的文件选择回调
        @Override
        public void openFileChooser(com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Calls super first, then keeps the callback so onActivityResult can answer it.
            super.openFileChooser(uploadMsg, acceptType, capture);
            uploadMessage = uploadMsg;
            openImageChooserActivity();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On these two titles the back key always leaves the screen, even though their handlers
        // load plain links into this same view and so build history.
        if (title.equals(MESSAGE_LIST) || title.equals(COMMENT_ALL)) {
            return super.onKeyDown(keyCode, event);
        }
        // On every other title the back key first steps through the web history, and closes the
        // activity only when there is nothing left to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && x5WV.canGoBack()) {
            x5WV.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void openImageChooserActivity() {
        // The picker accepts only openable images, whatever accept type the page asked for.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Every intercepted link arrives with its parameter map and is handed straight to h5Listener
     * together with the view and the URL.
     */
    private class MyWebViewClient extends KgWebViewClient {
        @Override
        public void onShouldOverrideUrlLoading(WebView view, String url, Map<String, String> params) {
            h5Listener(view, url, params);
        }
    }

    private void getIntentData() {
        // Caches the launch intent; all later extra reads go through mIntent.
        mIntent = getIntent();
        title = mIntent.getStringExtra(TITLE);
    }

    /**
     * Sets up the toolbar from the extras. The more slot shows either the invoice icon or a text
     * label, title-specific icons then override the icon, and the album list page turns the icon
     * into a favorite toggle.
     */
    private void initView() {

        //返回图片按钮
        backIBtn.setOnClickListener(listener);

        //标题文本
        titleTV.setText(title);

        //更多文本
        if (!TextUtils.isEmpty(mIntent.getStringExtra(MORE))) {
            // INVOICE shows an icon menu. Any other non-empty more value becomes a text label
            // whose click opens the add-feedback page.
            if (mIntent.getStringExtra(MORE).equals(WebActivity.INVOICE)) {
                moreIV.setVisibility(View.VISIBLE);
                moreIV.setImageResource(R.mipmap.more);
                moreIV.setOnClickListener(listener);
            } else {
                moreTV.setText(mIntent.getStringExtra(MORE));
                moreTV.setOnClickListener(listener);
            }
        }

        // For these titles the icon image and the click listener are replaced; onClick later tells
        // them apart by title.
        if (title.equals(GOODS_DETAILS)) {
            moreIV.setImageResource(R.mipmap.share);
            moreIV.setOnClickListener(listener);
        } else if (title.equals(BUY_VIP)) {
            moreIV.setImageResource(R.mipmap.state);
            moreIV.setOnClickListener(listener);
        }


        //标题栏
        if (!mIntent.getBooleanExtra(IS_TITLE, true)) {
            titleRL.setVisibility(View.GONE);
        }
        if (mIntent.getBooleanExtra(IS_BACK, false)) {
            backIBtn.setVisibility(View.GONE);
        }

        if (mIntent.getBooleanExtra(IS_BACK_BG, false)) {
            backBgIBtn.setVisibility(View.VISIBLE);
            backBgIBtn.setOnClickListener(listener);
        }
        if (title.equals(SHIPPING_ADDRESS_ADD)) {
            backTitleIBtn.setVisibility(View.VISIBLE);
            backTitleIBtn.setOnClickListener(listener);
        }
        if (title.equals(SHIPPING_ADDRESS_ADD)) {
            backTitleIBtn.setVisibility(View.VISIBLE);
            backTitleIBtn.setOnClickListener(listener);
        }

        if (!TextUtils.isEmpty(mIntent.getStringExtra(URL))) {
            // The report album list page gets a favorite icon when STR carries a report id, and
            // its current favorite state is then fetched.
            if (mIntent.getStringExtra(URL).contains("/consult_report/album_list.htm") & !TextUtils.isEmpty(mIntent.getStringExtra(STR))) {
                moreIV.setImageResource(R.mipmap.collect_big_f);
                moreIV.setOnClickListener(listener);
                isReportCollect();
            }
        }

        waitDialog = new WaitDialog(mActivity);
    }

    /**
     * Shared click handler for all toolbar views. Each branch fills its own query map in map.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @SuppressLint("NewApi")
        @Override
        public void onClick(View v) {
            Map<String, String> map = new HashMap<>();
            switch (v.getId()) {
                // All three back buttons just finish.
                case R.id.back:
                case R.id.back_bg:
                case R.id.back_title:
                    finish();
                    break;
                case R.id.more:
                    // The add-feedback page opens for a result, so its REFRESH reloads this list.
                    map.put("accessToken", UserCache.getUser().getAccessToken());
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    startIntentResult(mActivity, OTHER_FEEDBACK_ADD, HttpUrl.getH5Url("https://api.app.example/other/add_feedback.htm", map));
                    break;
                case R.id.more_img:
                    // On the album list page the icon toggles the favorite, and the title switch
                    // below is not reached.
                    if (!TextUtils.isEmpty(mIntent.getStringExtra(URL))) {
                        if (mIntent.getStringExtra(URL).contains("/consult_report/album_list.htm")) {
                            reportFavorite();
                            return;
                        }
                    }
                    switch (title) {
                        case BUY_VIP:
                            //会员体系
                            map.put("h5Version", InitCache.getInit().getH5Version());
                            startIntent(mActivity, VIP_SYSTEM, HttpUrl.getH5Url("https://api.app.example/other/member_system.htm", map));
                            break;
                        case GOODS_DETAILS:
                            //分享
                            XiShiBo.shareGoods(mIntent.getStringExtra(STR), new NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int retCode, Result result) {
                                    if (result.isSuccess()) {
                                        ShareData data = result.getObj(ShareData.class);
                                        new ShareDialog(mActivity, mIntent.getStringExtra(URL), data.getTitle(), data.getDescription(), new UMImage(mActivity, data.getPic())).show();
                                    } else {
                                        result.printErrorMsg();
                                    }
                                }
                            });
                            break;
                        default:
                            //发票
                            if (invoicePopupView == null) {
                                invoicePopupView = new InvoicePopupView(mActivity, INVOICE, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        invoicePopupView.dismiss();
                                        waitDialog.show();
                                        OrderBo.orderCheckInvoice(mIntent.getStringExtra(STR), new NewResultCallBack() {
                                            @Override
                                            public void onResultSuccess(int retCode, Result result) {
                                                waitDialog.dismiss();
                                                if (result.isSuccess()) {
                                                    Map<String, String> map = new HashMap<>();
                                                    map.put("accessToken", UserCache.getUser().getAccessToken());
                                                    map.put("orderId", mIntent.getStringExtra(STR));
                                                    startIntent(mActivity, INVOICE, HttpUrl.getH5Url("https://api.app.example/order/to_order_invoice.htm", map));
                                                } else {
                                                    if (result.getRetCode().equals("40014")) {
                                                        if (hintDialog == null) {
                                                            hintDialog = new HintDialog(mActivity, "提示", "当前订单状态无法开具发票\n订单状态为待评价，已完成时可开发票", "确认", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    hintDialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                        hintDialog.show();
                                                    } else {
                                                        result.printErrorMsg();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                });
                            }
                            invoicePopupView.showAsDropDown(moreIV, 17, 0, 0);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    //初始化x5内核
    private void initX5WebView() {
        // Both clients are attached before the first load, so links and file inputs on the initial
        // URL are already handled.
        x5WV.setWebViewClient(new MyWebViewClient());
        x5WV.setWebChromeClient(new MyWebChromeClient());
        x5WV.loadUrl(mIntent.getStringExtra(URL));
    }

    private void isReportCollect() {
        // Runs asynchronously; until it answers, the icon keeps the not-favorited image. An
        // isFavorite of "y", in any letter case, gives the filled image, and a non-empty report
        // title replaces the toolbar title.
        HomeBo.consult_report_album_list_json(mIntent.getStringExtra(STR), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int retCode, Result result) {
                if (result.isSuccess()) {
                    reportFavorite = result.getObj(ConsultReportFavorite.class);
                    moreIV.setImageResource((reportFavorite != null && "y".equalsIgnoreCase(reportFavorite.getIsFavorite())) ? R.mipmap.collect_big_t : R.mipmap.collect_big_f);
                    if (reportFavorite != null && !TextUtils.isEmpty(reportFavorite.getTitle())) {
                        titleTV.setText(reportFavorite.getTitle());
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 收藏
     */
    private void reportFavorite() {
        // Without a report id there is nothing to toggle.
        if (TextUtils.isEmpty(mIntent.getStringExtra(STR))) {
            return;
        }
        waitDialog.show();
        // The same call is used for both directions. The local state flips only after the server
        // succeeds, based on the cached value: "y" becomes "n", and anything else, including no
        // cache, becomes "y" with the report id stored. The page then reloads to show the server's
        // view.
        HomeBo.favorite_consult_report(mIntent.getStringExtra(STR), new NewResultCallBack() {
            @Override
            public void onResultSuccess(int retCode, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    if (reportFavorite != null && "y".equalsIgnoreCase(reportFavorite.getIsFavorite())) {
                        moreIV.setImageResource(R.mipmap.collect_big_f);
                        reportFavorite.setIsFavorite("n");
                    } else {
                        if (reportFavorite == null) {
                            reportFavorite = new ConsultReportFavorite();
                        }
                        reportFavorite.setIsFavorite("y");
                        reportFavorite.setId(mIntent.getStringExtra(STR));
                        moreIV.setImageResource(R.mipmap.collect_big_t);
                    }
                    x5WV.loadUrl(mIntent.getStringExtra(URL));
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    /**
     * 是否是组合套餐
     */
    private boolean isPackReport() {
        // Example: a URL containing buy_consult_report and reportType=pack counts as a pack. The
        // albumContent link always builds reportType=single, so that purchase opens the
        // single-report viewer instead.
        String url = mIntent.getStringExtra(URL);
        return !TextUtils.isEmpty(url) && url.contains("buy_consult_report") && url.contains("reportType=pack");
    }

    private void downLoadFromNet(final String url) {
        // An existing empty file is deleted and the call stops there, so the next tap downloads
        // afresh. A non-empty cached file does not skip the download.
        File cacheFile = getCacheFile(url);
        if (cacheFile.exists() && cacheFile.length() <= 0L) {
            KLog.d("删除空文件！！");
            cacheFile.delete();
            return;
        }

        GeekHttp.downFile(url, CACHE_FILE_PATH, getFileName(url), new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                KLog.d("文件下载失败");
                // A failed download deletes any partial file left under the same name before the
                // toast is shown.
                File file = getCacheFile(url);
                if (file.exists()) {
                    KLog.d("删除下载失败文件");
                    file.delete();
                }
                PrintUtil.toastMakeText("文件下载失败");
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                KLog.d(allCount);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                KLog.d("下载文件-->onResponse");
                // The listener can fire after the page has gone. It returns early when the
                // activity is null, destroyed (isDestroyed needs API 17) or finishing; otherwise
                // the PDF viewer replaces this page.
                if (mActivity == null) return;
                if (Build.VERSION.SDK_INT >= 17) {
                    if (mActivity.isDestroyed() || mActivity.isFinishing())
                        return;
                }
                if (mActivity.isFinishing())
                    return;
                PDFViewActivity.actionStart(mActivity, filePath, title);
                finish();
            }

            @Override
            public void onCancel(int what) {
            }
        });
    }

    private File getCacheFile(String paramString) {
        // Uses the same directory and name that downLoadFromNet passes to the download, so the
        // cache check and the cleanup refer to the downloaded file.
        File file = new File(CACHE_FILE_PATH, getFileName(paramString));
        KLog.d("缓存文件 = " + file.toString());
        return file;
    }

    private String getFileName(String paramString) {
        // The name is the MD5 hash key of the URL plus its extension, so the same URL always maps
        // to the same file.
        return MD5Util.hashKey(paramString) + "." + getFileType(paramString);
    }

    private String getFileType(String paramString) {
        String str = "";
        if (TextUtils.isEmpty(paramString)) {
            KLog.d("paramString---->null");
            return str;
        }
        KLog.d("paramString:" + paramString);
        // The extension is the text after the last dot, or "" for empty input or no dot. Example:
        // "…/r.pdf" gives "pdf"; if a query follows the last dot, as in "…/r.pdf?type=file", the
        // result is "pdf?type=file".
        int i = paramString.lastIndexOf('.');
        if (i <= -1) {
            KLog.d("i <= -1");
            return str;
        }
        str = paramString.substring(i + 1);
        KLog.d("paramString.substring(i + 1)------>" + str);
        return str;
    }

    /**
     * 网页回调处理
     */
    private void h5Listener(final WebView view, String url, final Map<String, String> params) {

        // Branches are tried in order and the first match wins; only when no cross-page command
        // matches does the title decide. params is sometimes extended and reused as the next
        // page's query, so its original keys travel along too. role.contains is a substring test.
        if (!TextUtils.isEmpty(url) && "2".equalsIgnoreCase(params.get("native")) && url.contains("accessRole")) {
            String role = params.get("accessRole");
            // Example: accessRole "ordinary,pontil" with a cached role "pontil" matches. The link
            // then goes on as a goods detail "2" link and opens the confirm page; no match shows
            // the members-only prompt.
            if (!TextUtils.isEmpty(role) && role.contains(UserCache.getUser().getRole())) {
                goodsDetailsH5(params);
            } else {
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectDialog != null) {
                            selectDialog.dismiss();
                        }
                        // Only the confirm button leads on. Free users go to the membership page
                        // with source normal, and ordinary users go to the pontil page;
                        // isBuyVipReload makes this page reload on return.
                        if (view.getId() == R.id.confirm) {
                            if ("free".equalsIgnoreCase(params.get("currentRole"))) {
                                params.put("accessToken", UserCache.getUser().getAccessToken());
                                params.put("h5Version", InitCache.getInit().getH5Version());
                                params.put("source", "normal");
                                isBuyVipReload = true;
                                startIntent(mActivity, BUY_VIP, HttpUrl.getH5Url("https://api.app.example/my/buy_member.htm", params));
                            } else if ("ordinary".equalsIgnoreCase(params.get("currentRole"))) {
                                params.put("accessToken", UserCache.getUser().getAccessToken());
                                params.put("h5Version", InitCache.getInit().getH5Version());
                                isBuyVipReload = true;
                                startIntent(mActivity, BUY_VIP, HttpUrl.getH5Url("https://api.app.example/buy_member/pontil.htm", params));
                            }
                        }
                    }
                };
                selectDialog = new SelectDialog(mActivity, "提示", "此商品只对会员开放\n成为会员后可立刻购买哦", listener);
                selectDialog.show();
            }
        } else if (!TextUtils.isEmpty(params.get("native")) && params.get("native").equals("albumContent")) {//查看相册
            // A paid album opens the report viewer with the report id also in STR. An unpaid one
            // builds a single-report order page instead.
            if ("y".equalsIgnoreCase(params.get("isPay"))) {
                Map<String, String> map = new HashMap<>();
                map.put("accessToken", UserCache.getUser().getAccessToken());
                map.put("reportId", params.get("id"));
                map.put("h5Version", InitCache.getInit().getH5Version());
                startIntent(mActivity, "", HttpUrl.getH5Url("https://api.app.example/consult_report/see.htm", map), map.get("reportId"));
            } else {//购买相册
                Map<String, String> map = new HashMap<>();
                map.put("accessToken", UserCache.getUser().getAccessToken());
                map.put("reportId", params.get("id"));
                map.put("reportType", "single");
                map.put("deviceType", "android");
                map.put("h5Version", InitCache.getInit().getH5Version());
                isBuyVipReload = true;
                startIntent(mActivity, BUY_CONSULT_REPORT, HttpUrl.getH5Url("https://api.app.example/buy_consult_report/create_order.htm", map), params.get("id"));
            }
        } else if (!TextUtils.isEmpty(url) && "buyMember".equalsIgnoreCase(params.get("native"))
                && ("free".equalsIgnoreCase(params.get("currentRole")) || "ordinary".equalsIgnoreCase(params.get("currentRole")))) {
            //购买会员
            if ("free".equalsIgnoreCase(params.get("currentRole"))) {
                params.put("accessToken", UserCache.getUser().getAccessToken());
                params.put("h5Version", InitCache.getInit().getH5Version());
                params.put("source", "normal");
                isBuyVipReload = true;
                startIntent(mActivity, BUY_VIP, HttpUrl.getH5Url("https://api.app.example/my/buy_member.htm", params));
            } else if ("ordinary".equalsIgnoreCase(params.get("currentRole"))) {
                params.put("accessToken", UserCache.getUser().getAccessToken());
                params.put("h5Version", InitCache.getInit().getH5Version());
                isBuyVipReload = true;
                startIntent(mActivity, BUY_VIP, HttpUrl.getH5Url("https://api.app.example/buy_member/pontil.htm", params));
            }
        } else if (!TextUtils.isEmpty(url) && "report".equalsIgnoreCase(params.get("native")) && url.contains("type=file")) {//pdf查看
            // Both storage permissions are required. If either is missing, only the request is
            // made and the link is not downloaded now.
            String[] pers = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!EasyPermissions.hasPermissions(mActivity, pers)) {
                EasyPermissions.requestPermissions(mActivity, "需要访问手机存储权限！", PERMISSION_REQUESTCODE, pers);
            } else {
                downLoadFromNet(url);
            }
        } else if (!TextUtils.isEmpty(params.get("native")) && "createOrder".equalsIgnoreCase(params.get("native"))) {//创建购买报告订单
            // The link's reportType is passed through unchanged, so isPackReport on the new page
            // decides what happens after payment.
            Map<String, String> map = new HashMap<>();
            map.put("accessToken", UserCache.getUser().getAccessToken());
            map.put("reportId", params.get("reportId"));
            map.put("reportType", params.get("reportType"));
            map.put("deviceType", "android");
            map.put("h5Version", InitCache.getInit().getH5Version());
            isBuyVipReload = true;
            startIntent(mActivity, BUY_CONSULT_REPORT, HttpUrl.getH5Url("https://api.app.example/buy_consult_report/create_order.htm", map), params.get("reportId"));
        } else if (!TextUtils.isEmpty(params.get("native")) && "buyreport".equalsIgnoreCase(params.get("native"))) {//购买报告支付处理
            // buyreport links carry the orderId and payType for a report payment.
            buyConsultReportPay(url, params);
        } else if (!TextUtils.isEmpty(params.get("native")) && "albumList".equalsIgnoreCase(params.get("native")) && !TextUtils.isEmpty(params.get("id"))) {
            // Album list links open a new page titled "" with the report id in STR, which initView
            // uses for the favorite toggle.
            params.put("accessToken", UserCache.getUser().getAccessToken());
            params.put("h5Version", InitCache.getInit().getH5Version());
            startIntent(mActivity, "", HttpUrl.getH5Url("https://api.app.example/consult_report/album_list.htm", params), params.get("id"));
        } else {
            // Fallback: the page title picks the handler, and titles that are not listed ignore
            // the link.
            switch (title) {
                case BUY_VIP:
                    //购买会员
                    buyVipH5(view, params);
                    break;
                case TASK_MY:
                case TASK_TA:
                    //作业列表
                    taskTaH5(params);
                    break;
                case ORDER:
                    //订单
                    orderH5(view, url, params);
                    break;
                case ORDER_CONFIRM:
                    //确认订单
                    orderConfirmH5(params);
                    break;
                case SHIPPING_ADDRESS_SELECT:
                    //选择收货地址
                    shippingAddressSelect(params);
                    break;
                case SHIPPING_ADDRESS_ADD:
                    //新增收货地址
                    shippingAddressAdd(params);
                    break;
                case ORDER_DETAILS:
                    //订单详情
                    orderDetailsH5(view, params);
                    break;
                case ORDER_PAYMENT:
                    //支付订单
                    orderPaymentH5(params);
                    break;
                case TASK_HAND:
                    //交作业
                    taskHand(params);
                    break;
                case TREASURE:
                    //财富
                    treasureH5(params);
                    break;
                case RECHARGE:
                    //充值
                    rechargeH5(params);
                    break;
                case SHIPPING_ADDRESS:
                    //收货地址
                    shippingAddressH5(params);
                    break;
                case OTHER_FEEDBACK:
                    //意见反馈
                    otherFeedbackH5(params);
                    break;
                case OTHER_FEEDBACK_ADD:
                    //添加反馈
                    otherFeedbackAdd(params);
                    break;
                case COMMENT_ALL:
                    //全部评论
                    commentAll(view, url, params);
                    break;
                case REWARD_ALL:
                case REWARD_RANKING:
                    //打赏
                    rewardRanking(params);
                    break;
                case GOODS_DETAILS:
                    //商品详情
                    goodsDetailsH5(params);
                    break;
                case MESSAGE_LIST:
                    //留言
                    messageList(view, url, params);
                    break;
                case MESSAGE:
                    message(params);
                    break;
                case TASK_LOOK:
                    taskLook(params);
                    break;
                case ORDER_COMMENT:
                    orderComment(params);
                    break;
                case INVOICE:
                    invoice(params);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 申请发票
     *
     * @param params
     */
    private void invoice(Map<String, String> params) {
        //返回
        if (!TextUtils.isEmpty(params.get("native"))) {
            // Only "back" is acted on; other commands are ignored.
            switch (params.get("native")) {
                case "back":
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 订单评价
     *
     * @param params
     */
    private void orderComment(Map<String, String> params) {
        //成功
        if (!TextUtils.isEmpty(params.get("native"))) {
            // "success" returns REFRESH so the opener reloads.
            switch (params.get("native")) {
                case "success":
                    setResult(REFRESH);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 查看作业
     *
     * @param params
     */
    private void taskLook(Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            switch (params.get("native")) {
                // "1" opens the edit page for a result, with id and videoId; "user" opens the
                // author's profile.
                case "1":
                    Map<String, String> map = new HashMap<>();
                    map.put("accessToken", UserCache.getUser().getAccessToken());
                    map.put("id", params.get("id"));
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    map.put("videoId", params.get("videoId"));
                    startIntentResult(mActivity, TASK_HAND, HttpUrl.getH5Url("https://api.app.example/busywork/to_edit.htm", map));
                    break;
                case "user":
                    PersonHomePageActivity.startIntent(mActivity, params.get("id"));
                    break;
            }
        }
    }

    /**
     * 消息详情
     *
     * @param params
     */
    private void message(Map<String, String> params) {
        if (TextUtils.isEmpty(params.get("native"))) {
            return;
        }
        // Every case gets the access token in map, and the other keys are added per command.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", UserCache.getUser().getAccessToken());
        switch (params.get("native")) {
            case "live":
                LiveDetailActivity.startActivity(mActivity, params.get("id"));
                break;
            case "replyVideoComment":
            case "fineVideoComment":
                // Video comment notices open the video and then the comment list on top of it, so
                // closing the list returns to the video.
                VodDetailActivity.startActivity(mActivity, params.get("id"));
                map.put("videoId", params.get("id"));
                startIntentResult(mActivity, COMMENT_ALL, HttpUrl.getH5Url("https://api.app.example/comment/video/list.htm", map));
                break;
            case "replyArticleComment":
            case "fineArticleComment":
                map.put("id", params.get("id"));
                map.put("h5Version", InitCache.getInit().getH5Version());
                ClockInDetailsActivity.startIntent(mActivity, params.get("id"), HttpUrl.getH5Url("https://api.app.example/article/detail.htm", map));
                // The article detail URL used "id". That key is removed and replaced by
                // "articleId" before the comment list URL is built.
                map.remove("id");
                map.put("articleId", params.get("id"));
                startIntent(mActivity, COMMENT_ALL, HttpUrl.getH5Url("https://api.app.example/comment/article/list.htm", map));
                break;
            case "bestAnswer":
            case "taskOperate":
                RewardDetailsActivity.startIntent(mActivity, params.get("id"));
                break;
            case "orderSend":
                // The list URL is built before orderId and h5Version are added, so only the detail
                // URL carries them. The detail opens last and sits on top.
                startIntent(mActivity, ORDER,HttpUrl.getH5Url("https://api.app.example/order/list.htm" , map));
                map.put("orderId", params.get("id"));
                map.put("h5Version", InitCache.getInit().getH5Version());
                startIntentResult(mActivity, ORDER_DETAILS, INVOICE, HttpUrl.getH5Url("https://api.app.example/order/detail.htm", map), params.get("id"));
                break;
            default:
                break;
        }
    }

    /**
     * 全部打赏排行榜
     *
     * @param params
     */
    private void rewardRanking(Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            switch (params.get("native")) {
                // "1" opens the profile of the user with the link's id; other commands are
                // ignored.
                case "1":
                    PersonHomePageActivity.startIntent(mActivity, params.get("id"));
                    break;
            }
        }
    }

    /**
     * 留言列表
     *
     * @param view
     * @param url
     * @param params
     */
    private void messageList(WebView view, String url, Map<String, String> params) {
        if (TextUtils.isEmpty(params.get("native"))) {
            // Links without a command load inside this view, which is why onKeyDown skips the web
            // history for this title.
            view.loadUrl(url);
        } else {
            switch (params.get("native")) {
                case "1":
                    //查看用户主页
                    PersonHomePageActivity.startIntent(mActivity, params.get("id"));
                    break;
            }
        }
    }

    /**
     * 全部评论
     *
     * @param view
     * @param url
     * @param params
     */
    private void commentAll(WebView view, String url, Map<String, String> params) {
        if (TextUtils.isEmpty(params.get("native"))) {
            // Plain links also set REFRESH, so the opener reloads when this page closes.
            setResult(REFRESH);
            view.loadUrl(url);
        } else {
            switch (params.get("native")) {
                case "1":
                    //查看用户主页
                    PersonHomePageActivity.startIntent(mActivity, params.get("id"));
                    break;
                case "like":
                    PrintUtil.toastMakeText("点赞成功");
                    break;
                case "unlike":
                    PrintUtil.toastMakeText("取消点赞");
                    break;
            }
        }
    }

    /**
     * 商品详情
     *
     * @param params
     */
    private void goodsDetailsH5(Map<String, String> params) {
        // "1" opens the message list for goodsId, and "2" opens the confirm page with the link's
        // id as goodsId. h5Listener also sends gated goods links here.
        if (!TextUtils.isEmpty(params.get("native"))) {
            Map<String, String> map = new HashMap<>();
            map.put("accessToken", UserCache.getUser().getAccessToken());
            map.put("h5Version", InitCache.getInit().getH5Version());
            switch (params.get("native")) {
                case "1":
                    //留言
                    map.put("goodsId", params.get("goodsId"));
                    startIntent(mActivity, MESSAGE_LIST, HttpUrl.getH5Url("https://api.app.example/goods/message_list.htm", map));
                    break;
                case "2":
                    //立即购买
                    map.put("goodsId", params.get("id"));
                    startIntent(mActivity, ORDER_CONFIRM, HttpUrl.getH5Url("https://api.app.example/order/confirm.htm", map));
                    break;
            }
        }
    }

    /**
     * 选择收货地址
     *
     * @param params
     */
    private void shippingAddressSelect(Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            switch (params.get("native")) {
                case "1":
                    //添加新地址
                    Map<String, String> map = new HashMap<>();
                    map.put("accessToken", UserCache.getUser().getAccessToken());
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    // The add page opens for a result without a title bar. Its REFRESH reloads
                    // this list through onActivityResult.
                    startIntentResult(mActivity, SHIPPING_ADDRESS_ADD, null, HttpUrl.getH5Url("https://api.app.example/user/delivery_detail.htm", map), null, false);
                    break;
                case "2":
                    // Picking an address returns LOAD_RESULT with its id, and the confirm page
                    // that opened this one rebuilds itself with it.
                    Intent intent = new Intent();
                    intent.putExtra(DELIVERY_ID, params.get("id"));
                    setResult(LOAD_RESULT, intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * 新增收货地址
     *
     * @param params
     */
    private void shippingAddressAdd(Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            switch (params.get("native")) {
                case "1":
                    //新增收货地址
                    setResult(REFRESH);
                    finish();
                    break;
            }
        }
    }

    /**
     * 意见反馈添加
     *
     * @param params
     */
    private void otherFeedbackAdd(Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            switch (params.get("native")) {
                // "2" returns REFRESH so the feedback list reloads.
                case "2":
                    setResult(REFRESH);
                    finish();
                    break;
            }
        }
    }

    /**
     * 购买会员
     *
     * @param webView
     * @param params
     */
    private void buyVipH5(WebView webView, Map<String, String> params) {
        if (TextUtils.isEmpty(params.get("native"))) {
            return;
        }
        // Every case starts from a map that already holds the access token and h5Version.
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", UserCache.getUser().getAccessToken());
        map.put("h5Version", InitCache.getInit().getH5Version());
        switch (params.get("native")) {
            case "back":
                //返回
                if (ActivityManager.getActivity().get(PerfectionInfoActivity.class) != null) {
                    MainActivity.startIntent(mActivity);
                    ActivityManager.getActivity().finishAll();
                } else {
                    finish();
                }
                break;
            case "login":
                //退出登录
                LoginBo.accountLogout(new ResultCallBack() {
                    @Override
                    public void onSuccess(int retCode, Result result) {
                        if (result.isSuccess()) {
                            UserCache.clean();
                            ActivityManager.getActivity().finishAll();
                            LoginActivity.startActivity(mActivity);
                        } else {
                            result.printErrorMsg();
                        }
                    }
                });
                break;
            case "1":
                // A pontil member only sees an info dialog with the expiry time from the link.
                if (!TextUtils.isEmpty(params.get("member")) && params.get("member").equals("pontil")) {
                    new HintDialog(mActivity, "提示", "您已经是铁杆粉丝，无需购买会员，仅需在铁杆粉丝到期时购买会员\n铁杆粉丝到期时间：" + params.get("time"), "确认", null).show();
                } else {
                    //去购买
                    if (!TextUtils.isEmpty(params.get("type"))) {
                        switch (params.get("type")) {
                            case "ordinary":
                                // With a discount code flag, a dialog asks for a code. Confirm
                                // requires exactly 11 characters and server acceptance before the
                                // payment page opens, while cancel opens the payment page without
                                // a code.
                                if (!TextUtils.isEmpty(params.get("discountCode"))) {
                                    if (codeDialog == null) {
                                        codeDialog = new CodeDialog(mActivity, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                switch (v.getId()) {
                                                    case R.id.confirm:
                                                        if (TextUtils.isEmpty(codeDialog.getCode())) {
                                                            PrintUtil.toastMakeText("请输入优惠码");
                                                            return;
                                                        }
                                                        if (codeDialog.getCode().length() != 11) {
                                                            PrintUtil.toastMakeText("请输入正确的优惠码");
                                                            return;
                                                        }
                                                        MyBo.buyMemberUseDiscountCode(codeDialog.getCode(), new NewResultCallBack() {
                                                            @Override
                                                            public void onResultSuccess(int retCode, Result result) {
                                                                if (result.isSuccess()) {
                                                                    codeDialog.dismiss();
                                                                    map.put("memberType", "ordinary");
                                                                    map.put("deviceType", "android");
                                                                    // STR VIP marks the payment page, so a successful
                                                                    // payment there refreshes the cached user and
                                                                    // returns REFRESH.
                                                                    startIntentResult(mActivity, ORDER_PAYMENT, null, HttpUrl.getH5Url("https://api.app.example/buy_member/create_record.htm", map), VIP, true);
                                                                } else {
                                                                    result.printErrorMsg();
                                                                }
                                                            }
                                                        });
                                                        break;
                                                    case R.id.cancel:
                                                        codeDialog.dismiss();
                                                        map.put("memberType", "ordinary");
                                                        map.put("deviceType", "android");
                                                        startIntentResult(mActivity, ORDER_PAYMENT, null, HttpUrl.getH5Url("https://api.app.example/buy_member/create_record.htm", map), VIP, true);
                                                        break;
                                                }
                                            }
                                        });
                                    }
                                    codeDialog.show();
                                } else {
                                    map.put("memberType", "ordinary");
                                    map.put("deviceType", "android");
                                    map.put("source", "normal");
                                    startIntentResult(mActivity, ORDER_PAYMENT, null, HttpUrl.getH5Url("https://api.app.example/buy_member/create_record.htm", map), VIP, true);
                                }
                                break;
                            case "pontil":
                                map.put("memberType", "pontil");
                                map.put("deviceType", "android");
                                startIntentResult(mActivity, ORDER_PAYMENT, null, HttpUrl.getH5Url("https://api.app.example/buy_member/create_record.htm", map), VIP, true);
                                break;
                        }
                    } else {
                        //普通会员
                        map.put("source", "signup");
                        map.put("accessToken", UserCache.getUser().getAccessToken());
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        isBuyVipReload = true;
                        startIntent(mActivity, BUY_VIP, HttpUrl.getH5Url("https://api.app.example/buy_member/ordinary.htm", map));
                    }
                }
                break;
            case "2":
                //铁杆粉丝
                map.put("accessToken", UserCache.getUser().getAccessToken());
                map.put("h5Version", InitCache.getInit().getH5Version());
                isBuyVipReload = true;
                // "2" opens the pontil page, and this page reloads on return.
                startIntent(mActivity, BUY_VIP, HttpUrl.getH5Url("https://api.app.example/buy_member/pontil.htm", map));
                break;
        }
    }

    /**
     * 交作业
     *
     * @param params
     */
    private void taskHand(Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            switch (params.get("native")) {
                case "list":
                    // "list" returns REFRESH so the homework list reloads.
                    setResult(REFRESH);
                    finish();
                    break;
            }
        }
    }

    /**
     * Ta的作业
     *
     * @param params
     */
    private void taskTaH5(Map<String, String> params) {
        // Any command opens the homework list for the link's video id.
        if (!TextUtils.isEmpty(params.get("native"))) {
            Map<String, String> map = new HashMap<>();
            map.put("accessToken", UserCache.getUser().getAccessToken());
            map.put("videoId", params.get("id"));
            map.put("h5Version", InitCache.getInit().getH5Version());
            startIntent(mActivity, TASK_LOOK, HttpUrl.getH5Url("https://api.app.example/busywork/list.htm", map));
        }
    }

    /**
     * 订单
     *
     * @param params
     */
    private void orderH5(WebView view, String url, Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            Map<String, String> map = new HashMap<>();
            map.put("accessToken", UserCache.getUser().getAccessToken());
            map.put("h5Version", InitCache.getInit().getH5Version());
            // "1", "2" and "detail" all open the detail page, taking the id from orderId or from
            // id respectively. "3" opens the payment page with the order id in STR. Links with no
            // command load in this view.
            switch (params.get("native")) {
                case "1":
                case "2":
                    map.put("orderId", params.get("orderId"));
                    startIntentResult(mActivity, ORDER_DETAILS, INVOICE, HttpUrl.getH5Url("https://api.app.example/order/detail.htm", map), params.get("orderId"));
                    break;
                case "3":
                    map.put("orderId", params.get("orderId"));
                    startIntentResult(mActivity, ORDER_PAYMENT, null, HttpUrl.getH5Url("https://api.app.example/order/payment.htm", map), params.get("orderId"), true);
                    break;

                case "detail":
                    map.put("orderId", params.get("id"));
                    startIntentResult(mActivity, ORDER_DETAILS, INVOICE, HttpUrl.getH5Url("https://api.app.example/order/detail.htm", map), params.get("id"));
                    break;
                case "tel":
                    ContactCustomerServiceActivity.startActivity(mActivity);
                    break;
            }
        } else {
            view.loadUrl(url);
        }
    }

    /**
     * 确认订单
     *
     * @param params
     */
    private void orderConfirmH5(Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            Map<String, String> map = new HashMap<>();
            map.put("accessToken", UserCache.getUser().getAccessToken());
            // "2" opens payment for the new order, and "4" opens the address picker for a result
            // that comes back as LOAD_RESULT. "baozi" opens the order list first and then the
            // detail page above it.
            switch (params.get("native")) {
                case "2":
                    map.put("orderId", params.get("orderId"));
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    startIntent(mActivity, ORDER_PAYMENT, HttpUrl.getH5Url("https://api.app.example/order/payment.htm", map), params.get("orderId"));
                    break;
                case "4":
                    map.put("goodsId", params.get("goodsId"));
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    startIntentResult(mActivity, SHIPPING_ADDRESS_SELECT, HttpUrl.getH5Url("https://api.app.example/order/choose_address.htm", map));
                    break;
                case "baozi":
                    startIntent(mActivity, ORDER, HttpUrl.getH5Url("https://api.app.example/order/list.htm", map));
                    map.put("orderId", params.get("orderId"));
                    map.put("h5Version", InitCache.getInit().getH5Version());
                    startIntent(mActivity, ORDER_DETAILS, INVOICE, HttpUrl.getH5Url("https://api.app.example/order/detail.htm", map), params.get("orderId"));
                    ActivityManager.getActivity().finish(WebActivity.class);
                    ActivityManager.getActivity().finish(WebActivity.class);
                    break;

            }
        }
    }

    /**
     * 订单详情
     *
     * @param webView
     * @param params
     */
    private void orderDetailsH5(WebView webView, Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            Map<String, String> map = new HashMap<>();
            map.put("accessToken", UserCache.getUser().getAccessToken());
            map.put("h5Version", InitCache.getInit().getH5Version());
            switch (params.get("native")) {
                case "1":
                    // "1" and "cancel" both reload the launch URL to show the new order state.
                    webView.loadUrl(mIntent.getStringExtra(URL));
                    break;
                case "3":
                    //商品详情
                    map.put("id", params.get("goodsId"));
                    startIntent(mActivity, GOODS_DETAILS, HttpUrl.getH5Url("https://api.app.example/goods/detail.htm", map), params.get("goodsId"));
                    break;
                case "cancel":
                    //取消订单
                    webView.loadUrl(mIntent.getStringExtra(URL));
                    break;
                case "tel":
                    //拨打电话
                    call((params.get("tel")));
                    break;
                case "pay":
                    //支付
                    map.put("orderId", params.get("orderId"));
                    startIntentResult(mActivity, ORDER_PAYMENT, null, HttpUrl.getH5Url("https://api.app.example/order/payment.htm", map), params.get("orderId"), true);
                    break;
                case "evaluation":
                    //订单评价
                    map.put("orderId", params.get("orderId"));
                    startIntentResult(mActivity, ORDER_COMMENT, HttpUrl.getH5Url("https://api.app.example/order/to_evaluation.htm", map));
                    break;
            }
        }
    }

    /**
     * 支付
     *
     * @param params
     */
    private void orderPaymentH5(Map<String, String> params) {
        // Any non-empty payType shows the progress dialog first. STR holds an order id for goods
        // orders, or VIP, INIT or nothing for membership, which is paid with the link's orderId;
        // the field orderId keeps whichever id was used for the result handlers.
        if (!TextUtils.isEmpty(params.get("payType"))) {
            waitDialog.show();
            switch (params.get("payType")) {
                case "wechat":
                    orderId = mIntent.getStringExtra(STR);
                    if (!TextUtils.isEmpty(orderId) && !orderId.equals(VIP) && !orderId.equals(INIT)) {
                        OrderBo.orderPay(orderId, "wechat", new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int retCode, Result result) {
                                waitDialog.dismiss();
                                if (result.isSuccess()) {
                                    wxPay(result.getObj(PayData.class));
                                } else {
                                    result.printErrorMsg();
                                }
                            }
                        });
                    } else {
                        orderId = params.get("orderId");
                        MyBo.buyMemberPay(orderId, "wechat", new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int retCode, Result result) {
                                waitDialog.dismiss();
                                if (result.isSuccess()) {
                                    wxPay(result.getObj(PayData.class));
                                } else {
                                    result.printErrorMsg();
                                }
                            }
                        });
                    }
                    break;
                case "alipay":
                    orderId = mIntent.getStringExtra(STR);
                    if (!TextUtils.isEmpty(orderId) && !orderId.equals(VIP) && !orderId.equals(INIT)) {
                        // isOrder sends the Alipay result to the order details and is reset if the
                        // request fails. WeChat goods orders leave it unset and rely on the
                        // receiver's ORDER_PAYMENT title check instead.
                        isOrder = true;
                        OrderBo.orderPay(orderId, "alipay", new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int retCode, Result result) {
                                waitDialog.dismiss();
                                if (result.isSuccess()) {
                                    aliPay(result.getData());
                                } else {
                                    isOrder = false;
                                    result.printErrorMsg();
                                }
                            }
                        });
                    } else {
                        orderId = params.get("orderId");
                        MyBo.buyMemberPay(params.get("orderId"), "alipay", new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int retCode, Result result) {
                                waitDialog.dismiss();
                                if (result.isSuccess()) {
                                    aliPay(result.getData());
                                } else {
                                    result.printErrorMsg();
                                }
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        } else if (!TextUtils.isEmpty(params.get("native")) && params.get("native").equals("ignore")) {
            if (hintDialog == null) {
                hintDialog = new HintDialog(mActivity, "以路人甲身份注册", "路人甲将错过我们的培训大课以及翰林院绝大部分内容！", "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hintDialog.dismiss();
                        MainActivity.startIntent(mActivity);
                        finish();
                    }
                });
            }
            hintDialog.show();
        }
    }

    /**
     * 财富
     *
     * @param params
     */
    private void treasureH5(Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            Map<String, String> map = new HashMap<>();
            // This map holds only h5Version; the access token is added just for the recharge page.
            map.put("h5Version", InitCache.getInit().getH5Version());
            switch (params.get("native")) {
                case "1":
                    //财富码
                    CodeActivity.startIntent(mActivity);
                    break;
                case "baoziRule":
                    startIntent(mActivity, BAO_ZI, HttpUrl.getH5Url("https://api.app.example/other/baozi_rule.htm", map));
                    break;
                case "2":
                    //充值
                    map.put("accessToken", UserCache.getUser().getAccessToken());
                    startIntentResult(mActivity, RECHARGE, HttpUrl.getH5Url("https://api.app.example/recharge/create_record.htm", map));
                    break;
            }
        }
    }

    /**
     * 充值
     *
     * @param params
     */
    private void rechargeH5(Map<String, String> params) {
        if (!TextUtils.isEmpty(params.get("native"))) {
            switch (params.get("native")) {
                // "1" pays orderId and cash through the channel named by payment. Traced for
                // Alipay: the recharge page has no STR and no flags set, so mHandler ends with
                // REFRESH; for WeChat the receiver matches the RECHARGE title.
                case "1":
                    //充值下单
                    switch (params.get("payment")) {
                        case "wechat":
                            //微信支付
                            MyBo.rechargePay(params.get("orderId"), params.get("cash"), "wechat", new NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int retCode, Result result) {
                                    if (result.isSuccess()) {
                                        wxPay(result.getObj(PayData.class));
                                    } else {
                                        result.printErrorMsg();
                                    }
                                }
                            });
                            break;
                        case "alipay":
                            //支付宝支付
                            MyBo.rechargePay(params.get("orderId"), params.get("cash"), "alipay", new NewResultCallBack() {
                                @Override
                                public void onResultSuccess(int retCode, Result result) {
                                    if (result.isSuccess()) {
                                        aliPay(result.getData());
                                    } else {
                                        result.printErrorMsg();
                                    }
                                }
                            });
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 收货地址
     *
     * @param params
     */
    private void shippingAddressH5(Map<String, String> params) {
        // Adding and editing share the add-address page, and editing adds the address id. Both
        // return REFRESH, which reloads this list.
        if (!TextUtils.isEmpty(params.get("native"))) {
            Map<String, String> map = new HashMap<>();
            map.put("accessToken", UserCache.getUser().getAccessToken());
            map.put("h5Version", InitCache.getInit().getH5Version());
            switch (params.get("native")) {
                case "1":
                    //添加新地址
                    startIntentResult(mActivity, SHIPPING_ADDRESS_ADD, null, HttpUrl.getH5Url("https://api.app.example/user/delivery_detail.htm", map), null, false);
                    break;
                case "2":
                    //修改地址
                    map.put("id", params.get("id"));
                    startIntentResult(mActivity, SHIPPING_ADDRESS_ADD, null, HttpUrl.getH5Url("https://api.app.example/user/delivery_detail.htm", map), null, false);
                    break;
            }
        }
    }

    /**
     * 意见反馈
     *
     * @param params
     */
    private void otherFeedbackH5(Map<String, String> params) {
        // Any command opens the feedback detail page for the link's id.
        if (!TextUtils.isEmpty(params.get("native"))) {
            Map<String, String> map = new HashMap<>();
            map.put("accessToken", UserCache.getUser().getAccessToken());
            map.put("id", params.get("id"));
            map.put("h5Version", InitCache.getInit().getH5Version());
            startIntent(mActivity, OTHER_FEEDBACK_DETAILS, HttpUrl.getH5Url("https://api.app.example/other/feedback_detail.htm", map));
        }
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo
     */
    private void aliPay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. The result map is
        // posted to mHandler as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                PrintUtil.log("alipay", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 微信支付
     *
     * @param payData
     */
    private void wxPay(PayData payData) {
        // Every request field comes from the server's PayData. The outcome is not handled here but
        // in receiver, through the ACTION_PAYMENT_RESULT broadcast.
        IWXAPI api = WXAPIFactory.createWXAPI(mActivity, payData.getAppid());
        PayReq req = new PayReq();
        req.appId = payData.getAppid();
        req.partnerId = payData.getPartnerid();
        req.prepayId = payData.getPrepayid();
        req.packageValue = payData.getPackageStr();
        req.nonceStr = payData.getNoncestr();
        req.timeStamp = payData.getTimestamp();
        req.sign = payData.getSign();
        api.sendReq(req);
    }

    /**
     * Set only when a report is paid with Alipay, so that mHandler opens the report viewer
     * afterwards.
     */
    private boolean isReport = false;

    /**
     * Handles the WeChat pay result, which arrives as the local ACTION_PAYMENT_RESULT broadcast.
     * It acts only when WX_PAY_ENTRY is true. On a report purchase page, a pack closes and a
     * single report opens its viewer. When STR holds VIP or INIT, the user is reloaded and the
     * same INIT/VIP exits as in the Alipay handler follow; an order payment opens the order's
     * details and a recharge returns REFRESH, as after Alipay.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ACTION_PAYMENT_RESULT".equals(intent.getAction())) {
                if (intent.getBooleanExtra("WX_PAY_ENTRY", false)) {
                    String url = mIntent.getStringExtra(URL);
                    // Traced for a single report: the viewer opens and finish is called, but the
                    // checks below still run. STR holds a report id rather than VIP or INIT, and
                    // the title is the buy-report one, so nothing else happens.
                    if (!TextUtils.isEmpty(url) && url.contains("/buy_consult_report/create_order.htm")) {
                        if (isPackReport()) {
                            finish();
                            return;
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("accessToken", UserCache.getUser().getAccessToken());
                        map.put("reportId", mIntent.getStringExtra(STR));
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        startIntent(mActivity, title, HttpUrl.getH5Url("https://api.app.example/consult_report/see.htm", map));
                        finish();
                    }
                    if (!TextUtils.isEmpty(mIntent.getStringExtra(STR)) && (mIntent.getStringExtra(STR).equals(VIP) || mIntent.getStringExtra(STR).equals(INIT))) {
                        MyBo.userUserHome(new NewResultCallBack() {
                            @Override
                            public void onResultSuccess(int retCode, Result result) {
                                if (result.isSuccess()) {
                                    User user = result.getObj(User.class);
                                    user.setIsPerfectInfo(UserCache.getUser().getIsPerfectInfo());
                                    user.setIsTeam(UserCache.getUser().getIsTeam());
                                    UserCache.putUser(user);
                                    if (mIntent.getStringExtra(STR).equals(INIT)) {
                                        ActivityManager.getActivity().finishAll();
                                        MainActivity.startIntent(mActivity);
                                    } else {
                                        mActivity.setResult(REFRESH);
                                        finish();
                                    }
                                } else {
                                    result.printErrorMsg();
                                }
                            }
                        });
                    } else if (title.equals(ORDER_PAYMENT)) {
                        // 商品订单：与支付宝成功后相同，打开订单详情
                        Map<String, String> map = new HashMap<>();
                        map.put("accessToken", UserCache.getUser().getAccessToken());
                        map.put("orderId", orderId);
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        // Uses the orderId field that orderPaymentH5 set when the WeChat payment
                        // started.
                        startIntent(mActivity, ORDER_DETAILS, INVOICE, HttpUrl.getH5Url("https://api.app.example/order/detail.htm", map), orderId);
                        mActivity.setResult(REFRESH);
                        finish();
                    } else if (title.equals(RECHARGE)) {
                        mActivity.setResult(REFRESH);
                        finish();
                    }
                }
            }
        }
    };

    /**
     * 购买报告支付
     *
     * @param url
     * @param params
     */
    private void buyConsultReportPay(final String url, final Map<String, String> params) {
        // A local orderId, separate from the field; this path leaves the field unchanged.
        String orderId = params.get("orderId");
        final String payType = params.get("payType");
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(payType)) {
            return;
        }
        waitDialog.show();
        HomeBo.buy_consult_report_pay(orderId, payType, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int retCode, Result result) {
                waitDialog.dismiss();
                if (result.isSuccess()) {
                    if ("wechat".equalsIgnoreCase(payType)) {
                        wxPay(result.getObj(PayData.class));
                    } else if ("alipay".equalsIgnoreCase(payType)) {
                        isReport = true;
                        // isReport is set just before aliPay, so the flag is already in place when
                        // mHandler reads the result.
                        aliPay(result.getData());
                    } else {
                        // Any other pay type completes on server success alone, with no payment
                        // SDK: a pack closes, and a single report opens its viewer.
                        if (isPackReport()) {
                            finish();
                            return;
                        }
                        Map<String, String> map = new HashMap<>();
                        map.put("accessToken", UserCache.getUser().getAccessToken());
                        map.put("reportId", mIntent.getStringExtra(STR));
                        map.put("h5Version", InitCache.getInit().getH5Version());
                        startIntent(mActivity, title, HttpUrl.getH5Url("https://api.app.example/consult_report/see.htm", map));
                        finish();
                    }

                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    private void call(String tel) {
        // ACTION_DIAL only fills in the dialer, and the user places the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 检查网络是否打开
     *
     * @return 返回
     */
    public boolean isNetworkAvailable() {
        // Walks every network the system reports and returns true at the first CONNECTED one. No
        // manager, or no networks, gives false.
        Context context = mActivity.getApplicationContext();
        // 获取手机所有连接管理对象
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            // 获取网络连接管理的对象
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
