/*
 * Rating bar that draws five stars and holds a mark from 0 to 5, optionally rounded up to whole
 * stars. Star size follows the view's inner height, with a gap of a quarter of that size. Each
 * star is drawn as an empty shape, then partly filled by clipping to its share of the mark. When
 * marking is enabled, touches turn the x position into a mark through setStarMark, so user input
 * is also clamped and rounded.
 */
package com.rallevel.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 评分星星条：共 5 颗星，可点击/滑动打分，integerMark 为 true 时只取整颗星
 */
public class StarBar extends View {

    private static final int STAR_COUNT = 5;

    private float starMark = 0f;
    private boolean integerMark = false;
    private boolean canMark = true;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StarBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        fillPaint.setColor(Color.parseColor("#FFB400"));
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
    }

    public float getStarMark() {
        return starMark;
    }

    public void setStarMark(float mark) {
        if (mark < 0) mark = 0;
        if (mark > STAR_COUNT) mark = STAR_COUNT;
        // Clamping comes before rounding, so 2.3 becomes 3 with integerMark, and anything above 5
        // stays 5.
        starMark = integerMark ? (float) Math.ceil(mark) : mark;
        invalidate();
    }

    public void setStarMark(int mark) {
        setStarMark((float) mark);
    }

    public boolean getIntegerMark() {
        return integerMark;
    }

    public void setIntegerMark(boolean integerMark) {
        this.integerMark = integerMark;
        // Re-applies the current mark, so switching to whole stars rounds it up at once; switching
        // back does not restore the earlier fraction.
        setStarMark(starMark);
    }

    public boolean getCanMark() {
        return canMark;
    }

    public void setCanMark(boolean canMark) {
        this.canMark = canMark;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defHeight = (int) (getResources().getDisplayMetrics().density * 16);
        int height = resolveSize(defHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int starSize = height - getPaddingTop() - getPaddingBottom();
        // The width fits five stars and four quarter-size gaps; a 40px star needs 200 + 40 = 240px
        // plus padding.
        int width = resolveSize(starSize * STAR_COUNT + starSize / 4 * (STAR_COUNT - 1) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    private float starSize() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float starGap() {
        return starSize() / 4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = starSize();
        // Nothing is drawn until layout gives a positive inner height.
        if (size <= 0) return;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (size + starGap());
            buildStar(left, getPaddingTop(), size);
            canvas.drawPath(starPath, emptyPaint);
            // Star i's fill share is the mark minus i, clamped to 0..1; a mark of 2.5 fills stars
            // 0 and 1, half of star 2, and none after.
            float fill = Math.min(1f, Math.max(0f, starMark - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, getPaddingTop(), left + size * fill, getPaddingTop() + size);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2, cy = top + size / 2;
        float outer = size / 2, inner = outer * 0.4f;
        // Ten vertices alternate between the outer and inner radius every 36 degrees, starting at
        // the top (-90 degrees), which gives five points with the inner corners at 0.4 of the
        // outer radius.
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = (float) (cx + r * Math.cos(angle));
            float y = (float) (cy + r * Math.sin(angle));
            if (k == 0) starPath.moveTo(x, y);
            else starPath.lineTo(x, y);
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With marking off, touches get the default View handling.
        if (!canMark) return super.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float size = starSize();
                if (size <= 0) return true;
                float x = event.getX() - getPaddingLeft();
                // Each star plus its gap is one mark unit: with size 40 and gap 10, x = 125 gives
                // 2.5. Positions past the last star clamp to 5 in setStarMark.
                float mark = x / (size + starGap());
                // 至少一颗星
                setStarMark(Math.max(1f, mark));
                // Consuming DOWN is what keeps the following MOVE and UP events coming to this
                // view.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
