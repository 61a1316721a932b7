/*
 * Draws a pill-shaped outline inset by the stroke width and animates it being traced from the top
 * centre. An ObjectAnimator drives the phase property from 0 to 1, and setPhase gives the main
 * paint a dash whose dash and gap both equal the path length. The drawn part therefore grows with
 * the phase, over a full highlight line underneath. The path is built from the view size, so it
 * has length only after onSizeChanged calls initPaints.
 */
package com.mivivel.business.effects;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import core.app.util.DisplayUtil;

/**
 * 路径描边动画
 */

public class ShapePathAnimView extends View {

    public Path path;
    public Paint linePaint;  // main line paint
    public Paint highlightPaint;  // highlight edge under the main line
    public float viewWidth;
    public float viewHeight;
    public int strokeWidth;
    public float pathLength;  // measured path length

    /**
     * Animation length in milliseconds; startAnimation replaces it from a value given in seconds.
     */
    public int duration = 30000;

    public ObjectAnimator animator;

    public ShapePathAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public ShapePathAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ShapePathAnimView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Dash and gap are both length, and the offset is length minus phase times length, so only the
     * first phase*length of the path is drawn. With length 400 and phase 0.25 the offset is 300,
     * leaving 100 units of dash before a 400 gap; phase 0 shows nothing and phase 1 the whole
     * path.
     */
    public static PathEffect createDashEffect(float length, float phase, float strokeWidth) {
        float interval = length;
        return new DashPathEffect(new float[]{interval, interval}, length - phase * length);
    }

    public void initPaints() {
        //初始化描边动画路径
        buildPath();
        //初始化普通画笔
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#00BFFE"));
        // strokeWidth is set by buildPath above, so that call must come first or both paints get
        // width 0.
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);

        //初始化高亮画笔
        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#cbf2ff"));
        highlightPaint.setStrokeWidth(strokeWidth);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setAntiAlias(true);

        PathMeasure pathMeasure = new PathMeasure(path, false);
        pathLength = pathMeasure.getLength();

        if (animator == null) {
            // Created once and reused across rebuilds; ObjectAnimator reaches the phase property
            // through setPhase.
            animator = ObjectAnimator.ofFloat(this, "phase", 0.0f, 1.0f);
        }
        animator.setDuration(duration);
    }

    //描边动画路径
    public final void buildPath() {
        strokeWidth = DisplayUtil.dp2px(2f);
        path = new Path();
        // Insetting every point by the full stroke width keeps the stroke, which is centred on the
        // path, inside the view.
        float inset = strokeWidth;
        path.moveTo(viewWidth / 2 - inset, inset);
        path.lineTo(viewWidth - viewHeight / 2 - inset, inset);

        RectF rectF = new RectF(viewWidth - viewHeight - inset, inset, viewWidth - inset, viewHeight - inset);
        // Starts at the top (270 degrees) and sweeps 180 clockwise, drawing the right end cap down
        // to the bottom edge.
        path.arcTo(rectF, 270, 180);

        path.lineTo(viewHeight / 2 + inset, viewHeight - inset);

        rectF = new RectF(inset, inset, viewHeight - inset, viewHeight - inset);
        // Left end cap from the bottom (90 degrees) round to the top; the top edge then closes
        // back to the start point.
        path.arcTo(rectF, 90, 180);

        path.lineTo(viewWidth / 2 - inset, inset);
    }

    /**
     * 开始动画
     *
     * @param recordDuration 动画时长（秒）
     */
    public void startAnimation(int recordDuration) {
        if (linePaint == null) {
            initPaints();
        }
        // Seconds to milliseconds, so 15 gives 15000; zero or negative falls back to 30 seconds.
        if (recordDuration <= 0) {
            //默认动画时长30秒
            duration = 30000;
        } else {
            duration = recordDuration * 1000;
        }
        animator.setDuration(duration);
        if (animator != null && animator.isRunning()) {
            // A running trace is cancelled before start, so the new run begins again from phase 0.
            animator.cancel();
        }
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //先绘制高亮底线，再绘制描边线
        canvas.drawPath(path, highlightPaint);
        canvas.drawPath(path, linePaint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Until the first size change, viewWidth and viewHeight are 0, so the path has zero
        // length. This rebuilds the path, paints and length from the new size; the one animator
        // is kept, so startAnimation can still cancel it.
        initPaints();
    }

    public void setPhase(float phase) {
        Log.d("pathview", "setPhase called with:" + phase);
        //根据进度更新虚线偏移，形成描边效果
        linePaint.setPathEffect(createDashEffect(pathLength, phase, 0.0f));
        //重绘界面
        invalidate();
    }
}
