/*
 * Draws a gray full-circle track and a red round-capped arc that starts at the top. The arc's size
 * is value / maxValue, clamped to 0..1 at draw time. The setters store and invalidate, and
 * setValueAnimated drives setValue from an animator, so each animation frame is an ordinary
 * redraw.
 */
package com.rallevel.knowledge.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 考试结果的得分圆环：value / maxValue 画成圆弧，setValueAnimated 以动画过渡到新分数
 */
public class ScoreProgressView extends View {
    private float maxValue = 100f;
    private float value = 0f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private ValueAnimator animator;

    public ScoreProgressView(Context context) {
        // Delegates so that both constructors share the paint setup, which gives both paints the
        // same 8dp stroke.
        this(context, null);
    }

    public ScoreProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = getResources().getDisplayMetrics().density * 8;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#EEEEEE"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#E53935"));
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public float getMaxValue() {
        return maxValue;
    }

    public void setValue(float value) {
        this.value = value;
        invalidate();
    }

    public float getValue() {
        return value;
    }

    public void setValueAnimated(float target, long duration) {
        if (animator != null) {
            // Cancels the running animator first so two animators never compete over value. The
            // new one starts from the value shown now, so changing the target mid-animation
            // continues from where the arc is.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(value, target);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> setValue((Float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke so the stroke stays inside the padded area.
        float half = trackPaint.getStrokeWidth() / 2;
        arcRect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(arcRect, 0, 360, false, trackPaint);
        // For example, 75 of 100 gives 0.75, a 270 degree sweep, and 120 of 100 is capped at 360.
        // A negative value, or a maxValue of 0 or less, gives a sweep of 0.
        float ratio = maxValue > 0 ? Math.min(1f, Math.max(0f, value / maxValue)) : 0f;
        canvas.drawArc(arcRect, -90, 360 * ratio, false, arcPaint);
    }
}
