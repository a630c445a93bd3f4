// Stand-in for the Alivc live pusher SDK's AlivcLivePushConfig (live push service, not available here): a plain stand-in that keeps the settings.
package com.alivc.live.pusher;

/**
 * Only these four settings are kept in this stub, while the SDK's config also holds many others,
 * such as resolution and bitrates.
 */
public class AlivcLivePushConfig {

    private String pausePushImage;
    private String networkPoorPushImage;
    private AlivcPreviewDisplayMode previewDisplayMode = AlivcPreviewDisplayMode.ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT;
    private boolean pushMirror;

    public String getPausePushImage() {
        return pausePushImage;
    }

    public void setPausePushImage(String pausePushImage) {
        this.pausePushImage = pausePushImage;
    }

    public String getNetworkPoorPushImage() {
        return networkPoorPushImage;
    }

    public void setNetworkPoorPushImage(String networkPoorPushImage) {
        this.networkPoorPushImage = networkPoorPushImage;
    }

    public AlivcPreviewDisplayMode getPreviewDisplayMode() {
        return previewDisplayMode;
    }

    public void setPreviewDisplayMode(AlivcPreviewDisplayMode previewDisplayMode) {
        this.previewDisplayMode = previewDisplayMode;
    }

    public boolean isPushMirror() {
        return pushMirror;
    }

    public void setPushMirror(boolean pushMirror) {
        this.pushMirror = pushMirror;
    }
}
