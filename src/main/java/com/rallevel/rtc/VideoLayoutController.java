/*
 * Keeps the set of known remote users in join order and, per event, allocates or recycles their
 * tile in TRTCVideoLayoutManager and starts or stops their remote stream on TRTCCloud. The count
 * listener fires only when the set actually grows or shrinks.
 */
package com.rallevel.rtc;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 远端用户进出房间、开关摄像头时，更新宫格里对应的画面并拉取或停止他的视频
 */
public class VideoLayoutController {

    private final TRTCVideoLayoutManager layoutManager;
    private final TRTCCloud trtcCloud;
    private final OnRemoteUserChangedListener remoteUserChangedListener;
    private final Set<String> remoteUsers = new LinkedHashSet<>();

    /**
     * @param listener 远端人数变化的监听，可为 null
     */
    public VideoLayoutController(TRTCVideoLayoutManager layoutManager, TRTCCloud trtcCloud, OnRemoteUserChangedListener listener) {
        this.layoutManager = layoutManager;
        this.trtcCloud = trtcCloud;
        this.remoteUserChangedListener = listener;
    }

    public void addRemoteUser(String userId) {
        // Duplicates are ignored, so a repeated join neither reallocates nor notifies.
        if (remoteUsers.add(userId)) {
            layoutManager.allocCloudVideoView(userId);
            // 进房时还没有视频，先显示摄像头关闭
            layoutManager.updateVideoStatus(userId, false);
            notifyChanged();
        }
    }

    public void removeRemoteUser(String userId) {
        // Stream and tile are released even for a user not in the set; only the notification
        // depends on membership.
        trtcCloud.stopRemoteView(userId);
        layoutManager.recyclerCloudVideoView(userId);
        if (remoteUsers.remove(userId)) {
            notifyChanged();
        }
    }

    public void onUserVideoAvailable(String userId, boolean available) {
        if (available) {
            // Adds the user if not yet known; with the grid full the view is null and no stream is
            // started.
            addRemoteUser(userId);
            TXCloudVideoView videoView = layoutManager.findCloudVideoView(userId);
            if (videoView != null) {
                trtcCloud.startRemoteView(userId, videoView);
            }
        } else {
            trtcCloud.stopRemoteView(userId);
        }
        // Overrides the camera-off state addRemoteUser set; when video goes away the tile stays
        // and shows the overlay.
        layoutManager.updateVideoStatus(userId, available);
    }

    public int getRemoteUserCount() {
        return remoteUsers.size();
    }

    private void notifyChanged() {
        if (remoteUserChangedListener != null) {
            remoteUserChangedListener.onRemoteUserCountChanged(remoteUsers.size());
        }
    }

    public interface OnRemoteUserChangedListener {
        void onRemoteUserCountChanged(int count);
    }
}
