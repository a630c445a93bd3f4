// Stand-in for the TRTC SDK's TRTCCloudDef (cloud video room, not available here): a plain stand-in with the params and constants this app uses.
package com.tencent.trtc;

public class TRTCCloudDef {

    public static final int TRTCRoleAnchor = 20;

    public static final int TRTC_APP_SCENE_VIDEOCALL = 0;

    public static final int TRTC_VIDEO_RESOLUTION_640_360 = 108;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = 0;
    public static final int TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT = 1;

    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public int role = TRTCRoleAnchor;
        public String privateMapKey;
        public String businessInfo;

        public TRTCParams() {
        }

        public TRTCParams(int sdkAppId, String userId, String userSig, int roomId, String privateMapKey, String businessInfo) {
            this.sdkAppId = sdkAppId;
            this.userId = userId;
            this.userSig = userSig;
            this.roomId = roomId;
            this.privateMapKey = privateMapKey;
            this.businessInfo = businessInfo;
        }
    }

    public static class TRTCVideoEncParam {
        public int videoResolution = TRTC_VIDEO_RESOLUTION_640_360;
        public int videoResolutionMode = TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT;
        public int videoFps = 15;
        public int videoBitrate = 550;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCSpeedTestResult {
        public String ip;
        public int quality;
        public float upLostRate;
        public float downLostRate;
        public int rtt;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
