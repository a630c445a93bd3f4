package com.rallevel.pusher.listener;

import com.rallevel.pusher.model.BeautyParams;

/**
 * 美颜开关和参数的变化
 */
public interface BeautyParamsListener {

    /**
     * 美颜开关
     */
    void onCheckedChanged(boolean isChecked);

    /**
     * 美颜参数调整
     */
    void onBeautyParamsChanged(BeautyParams params);
}
