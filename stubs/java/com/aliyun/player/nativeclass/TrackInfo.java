// Stand-in for the Aliyun player SDK's TrackInfo (native player, not available here): a plain stand-in, one track of the media.
package com.aliyun.player.nativeclass;

public class TrackInfo {

    public enum Type {TYPE_VIDEO, TYPE_AUDIO, TYPE_SUBTITLE, TYPE_VOD}

    private int index;
    private Type type;
    private String vodDefinition;

    public TrackInfo(int index, Type type, String vodDefinition) {
        this.index = index;
        this.type = type;
        this.vodDefinition = vodDefinition;
    }

    public int getIndex() {
        return index;
    }

    public Type getType() {
        return type;
    }

    public String getVodDefinition() {
        return vodDefinition;
    }
}
