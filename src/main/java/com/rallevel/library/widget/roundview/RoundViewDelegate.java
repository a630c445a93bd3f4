/*
 * Builds one GradientDrawable from fill color, corner radius and stroke, read from rv_* attributes
 * and then changed by setters, and sets it as the owning view's background. Each setter and each
 * call from the owning view rebuilds and re-sets it.
 */
package com.rallevel.library.widget.roundview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.rallevel.library.R;

/**
 * 圆角背景：背景色、圆角与描边，来自 rv_* 属性或 setter（像素）
 */
public class RoundViewDelegate {

    private final View view;
    /**
     * One drawable reused for every update rather than created per call.
     */
    private final GradientDrawable background = new GradientDrawable();

    private int backgroundColor;
    private int cornerRadius;
    private int strokeWidth;
    private int strokeColor;
    private boolean radiusHalfHeight;

    public RoundViewDelegate(View view, Context context, AttributeSet attrs) {
        this.view = view;
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundView);
        // Unset colors default to transparent and unset sizes to 0, so a bare view gets an empty
        // background with no stroke.
        backgroundColor = ta.getColor(R.styleable.RoundView_rv_backgroundColor, 0x00000000);
        cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundView_rv_cornerRadius, 0);
        strokeWidth = ta.getDimensionPixelSize(R.styleable.RoundView_rv_strokeWidth, 0);
        strokeColor = ta.getColor(R.styleable.RoundView_rv_strokeColor, 0x00000000);
        radiusHalfHeight = ta.getBoolean(R.styleable.RoundView_rv_isRadiusHalfHeight, false);
        // Recycled once the values are copied into fields.
        ta.recycle();
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        setBgSelector();
    }

    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        setBgSelector();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        setBgSelector();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        setBgSelector();
    }

    /**
     * Called by the view on every layout too, so a half-height radius follows the size.
     */
    void setBgSelector() {
        background.setColor(backgroundColor);
        // Half the current height gives pill ends, e.g. 48 px tall gives 24 px; this overrides
        // cornerRadius.
        float radius = radiusHalfHeight ? view.getHeight() / 2f : cornerRadius;
        background.setCornerRadius(radius);
        background.setStroke(strokeWidth, strokeColor);
        view.setBackground(background);
    }
}
