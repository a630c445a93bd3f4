// Stand-in for the Aliyun player SDK's UrlSource (native player, not available here): a plain stand-in, a media url.
package com.aliyun.player.source;

public class UrlSource extends SourceBase {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
