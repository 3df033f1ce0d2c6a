package com.eldetec.android.geek.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler handler = new Handler(Looper.getMainLooper());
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
     * @param size 解码的目标边长（像素），0 为原图
     */
    public static void display(final ImageView imageView, final int size, final String url) {
        imageView.setTag(url);
        if (TextUtils.isEmpty(url)) return;
        final String key = size + ":" + url;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, size);
                if (bitmap == null) return;
                cache.put(key, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 列表复用的 ImageView 已换成别的图片时不再显示
                        if (url.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url, int size) {
        try {
            InputStream in;
            if (url.startsWith("http")) {
                in = new URL(url).openStream();
            } else if (url.startsWith(DRAWABLE)) {
                in = GeekApplication.getContext().getResources().openRawResource(Integer.parseInt(url.substring(DRAWABLE.length())));
            } else {
                in = new FileInputStream(url.startsWith("file://") ? url.substring(7) : url);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            in.close();
            byte[] data = out.toByteArray();
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (size > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);
                int sample = 1;
                while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) sample *= 2;
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException | Resources.NotFoundException e) {
            return null;
        }
    }
}
