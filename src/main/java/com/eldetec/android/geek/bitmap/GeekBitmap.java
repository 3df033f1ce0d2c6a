/*
 * Loads images for ImageViews. display tags the view with the url, then shows a cached bitmap or
 * queues a background load. load reads the whole source into memory and decodes it at full size.
 * The result is cached by url and posted to the main thread. It is shown only if the view's tag
 * still holds that url, so a recycled view never gets a stale image. A positive corner radius
 * wraps the bitmap in RoundedDrawable.
 */
package com.eldetec.android.geek.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.eldetec.android.geek.GeekApplication;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：网络地址、本地路径或应用资源（drawable://id），后台解码，内存缓存，回到主线程显示
 */
public class GeekBitmap {

    /** 应用资源中的图片："drawable://" + 资源 id */
    private static final String DRAWABLE = "drawable://";

    /**
     * At most three images load at once; the rest wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Results are posted here because views may only be touched on the main thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The limit is in bytes because sizeOf returns each bitmap's byte count. A 1080 x 1920
     * ARGB_8888 image is 8,294,400 bytes, so two such images fit.
     */
    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static void display(ImageView imageView, String url) {
        display(imageView, 0, url);
    }

    /**
     * @param cornerRadius 圆角半径（ImageView 上显示的像素；方形图片用边长的一半得到圆形），0 为直角
     */
    public static void display(final ImageView imageView, final int cornerRadius, final String url) {
        // The tag is set even for an empty url, so an earlier load still pending for this view
        // will not show its image.
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) return;
        // Keyed by url only, so every corner radius shares one bitmap and the rounding happens at
        // draw time.
        Bitmap bitmap = cache.get(url);
        if (bitmap != null) {
            show(imageView, cornerRadius, bitmap);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                // A failed load caches nothing and leaves the view unchanged; the next display
                // call tries again.
                if (bitmap == null) return;
                // Called from a worker thread; LruCache synchronizes its own operations.
                cache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表复用的 ImageView 已换成别的图片时不再显示
                        if (url.equals(imageView.getTag())) show(imageView, cornerRadius, bitmap);
                    }
                });
            }
        });
    }

    private static void show(ImageView imageView, int cornerRadius, Bitmap bitmap) {
        if (cornerRadius > 0) {
            // A new drawable each time, because it holds the ImageView it measures against.
            imageView.setImageDrawable(new RoundedDrawable(imageView, cornerRadius, bitmap));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 圆角图片：画出 ImageView 上看得见的那部分图片，圆角半径按 ImageView 对图片的缩放换算，圆角外透明
     */
    private static class RoundedDrawable extends BitmapDrawable {
        private final ImageView imageView;
        private final float cornerRadius;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        private final Matrix shaderMatrix = new Matrix();
        /**
         * Reset before each inversion; if the image matrix cannot be inverted it stays the
         * identity.
         */
        private final Matrix toDrawable = new Matrix();
        private final RectF bitmapRect;
        private final RectF rect = new RectF();
        private final RectF visible = new RectF();

        RoundedDrawable(ImageView imageView, float cornerRadius, Bitmap bitmap) {
            super(imageView.getResources(), bitmap);
            this.imageView = imageView;
            this.cornerRadius = cornerRadius;
            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }

        @Override
        public void draw(Canvas canvas) {
            rect.set(getBounds());
            // The shader stretches the whole bitmap over the drawable's bounds.
            shaderMatrix.setRectToRect(bitmapRect, rect, Matrix.ScaleToFit.FILL);
            paint.getShader().setLocalMatrix(shaderMatrix);
            // 看得见的部分：ImageView 的内容区换回图片的坐标，与图片相交
            toDrawable.reset();
            // The image matrix maps drawable coordinates to the view's content area; its inverse
            // maps the visible area back.
            imageView.getImageMatrix().invert(toDrawable);
            visible.set(0, 0, imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight(),
                    imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom());
            toDrawable.mapRect(visible);
            // Example: CENTER_CROP of 200 x 100 into 100 x 100 has scale 1 and dx -50, so visible
            // becomes (50,0,150,100) and the corners sit on the edges that can be seen. Zero-size
            // views before layout skip the intersection.
            if (visible.width() > 0 && visible.height() > 0) rect.intersect(visible);
            // Converts the on-screen radius to drawable units. If the image is shown at half size,
            // a radius of 10 becomes 20 here and still looks like 10.
            float radius = toDrawable.mapRadius(cornerRadius);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }

    private static Bitmap load(String url) {
        try {
            InputStream in;
            // The "http" prefix also covers https urls.
            if (url.startsWith("http")) {
                in = new URL(url).openStream();
            } else if (url.startsWith(DRAWABLE)) {
                in = GeekApplication.getContext().getResources().openRawResource(Integer.parseInt(url.substring(DRAWABLE.length())));
            } else {
                in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
            }
            // The whole source is held in memory and decoded at full size, with no downsampling.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            try {
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            } finally {
                // Closed even when a read fails.
                in.close();
            }
            byte[] data = out.toByteArray();
            // Returns null for data that is not an image, which display treats like a failed load.
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException | Resources.NotFoundException e) {
            // Network errors, missing files and unknown resource ids all end here as null.
            return null;
        }
    }
}
