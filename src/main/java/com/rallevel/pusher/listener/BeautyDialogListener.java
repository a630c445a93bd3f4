package com.rallevel.pusher.listener;

/**
 * 美颜弹框的显示动画监听
 */
public interface BeautyDialogListener {

    /**
     * @param isAnimComplete true：弹框已经弹出；false：弹框已经收起
     */
    void onAnimStateChanged(boolean isAnimComplete);
}
