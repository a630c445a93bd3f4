// Stand-in for the Alivc live pusher SDK's AlivcLivePushInfoListener (live push service, not available here): a plain stand-in.
package com.alivc.live.pusher;

public interface AlivcLivePushInfoListener {

    void onPreviewStarted(AlivcLivePusher pusher);

    void onPreviewStoped(AlivcLivePusher pusher);

    void onPushStarted(AlivcLivePusher pusher);

    void onPushPauesed(AlivcLivePusher pusher);

    void onPushResumed(AlivcLivePusher pusher);

    void onPushStoped(AlivcLivePusher pusher);

    void onPushRestarted(AlivcLivePusher pusher);

    void onFirstFramePreviewed(AlivcLivePusher pusher);

    void onAdjustBitRate(AlivcLivePusher pusher, int curBr, int targetBr);

    void onAdjustFps(AlivcLivePusher pusher, int curFps, int targetFps);

    void onDropFrame(AlivcLivePusher pusher, int countBef, int countAft);

    void onFirstAVFramePushed(AlivcLivePusher pusher);
}
