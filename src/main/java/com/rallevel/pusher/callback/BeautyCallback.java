package com.rallevel.pusher.callback;

/**
 * 美颜面板显示状态的回调
 */
public interface BeautyCallback {

    /**
     * @param isShow 美颜面板是否显示
     */
    void onBeautyPanelShow(boolean isShow);
}
