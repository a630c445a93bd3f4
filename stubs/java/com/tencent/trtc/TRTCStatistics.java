// Stand-in for the TRTC SDK's TRTCStatistics (cloud video room, not available here): a plain stand-in, the room statistics.
package com.tencent.trtc;

public class TRTCStatistics {

    public int rtt;
    public int upLoss;
    public int downLoss;
}
