// Stand-in for the Aliyun player SDK's PlayerConfig (native player, not available here): a plain stand-in, the settings the player keeps.
package com.aliyun.player.nativeclass;

public class PlayerConfig {

    public int mMaxDelayTime = 5000;
    public int mNetworkTimeout = 15000;
    public int mNetworkRetryCount = 2;
    public int mStartBufferDuration = 500;
    public int mHighBufferDuration = 3000;
    public int mMaxBufferDuration = 50000;
    public String mReferrer;
    public String mUserAgent;
}
