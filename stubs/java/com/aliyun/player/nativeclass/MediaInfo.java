// Stand-in for the Aliyun player SDK's MediaInfo (native player, not available here): a plain stand-in, what the player knows of the prepared media.
package com.aliyun.player.nativeclass;

import java.util.ArrayList;
import java.util.List;

public class MediaInfo {

    private String videoId;
    private String title;
    private int duration;
    private List<TrackInfo> trackInfos;
    private List<Thumbnail> thumbnailList = new ArrayList<>();

    public MediaInfo(String videoId, String title, int duration, List<TrackInfo> trackInfos) {
        this.videoId = videoId;
        this.title = title;
        this.duration = duration;
        this.trackInfos = trackInfos;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<TrackInfo> getTrackInfos() {
        return trackInfos;
    }

    public List<Thumbnail> getThumbnailList() {
        return thumbnailList;
    }
}
