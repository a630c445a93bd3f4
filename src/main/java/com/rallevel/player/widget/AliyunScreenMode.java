package com.rallevel.player.widget;

/**
 * 播放器的屏幕模式：Small 小屏，Full 全屏
 */
public enum AliyunScreenMode {
    Small, Full
}
