/*
 * Transparent touch layer that passes its events to a GestureDetector and turns them into listener
 * callbacks. Taps go straight through, while a drag is classified once, on its first scroll event,
 * as horizontal or as vertical on the left or right half, and then reports its start and current
 * positions for that kind until the finger lifts. On up or cancel, onGestureEnd fires only if a
 * drag was classified. A screen lock blocks double taps and drags but not single taps, and a hide
 * of type End stops show from making the view visible again until reset.
 */
package com.rallevel.player.view.gesture;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rallevel.player.theme.ITheme;
import com.rallevel.player.view.interfaces.ViewAction;
import com.rallevel.player.widget.AliyunVodPlayerView;

/**
 * 手势层：左右滑动调进度，左边上下滑动调亮度，右边上下滑动调音量，单击显示/隐藏控制栏，双击播放/暂停
 */
public class GestureView extends View implements ViewAction, ITheme {

    private GestureListener gestureListener;
    private GestureDetector gestureDetector;
    private HideType hideType = null;
    private boolean screenLocked = false;

    /** 本次手势的方向：0 未定，1 水平，2 左边竖直，3 右边竖直 */
    private int scrollType = 0;
    /**
     * Position of the down event; every reported distance is measured from here, not from the
     * previous scroll event.
     */
    private float startX;
    private float startY;

    public GestureView(Context context) {
        super(context);
        init();
    }

    public GestureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Each new touch clears the direction so it is chosen again for this gesture.
                scrollType = 0;
                startX = e.getX();
                startY = e.getY();
                // The detector only delivers later scroll and tap events when onDown returns true.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onSingleTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (gestureListener != null && !screenLocked) {
                    gestureListener.onDoubleTap();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returning here leaves scrollType at 0, so a locked drag is never followed by
                // onGestureEnd.
                if (screenLocked || gestureListener == null) {
                    return false;
                }
                float dx = e2.getX() - startX;
                float dy = e2.getY() - startY;
                if (scrollType == 0) {
                    // Ties count as horizontal. With dx 30 and dy -40 the drag is vertical, and a
                    // start x of 100 on a 400-wide view makes it left (2).
                    if (Math.abs(dx) >= Math.abs(dy)) {
                        scrollType = 1;
                    } else {
                        // The side comes from where the finger went down, not where it is now.
                        scrollType = startX < getWidth() / 2f ? 2 : 3;
                    }
                }
                if (scrollType == 1) {
                    gestureListener.onHorizontalDistance(startX, e2.getX());
                } else if (scrollType == 2) {
                    gestureListener.onLeftVerticalDistance(startY, e2.getY());
                } else {
                    gestureListener.onRightVerticalDistance(startY, e2.getY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so its last scroll callback has happened before the end check
        // below.
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Plain taps never set scrollType, so they end without an onGestureEnd call.
            if (scrollType != 0 && gestureListener != null) {
                gestureListener.onGestureEnd();
            }
            scrollType = 0;
        }
        // Falls back to the default View handling when the detector did not consume the event.
        return handled || super.onTouchEvent(event);
    }

    public void setOnGestureListener(GestureListener listener) {
        this.gestureListener = listener;
    }

    public void setScreenLockStatus(boolean locked) {
        this.screenLocked = locked;
    }

    public void setHideType(HideType hideType) {
        this.hideType = hideType;
    }

    @Override
    public void reset() {
        // Clearing the End state lets show work again.
        hideType = null;
        scrollType = 0;
    }

    @Override
    public void show() {
        if (hideType == HideType.End) {
            return;
        }
        setVisibility(VISIBLE);
    }

    @Override
    public void hide(HideType hideType) {
        // Once End is stored, a later Normal hide cannot overwrite it; only reset clears it.
        if (this.hideType != HideType.End) {
            this.hideType = hideType;
        }
        setVisibility(GONE);
    }

    @Override
    public void setTheme(AliyunVodPlayerView.Theme theme) {
    }

    public interface GestureListener {
        void onHorizontalDistance(float startX, float endX);

        void onLeftVerticalDistance(float startY, float endY);

        void onRightVerticalDistance(float startY, float endY);

        void onGestureEnd();

        void onSingleTap();

        void onDoubleTap();
    }
}
