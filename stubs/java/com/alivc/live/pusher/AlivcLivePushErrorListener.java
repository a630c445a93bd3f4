// Stand-in for the Alivc live pusher SDK's AlivcLivePushErrorListener (live push service, not available here): a plain stand-in.
package com.alivc.live.pusher;

public interface AlivcLivePushErrorListener {

    void onSystemError(AlivcLivePusher livePusher, AlivcLivePushError error);

    void onSDKError(AlivcLivePusher livePusher, AlivcLivePushError error);
}
