/*
 * A plain holder that pairs a definition label with the play URL for that definition; both fields
 * start as null and are stored without checks.
 */
package com.rallevel.player.utils;

/**
 * 自定义清晰度：直播的每一路拉流地址
 */
public class CustomTrackInfo {

    /** 清晰度 OD/FD/LD/SD/HD */
    private String vodDefinition;
    /** 该清晰度的播放地址 */
    private String vodPlayUrl;

    public String getVodDefinition() {
        return vodDefinition;
    }

    public void setVodDefinition(String vodDefinition) {
        this.vodDefinition = vodDefinition;
    }

    public String getVodPlayUrl() {
        return vodPlayUrl;
    }

    public void setVodPlayUrl(String vodPlayUrl) {
        this.vodPlayUrl = vodPlayUrl;
    }
}
