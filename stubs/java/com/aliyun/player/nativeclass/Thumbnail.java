// Stand-in for the Aliyun player SDK's Thumbnail (native player, not available here): a plain stand-in, the url of a thumbnail sprite.
package com.aliyun.player.nativeclass;

public class Thumbnail {

    public String mURL;
}
