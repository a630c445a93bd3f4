// Stand-in for the Alivc live pusher SDK's preview display mode (renderer, not available here): a plain stand-in.
package com.alivc.live.pusher;

public enum AlivcPreviewDisplayMode {
    ALIVC_LIVE_PUSHER_PREVIEW_SCALE_FILL,
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FIT,
    ALIVC_LIVE_PUSHER_PREVIEW_ASPECT_FILL
}
