/*
 * Shows a tool's detail page in a WebView, first under the title and intro from the launching
 * Intent, then under the titles from a pay-info request for the same id. A screenshot can be
 * started by the button or by a page link ending in native=screenshot. It stacks a capture of the
 * WebView above qrCodeBmp, fills the strip beside that bitmap, and writes a PNG to external
 * storage. The screenshot and the report button both need storage permission first, and a grant
 * comes back through EasyPermissions. The report button opens the report page when the fetched
 * record is paid, shows a pay dialog when it is not, and fetches again while no record has
 * arrived.
 */
package com.alritia.control.main;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eldetec.android.geek.http.Result;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.utils.TimeUtil;
import com.eldetec.android.geek.view.FindViewById;
import com.socks.library.KLog;
import com.alritia.R;
import com.alritia.bo.HomeBo;
import com.alritia.bo.NewResultCallBack;
import com.alritia.cache.InitCache;
import com.alritia.cache.Storage;
import com.alritia.cache.UserCache;
import com.alritia.control.BaseActivity;
import com.alritia.control.WebActivity;
import com.alritia.dialog.CheckReportDialog;
import com.alritia.dialog.GuideDialog;
import com.alritia.entity.ConsultReportPayBean;
import com.alritia.utils.HttpUrl;
import com.alritia.utils.ViewUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Util工具详情 WebView 页面
 */
public class UtilDetailActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request codes given to EasyPermissions; onPermissionsGranted compares against them to tell
     * which action asked, and resumes only the screenshot one.
     */
    public static final int REQUEST_PERMISSION_STORAGE_SCREENSHOT = 100;
    public static final int REQUEST_PERMISSION_STORAGE_REPORT = 101;

    /**
     * Extra keys shared by both startActivity overloads and init; the id extra uses its own
     * literal key instead.
     */
    private static final String INTRO = "intro";
    private static final String TITLE = "title";
    private static final String URL = "url";

    @FindViewById(id = R.id.back)
    private ImageButton mBack;
    @FindViewById(id = R.id.web)
    private WebView webView;
    @FindViewById(id = R.id.title)
    private TextView mTitle;
    @FindViewById(id = R.id.intro)
    private TextView mIntro;
    @FindViewById(id = R.id.screenshot)
    private Button mScreenshot;
    @FindViewById(id = R.id.screenshot_layout)
    private RelativeLayout mScreenshotLayout;
    @FindViewById(id = R.id.root_view)
    private LinearLayout mRootView;
    @FindViewById(id = R.id.check_report)
    private View checkReport;

    /**
     * Decoded once in init and drawn under every screenshot; its height is what the composed
     * bitmap adds below the capture.
     */
    private Bitmap qrCodeBmp;
    /**
     * Fill colour for the strip left of qrCodeBmp in a screenshot, set in init.
     */
    private Paint paint;
    /**
     * Read from the Intent in init and sent with every pay-info request.
     */
    private String id;
    /**
     * Stays null until getInfo gets an object back; the report button reads it to choose between
     * opening the report, showing the pay dialog, or fetching again.
     */
    private ConsultReportPayBean mReportPayBean;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.screenshot://截图
                    screenshot();
                    break;
                case R.id.check_report:
                    // 动态注册 存储卡权限
                    if (!EasyPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // The request ends this click; a grant for this code is not resumed in
                        // onPermissionsGranted, so the user taps again after granting.
                        EasyPermissions.requestPermissions(mActivity, "查看报告功能需要使用存储权限，您是否同意？", REQUEST_PERMISSION_STORAGE_REPORT, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                        break;
                    }

                    if (mReportPayBean != null) {
                        // Only an isPay of y, in any letter case, counts as paid; any other value
                        // shows CheckReportDialog with the record.
                        if ("y".equalsIgnoreCase(mReportPayBean.getIsPay())) {
                            // The report URL carries the user's access token, the record's report
                            // id and the H5 version from the init cache, joined by
                            // HttpUrl.getH5Url.
                            Map<String, String> map = new HashMap<>();
                            map.put("accessToken", UserCache.getUser().getAccessToken());
                            map.put("reportId", mReportPayBean.getSingleReportId());
                            map.put("h5Version", InitCache.getInit().getH5Version());
                            WebActivity.startIntent(mActivity, mReportPayBean.getSecondTitle(), HttpUrl.getH5Url("https://api.appservice.example/consult_report/see.htm", map), mReportPayBean.getSingleReportId());
                        } else {
                            new CheckReportDialog(mActivity, mReportPayBean).show();
                        }
                    } else {
                        // No record yet, because the first fetch is pending or failed, so this tap
                        // only fetches again; a later tap can then act on the result.
                        getInfo();
                    }

                    break;
                case R.id.back://后退
                    finish();
                    break;
            }
        }
    };

    /**
     * Same body as the Context overload below; both fill the four extras that init reads.
     */
    public static void startActivity(Activity context, String intro, String title, String url, String id) {
        Intent intent = new Intent(context, UtilDetailActivity.class);
        intent.putExtra(INTRO, intro);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, String intro, String title, String url, String id) {
        Intent intent = new Intent(context, UtilDetailActivity.class);
        intent.putExtra(INTRO, intro);
        intent.putExtra(TITLE, title);
        intent.putExtra(URL, url);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView creates the WebView, so the WebView draws its whole
        // document rather than only the visible part, which the screenshot capture depends on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        setContentView(R.layout.activity_util_detail);

        // Order matters: init reads the id that getInfo sends, and sets the Intent texts that a
        // successful getInfo later overwrites.
        init();
        guide();
        getInfo();
    }

    private void init() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        mBack.setOnClickListener(clickListener);
        checkReport.setOnClickListener(clickListener);
        mIntro.setText(intent.getStringExtra(INTRO));
        mTitle.setText(intent.getStringExtra(TITLE));

        webView.getSettings().setJavaScriptEnabled(true);//支持JS
        webView.getSettings().setSupportZoom(false);// 缩放
        webView.getSettings().setBuiltInZoomControls(false);// 缩放
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//单列布局
        webView.getSettings().setDefaultFontSize(18);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
            WebSettings webSettings = webView.getSettings();
            // 0 is WebSettings.MIXED_CONTENT_ALWAYS_ALLOW, so an HTTPS page may load HTTP
            // resources.
            webSettings.setMixedContentMode(0);
        }

        // Back first steps through the WebView history; returning false when there is none lets
        // the Activity handle back and close.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL ending in native=screenshot takes a screenshot and stops navigation; for
                // example ...?native=screenshot matches, but ...?native=screenshot&a=1 does not.
                if (!TextUtils.isEmpty(url) && url.endsWith("native=screenshot")) {
                    screenshot();
                    return true;
                }
                KLog.d(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request-based callback passes its URL to the String version, so both
                // callbacks apply the same screenshot rule.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }
        });

        webView.loadUrl(intent.getStringExtra(URL));

        mScreenshot.setOnClickListener(clickListener);

        qrCodeBmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.qr_code_util);

        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.defaultCatalog));
    }

    /***
     * 截图
     */
    private void screenshot() {
        // 动态注册 存储卡权限
        if (!EasyPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(mActivity, "ROSE需要使用存储权限保存图片，您是否同意？", REQUEST_PERMISSION_STORAGE_SCREENSHOT, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
            return;
        }
        mRootView.setDrawingCacheEnabled(true);
        mRootView.buildDrawingCache();

        // The capture sets the output width, and its height plus qrCodeBmp's height gives the
        // canvas height.
        Bitmap webViewBmp = ViewUtil.captureWebView(webView);

        // For example, a 1080×5000 capture and a 300×300 qrCodeBmp give a 1080×5300 canvas.
        Bitmap bitmap = Bitmap.createBitmap(webViewBmp.getWidth(), webViewBmp.getHeight() + qrCodeBmp.getHeight(), webViewBmp.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(webViewBmp, new Matrix(), null);
        // qrCodeBmp is right-aligned under the capture, at x = 1080 − 300 = 780, y = 5000 in that
        // example.
        canvas.drawBitmap(qrCodeBmp, (webViewBmp.getWidth() - qrCodeBmp.getWidth()), webViewBmp.getHeight(), null);
        // Fills the rest of the bottom band, x 0 to 780 and y 5000 to 5300 in the example, with
        // the paint colour, so the band is covered across its full width.
        canvas.drawRect(0, webViewBmp.getHeight(), webViewBmp.getWidth() - qrCodeBmp.getWidth(), webViewBmp.getHeight() + qrCodeBmp.getHeight(), paint);

        saveBitmap(bitmap);
    }

    /***
     * 保存图片
     */
    private void saveBitmap(Bitmap bitmap) {
        String downLoadPath, filePath;
        String imgName;
        BufferedOutputStream bos = null;
        // A file is written only while external storage is mounted; otherwise the user only gets a
        // toast.
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            downLoadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Cut";
            File file = new File(downLoadPath);
            if (!file.exists()) {
                file.mkdir();
            }
            // The name is rose_ plus the time as yyyyMMdd_HHmmss, so two shots within the same
            // second share a name and the second one overwrites the first.
            imgName = "rose_" + TimeUtil.parseString("yyyyMMdd_HHmmss", new Date()) + ".png";
            filePath = downLoadPath + "/" + imgName;

            File fileImg = new File(filePath);

            try {
                // mkdirs also creates missing parent folders, which the single-level mkdir above
                // does not.
                String subPath = filePath.substring(0, filePath.lastIndexOf(File.separator));
                File file2 = new File(subPath);
                if (!file2.exists()) {
                    file2.mkdirs();
                }
                fileImg.createNewFile();
                bos = new BufferedOutputStream(new FileOutputStream(fileImg));
                // PNG is lossless, so the quality value of 100 has no effect here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);

                PrintUtil.toastMakeText("截图成功");

                // The media scan registers the new file so gallery apps can list it.
                MediaScannerConnection.scanFile(this, new String[] { filePath }, null, null);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                PrintUtil.toastMakeText("截图失败");
            } catch (IOException e1) {
                e1.printStackTrace();
                PrintUtil.toastMakeText("截图失败");
            } finally {
                // Closed in finally so the stream is released after both success and failure.
                if (bos != null) {
                    try {
                        bos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Toast.makeText(this, "SD卡不存在，请检查是否存在", Toast.LENGTH_SHORT).show();
        }
    }

    private void guide() {
        // The flag is stored before the dialog shows, so the guide appears only once even if the
        // page closes early.
        if (!Storage.getBooleanValue(mActivity, "guideUtilDetail")) {
            Storage.setBooleanValue(mActivity, "guideUtilDetail", true);
            new GuideDialog(mActivity, 3).show();
        }
    }

    private void getInfo() {
        // Asynchronous; a failed response only logs its error and leaves mReportPayBean as it was.
        HomeBo.consult_report_album_pay_info(id, new NewResultCallBack() {
            @Override
            public void onResultSuccess(int tag, Result result) {
                if (result.isSuccess()) {
                    mReportPayBean = result.getObj(ConsultReportPayBean.class);
                    if (mReportPayBean != null) {
                        mTitle.setText(mReportPayBean.getSecondTitle());
                        mIntro.setText(mReportPayBean.getFirstTitle());
                        // The report button is shown only when the record has a non-empty report
                        // id.
                        checkReport.setVisibility(TextUtils.isEmpty(mReportPayBean.getSingleReportId()) ? View.GONE : View.VISIBLE);
                    }
                } else {
                    result.printErrorMsg();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Passes the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only the screenshot request is resumed; a grant for the report request waits for another
        // tap.
        if (REQUEST_PERMISSION_STORAGE_SCREENSHOT == requestCode)
            screenshot();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Runs for a denial of either request code.
        PrintUtil.toastMakeText("权限请求失败，请前往系统设置开启权限");
    }
}
