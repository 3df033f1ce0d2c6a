/*
 * Loads images into an ImageView through GeekBitmap, with a fixed drawable URI when the URL is
 * empty. Also captures WebView content as bitmaps and walks a Context chain to find its Activity.
 * Every method is static and keeps no state.
 */
package com.alritia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ImageView;

import com.eldetec.android.geek.GeekActivity;
import com.eldetec.android.geek.bitmap.GeekBitmap;

public class ViewUtil {


    /**
     * 通过网络地址加载图片，地址为空时显示默认图片
     */
    public static void setImageData(ImageView imageView, int error, String url) {
        GeekBitmap.display(imageView, error, TextUtils.isEmpty(url) ? "drawable://2131165344" : url);
    }

    public static void setImageData(ImageView imageView, String url) {
        GeekBitmap.display(imageView, TextUtils.isEmpty(url) ? "drawable://2131165344" : url);
    }

    /**
     * 截取webview可视区域的截图
     */
    public static Bitmap captureWebViewVisibleSize(WebView webView) {
        // Returns the view's existing drawing cache, which covers only the visible area; the
        // caller must have enabled caching on the WebView beforehand.
        return webView.getDrawingCache();
    }


    /**
     * 根据WebView.capturePicture()截取webview快照
     */
    public static Bitmap captureWebView(WebView webView) {
        // capturePicture records the whole content, so the ARGB_8888 bitmap is sized to the
        // picture rather than to the view, and drawing the picture onto its canvas fills it.
        Picture snapShot = webView.capturePicture();
        Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        snapShot.draw(canvas);
        return bmp;
    }

    /**
     * 截取X5WebView整页快照
     */
    public static Bitmap captureX5WebViewUnsharp(Context context, com.tencent.smtt.sdk.WebView webView) {
        if (webView == null) {
            return null;
        }
        if (context == null) {
            // A null context argument is replaced by the WebView's own context.
            context = webView.getContext();
        }
        // RGB_565 takes two bytes per pixel instead of four, halving memory for a long page but
        // dropping alpha; the bitmap is sized to the page content, not the visible area.
        Bitmap saveBitmap = Bitmap.createBitmap(webView.getContentWidth(), webView.getContentHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(saveBitmap);
        webView.getX5WebViewExtension().snapshotWholePage(canvas, false, false);
        return saveBitmap;
    }

    /**
     * Try to return the absolute Activity from a given context.
     *
     * @return the containing Activity that corresponds to the current Context. If no Activity matches, returns null.
     */
    public static GeekActivity scanForActivity(Context context) {
        // Unwraps ContextWrapper layers recursively through getBaseContext until an Activity is
        // reached, then casts it to GeekActivity; a chain that ends in neither returns null.
        if (context == null)
            return null;
        else if (context instanceof Activity)
            return (GeekActivity) context;
        else if (context instanceof ContextWrapper)
            return scanForActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }
}
