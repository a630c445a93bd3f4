/*
 * Overlay that stacks a black background, a center-cropped cover image filling the view and a 56dp
 * play button centered on top; tapping the button forwards to the registered play listener, if one
 * is set. Callers put the picture in through the exposed ImageView and toggle the button or the
 * whole view as playback state changes.
 */
package com.rallevel.player.view.cover;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 封面：封面图和中间的播放按钮，点击播放按钮开始播放
 */
public class CoverView extends FrameLayout {

    /**
     * Handed out by getCoverImageView so callers set the picture; this view never loads one
     * itself.
     */
    private ImageView coverImageView;
    private ImageView playView;
    private OnPlayClickListener onPlayClickListener = null;

    public CoverView(Context context) {
        super(context);
        init();
    }

    public CoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        coverImageView = new ImageView(getContext());
        coverImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        playView = new ImageView(getContext());
        playView.setImageResource(android.R.drawable.ic_media_play);
        // 56dp converted to pixels, so at density 3.0 the button is 168 px square.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(playView, new LayoutParams(size, size, Gravity.CENTER));
        playView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is null until setOnPlayClickListener is called, so taps before then
                // do nothing.
                if (onPlayClickListener != null) {
                    onPlayClickListener.onPlayClick();
                }
            }
        });
        // 封面下面的手势、控制栏不响应点击
        setClickable(true);
    }

    public void setCoverViewVisible(int visibility) {
        setVisibility(visibility);
    }

    /**
     * 播放按钮是否显示（直播暂停时只显示封面）
     */
    public void setPlayButtonVisible(boolean visible) {
        // Hides only the button; the cover stays up and keeps taking clicks.
        playView.setVisibility(visible ? VISIBLE : GONE);
    }

    public ImageView getCoverImageView() {
        return coverImageView;
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        this.onPlayClickListener = listener;
    }

    public interface OnPlayClickListener {
        void onPlayClick();
    }
}
