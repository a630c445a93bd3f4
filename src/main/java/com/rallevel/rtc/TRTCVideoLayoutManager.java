/*
 * Keeps an ordered list of tiles, each a FrameLayout holding a TXCloudVideoView, a camera-off
 * overlay and a name label, and places them as a grid of absolute margins inside this
 * RelativeLayout. Tiles are created when a user's view is first asked for, with the local user put
 * at index 0, and removed on recycle; each add, remove or size change repositions every tile.
 * Sizes come from setScreenSize when given, else from the view's measured size.
 */
package com.rallevel.rtc;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * 会议画面的宫格布局：自己和每个远端用户各占一格，1 人全屏，2 人上下，3~4 人四宫格，更多九宫格
 */
public class TRTCVideoLayoutManager extends RelativeLayout {

    /** 最多显示的画面数 */
    public static final int MAX_USER = 9;

    /**
     * List order is grid order, row by row; removing a tile shifts the later ones back one slot.
     */
    private final List<VideoTile> tiles = new ArrayList<>();
    private String mySelfUserId;
    /**
     * Positive values override getWidth and getHeight in relayout.
     */
    private int screenWidth;
    private int screenHeight;

    public TRTCVideoLayoutManager(Context context) {
        super(context);
    }

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be set before the local user's view is first requested, or that tile is not marked as
     * self and is not moved to the front.
     */
    public void setMySelfUserId(String userId) {
        this.mySelfUserId = userId;
    }

    public void setScreenSize(int width, int height) {
        this.screenWidth = width;
        this.screenHeight = height;
        relayout();
    }

    /**
     * 找到用户的画面，没有则分配一格（自己的画面总在第一格）
     */
    public TXCloudVideoView findCloudVideoView(String userId) {
        if (userId == null) {
            return null;
        }
        VideoTile tile = findTile(userId);
        if (tile == null) {
            tile = allocTile(userId);
        }
        // Null when userId is null or all nine slots are taken.
        return tile == null ? null : tile.videoView;
    }

    /**
     * 为远端用户分配一格
     */
    public TXCloudVideoView allocCloudVideoView(String userId) {
        // Same lookup as findCloudVideoView: an existing tile is reused, never duplicated.
        return findCloudVideoView(userId);
    }

    /**
     * 用户离开，回收他的那一格
     */
    public void recyclerCloudVideoView(String userId) {
        VideoTile tile = findTile(userId);
        if (tile != null) {
            // Unknown users are ignored; otherwise the remaining tiles close the gap on relayout.
            tiles.remove(tile);
            removeView(tile);
            relayout();
        }
    }

    /**
     * 摄像头开关：关闭时画面上显示“摄像头已关闭”
     */
    public void updateVideoStatus(String userId, boolean enabled) {
        VideoTile tile = findTile(userId);
        if (tile != null) {
            // Status for a user without a tile is dropped, not remembered for later.
            tile.videoOffView.setVisibility(enabled ? GONE : VISIBLE);
        }
    }

    private VideoTile findTile(String userId) {
        for (VideoTile tile : tiles) {
            // TextUtils.equals counts two nulls as equal.
            if (TextUtils.equals(tile.userId, userId)) {
                return tile;
            }
        }
        return null;
    }

    private VideoTile allocTile(String userId) {
        if (tiles.size() >= MAX_USER) {
            return null;
        }
        VideoTile tile = new VideoTile(getContext(), userId, TextUtils.equals(userId, mySelfUserId));
        if (tile.isSelf) {
            // Inserted at the front, so the local tile holds the top-left slot while it exists.
            tiles.add(0, tile);
        } else {
            tiles.add(tile);
        }
        addView(tile);
        relayout();
        return tile;
    }

    private void relayout() {
        // Before measuring and with no screen size set, both are 0 and every tile gets zero size
        // until onSizeChanged relayouts.
        int width = screenWidth > 0 ? screenWidth : getWidth();
        int height = screenHeight > 0 ? screenHeight : getHeight();
        int count = tiles.size();
        if (count == 0) {
            return;
        }
        int columns;
        int rows;
        if (count == 1) {
            columns = 1;
            rows = 1;
        } else if (count == 2) {
            columns = 1;
            rows = 2;
        } else if (count <= 4) {
            columns = 2;
            rows = 2;
        } else {
            columns = 3;
            rows = 3;
        }
        // Example: 3 tiles in 720x1280 use 2x2 cells of 360x640; tile 2 gets leftMargin 0,
        // topMargin 640. Integer division drops leftover pixels: 1000 wide in 3 columns gives 333
        // per cell.
        int tileWidth = width / columns;
        int tileHeight = height / rows;
        for (int i = 0; i < count; i++) {
            LayoutParams lp = new LayoutParams(tileWidth, tileHeight);
            lp.leftMargin = (i % columns) * tileWidth;
            lp.topMargin = (i / columns) * tileHeight;
            tiles.get(i).setLayoutParams(lp);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An explicit screen size already fixed the layout, so only the measured-size case is
        // redone; posting runs relayout after this layout pass instead of inside it.
        if (screenWidth <= 0 || screenHeight <= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    relayout();
                }
            });
        }
    }

    /**
     * 一格：画面、用户名、摄像头关闭的提示
     */
    private static class VideoTile extends FrameLayout {

        final String userId;
        final boolean isSelf;
        final TXCloudVideoView videoView;
        final TextView videoOffView;

        VideoTile(Context context, String userId, boolean isSelf) {
            super(context);
            this.userId = userId;
            this.isSelf = isSelf;
            // Children stack in add order: video at the bottom, the camera-off overlay over it,
            // the name label on top.
            setBackgroundColor(Color.BLACK);
            videoView = new TXCloudVideoView(context);
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            videoOffView = new TextView(context);
            videoOffView.setTextColor(Color.WHITE);
            videoOffView.setGravity(Gravity.CENTER);
            videoOffView.setBackgroundColor(0xff333333);
            videoOffView.setText("摄像头已关闭");
            // Hidden until updateVideoStatus reports the camera off.
            videoOffView.setVisibility(GONE);
            addView(videoOffView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView nameView = new TextView(context);
            nameView.setTextColor(Color.WHITE);
            nameView.setText(isSelf ? userId + "（我）" : userId);
            addView(nameView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        }
    }
}
