/*
 * Image view whose drawing is clipped to a rounded rectangle covering the whole view. The radius
 * is 4dp unless setCornerRadius supplies a value in pixels.
 */
package com.rallevel.library.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆角图片：内容裁成圆角矩形（头像、封面共用）
 */
public class MultiTypeImageView extends AppCompatImageView {

    /**
     * The path and rectangle are reused on every draw instead of being allocated per frame.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float cornerRadius;

    public MultiTypeImageView(Context context) {
        this(context, null);
    }

    public MultiTypeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiTypeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        cornerRadius = 4 * context.getResources().getDisplayMetrics().density;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A zero radius or a view with no size skips clipping.
        if (cornerRadius > 0 && getWidth() > 0 && getHeight() > 0) {
            // The clip uses the full view bounds, padding included.
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.reset();
            clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
            // save and restore keep the clip from affecting anything drawn after the image.
            canvas.save();
            canvas.clipPath(clipPath);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
