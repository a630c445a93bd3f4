// Stand-in for the Aliyun player SDK's SourceBase (native player, not available here): a plain stand-in, what every source keeps.
package com.aliyun.player.source;

public abstract class SourceBase {

    private String title;
    private String quality;
    private boolean forceQuality;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality, boolean forceQuality) {
        this.quality = quality;
        this.forceQuality = forceQuality;
    }

    public boolean isForceQuality() {
        return forceQuality;
    }
}
