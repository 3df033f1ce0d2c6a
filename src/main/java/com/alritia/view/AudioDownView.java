/*
 * Draws a set of stroked circles that slide right, move toward the top edge and shrink to nothing
 * over one second. setPoints copies the given points and starts a ValueAnimator that runs progress
 * from 0 to totalTime. Each animator update stores progress and posts an invalidate. onDraw then
 * places and sizes every circle from progress, and onSizeChanged supplies the horizontal travel
 * distance in width.
 */
package com.alritia.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.eldetec.android.geek.utils.Window;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 圆点平移并逐渐缩小的动画
 */
public class AudioDownView extends View {
    /**
     * 绘制圆的笔
     */
    private Paint paint;
    /**
     * 执行的时间总长度(也为属性total值)
     */
    private int totalTime = 1000;
    /**
     * 过渡的动画类
     */
    private ValueAnimator va;
    /**
     * 改变的进度
     */
    private float progress = 0;
    /**
     * 位移的距离
     */
    private int width;
    /**
     * 遮罩效果的对象
     */
    private PorterDuffXfermode porterCLEAR;
    private PorterDuffXfermode porterSRC;
    /**
     * 绘制所使用的点的集合
     */
    private List<PointF> points = new ArrayList<>();

    public AudioDownView(Context context) {
        super(context);
        init();
    }

    public AudioDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public AudioDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#f7574d"));
        paint.setStyle(Paint.Style.STROKE);

        va = new ValueAnimator();
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        // The values run from 0 to totalTime and the duration is totalTime ms, so progress is in
        // the same units as totalTime and progress / totalTime is the elapsed fraction. These are
        // read once here, so changing totalTime later would not change the animator.
        va.setFloatValues(0, totalTime);
        va.setDuration(totalTime);

        porterCLEAR = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        porterSRC = new PorterDuffXfermode(PorterDuff.Mode.SRC);
        // A layer of its own, so that the clear wipes only this view and not the list below it.
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Travel distance is the view width minus Window.toPx(25). Until the first size change
        // width stays 0, and the circles then shrink in place without moving right.
        width = getWidth() - Window.toPx(25);
    }

    public AudioDownView setPoints(List<PointF> points) {
        // Null or empty input keeps the old points and does not start the animation.
        if (points == null || points.isEmpty()) return this;
        this.points.clear();
        this.points.addAll(points);
        // Each non-empty call starts the animator, so progress begins again from 0.
        if (va != null)
            va.start();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The last frame's circles are wiped first (the view draws into a layer of its own).
        paint.setXfermode(porterCLEAR);
        canvas.drawPaint(paint);
        // 直接替换
        paint.setXfermode(porterSRC);
        // All circles share one stroke width and radius, because both depend only on progress.
        for (PointF point : this.points) {
            // 设置线宽
            paint.setStrokeWidth(Window.toPx(8 * (totalTime - progress) / totalTime));
            canvas.drawCircle(
                    point.x + (progress * width / totalTime),
                    point.y * (totalTime - progress) / totalTime,
                    Window.toPx(15 * (totalTime - progress) / totalTime) / 2,
                    paint);
        }
    }

}
