/*
 * A view that recolours itself when the player's theme is set.
 */
package com.rallevel.player.theme;

import com.rallevel.player.widget.AliyunVodPlayerView;

/**
 * 主题：播放器的子View按主题换颜色
 */
public interface ITheme {

    void setTheme(AliyunVodPlayerView.Theme theme);
}
