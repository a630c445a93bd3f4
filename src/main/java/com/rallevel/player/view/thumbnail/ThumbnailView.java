/*
 * Stacks a preview image above a white time label, centered, for use while the playback position
 * is being dragged. The view stays GONE until showThumbnailView is called. The host fills it
 * asynchronously through setThumbnailPicture and setTime, and sizes the image through
 * getThumbnailImageView.
 */
package com.rallevel.player.view.thumbnail;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 拖动进度时的缩略图预览：图片和对应的时间
 */
public class ThumbnailView extends LinearLayout {

    private ImageView thumbnailImageView;
    private TextView timeView;

    public ThumbnailView(Context context) {
        super(context);
        init();
    }

    public ThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        thumbnailImageView = new ImageView(getContext());
        // FIT_XY stretches the bitmap to whatever width and height the host gives the image view,
        // ignoring the bitmap's aspect ratio.
        thumbnailImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(thumbnailImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        timeView = new TextView(getContext());
        timeView.setTextColor(Color.WHITE);
        addView(timeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The preview starts hidden and is shown only through showThumbnailView.
        setVisibility(GONE);
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    public void setThumbnailPicture(Bitmap bitmap) {
        // Passing null clears the image; the host does this each time a new source is prepared.
        thumbnailImageView.setImageBitmap(bitmap);
    }

    public ImageView getThumbnailImageView() {
        // Exposed so the caller can set the image's layout params directly; this class never sizes
        // the image beyond wrap-content.
        return thumbnailImageView;
    }

    public void showThumbnailView() {
        setVisibility(VISIBLE);
    }

    public void hideThumbnailView() {
        setVisibility(GONE);
    }
}
