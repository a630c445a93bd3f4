/*
 * Callbacks a screen implements to follow the room: RtcPresenter's TRTCCloudListener calls each
 * one with the SDK's arguments unchanged, dropping them while no listener is set, and filters only
 * onEnterRoom.
 */
package com.rallevel.rtc;

import android.os.Bundle;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

/**
 * 房间事件：由 {@link RtcPresenter} 从 TRTCCloud 转给界面
 */
public interface RtcEventListener {

    /**
     * 进房成功
     *
     * @param elapsed 进房耗时（毫秒）
     */
    void onEnterRoom(long elapsed);

    void onExitRoom(int reason);

    void onSwitchRole(int errCode, String errMsg);

    void onConnectOtherRoom(String userId, int errCode, String errMsg);

    /**
     * A failed room entry shows up only here: RtcPresenter does not pass a zero or negative
     * onEnterRoom result to this interface, it asks its ViewCallback to exit instead.
     */
    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onRemoteUserEnterRoom(String userId);

    void onRemoteUserLeaveRoom(String userId, int reason);

    void onUserVideoAvailable(String userId, boolean available);

    void onUserSubStreamAvailable(String userId, boolean available);

    void onUserAudioAvailable(String userId, boolean available);

    void onFirstVideoFrame(String userId, int streamType, int width, int height);

    void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume);

    void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality);

    void onAudioRouteChanged(int newRoute, int oldRoute);

    void onRecvCustomCmdMsg(String userId, int cmdId, int seq, byte[] message);

    void onRecvSEIMsg(String userId, byte[] data);
}
