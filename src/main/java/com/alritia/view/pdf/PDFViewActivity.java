/*
 * Shows a local PDF file as a vertical list of page images. actionStart puts the path and title
 * into the intent. onCreate sets up the title bar and stops on systems before API 21. Otherwise
 * openPdf opens a read-only descriptor and a PdfRenderer over it. PageAdapter draws each page when
 * its row is bound. The descriptor and renderer are shared fields, released together by closePdf,
 * which runs on a failed open and again in onDestroy.
 */
package com.alritia.view.pdf;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritia.R;
import com.alritia.control.BaseActivity;
import com.eldetec.android.geek.utils.PrintUtil;
import com.eldetec.android.geek.view.FindViewById;

import java.io.File;
import java.io.IOException;

/**
 * 显示已下载到本地的 PDF 文件：每页用 PdfRenderer 画成图片，竖向排在列表里。
 * PdfRenderer 需要 Android 5.0（API 21），更低的系统提示后关闭界面。
 */
public class PDFViewActivity extends BaseActivity {

    /**
     * Intent extra keys, written by actionStart and read back in onCreate.
     */
    private static final String PATH = "path";
    private static final String TITLE = "title";

    //返回图片按钮
    @FindViewById(id = R.id.back)
    private ImageButton backIBtn;
    //标题文本
    @FindViewById(id = R.id.title)
    private TextView titleTV;
    //页面列表
    @FindViewById(id = R.id.pdf_list)
    private ListView pdfLV;

    /**
     * Opened before pdfRenderer, which reads from it, so closePdf closes it after the renderer.
     */
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;

    /**
     * @param path  本地 PDF 文件的路径
     * @param title 标题栏显示的标题
     */
    public static void actionStart(Context context, String path, String title) {
        // Any Context works here, but a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, which
        // this intent does not set.
        Intent intent = new Intent(context, PDFViewActivity.class);
        intent.putExtra(PATH, path);
        intent.putExtra(TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);
        backIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTV.setText(getIntent().getStringExtra(TITLE));
        // finish() does not stop onCreate, so the return is what keeps openPdf, and PdfRenderer,
        // from running on older systems.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            PrintUtil.toastMakeText(mActivity, "当前系统版本无法打开文件");
            finish();
            return;
        }
        openPdf(getIntent().getStringExtra(PATH));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openPdf(String path) {
        try {
            // A missing PATH extra makes new File(null) throw NullPointerException, which the
            // RuntimeException branch catches like any other open failure.
            fileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
            // If this constructor throws, fileDescriptor is already open, and closePdf in the
            // catch releases it.
            pdfRenderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException e) {
            // 文件不存在、不是 PDF 或已加密
            closePdf();
            PrintUtil.toastMakeText(mActivity, "文件打开失败");
            finish();
            return;
        }
        // The adapter is set only after the renderer exists, so getCount normally sees a live
        // renderer.
        pdfLV.setAdapter(new PageAdapter());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs after a failed open or the early finish on old systems; the fields are already
        // null then, so nothing is closed twice.
        closePdf();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void closePdf() {
        // Nulling each field after closing makes repeated calls harmless.
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException ignored) {
            }
            fileDescriptor = null;
        }
    }

    /**
     * 每项一页：按列表宽度等比画出该页，白底
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero once closePdf has nulled the renderer, so a late layout pass draws no rows.
            return pdfRenderer == null ? 0 : pdfRenderer.getPageCount();
        }

        @Override
        public Object getItem(int position) {
            // Items are just page indexes; renderPage uses the position directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView pageIV;
            // Rows are recycled; only a new ImageView needs its layout setup.
            if (convertView == null) {
                pageIV = new ImageView(mActivity);
                pageIV.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // With WRAP_CONTENT height, adjustViewBounds makes each row as tall as the page's
                // aspect ratio needs.
                pageIV.setAdjustViewBounds(true);
                pageIV.setScaleType(ImageView.ScaleType.FIT_CENTER);
            } else {
                pageIV = (ImageView) convertView;
            }
            // Each bind renders the page again on the UI thread; no page bitmap is cached between
            // binds.
            pageIV.setImageBitmap(renderPage(position, parent.getWidth()));
            return pageIV;
        }

        private Bitmap renderPage(int index, int width) {
            // Before the list is laid out its width can be 0, so the screen width is used instead.
            if (width <= 0) {
                width = getResources().getDisplayMetrics().widthPixels;
            }
            // PdfRenderer allows only one open page at a time, so the finally below must close it
            // before the next row renders.
            PdfRenderer.Page page = pdfRenderer.openPage(index);
            try {
                // Height keeps the page aspect. With width 1080 and a 595 x 842 page: 1080 * 842 /
                // 595 = 1528. The long avoids int overflow, and both max(1, …) guard zero sizes.
                int height = Math.max(1, (int) ((long) width * page.getHeight() / Math.max(1, page.getWidth())));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // PdfRenderer 只画内容，背景是透明的
                bitmap.eraseColor(Color.WHITE);
                // With no clip and no transform, the whole page is scaled to fill the bitmap.
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            } finally {
                page.close();
            }
        }
    }
}
