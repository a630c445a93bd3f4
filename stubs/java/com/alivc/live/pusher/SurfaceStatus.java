// Stand-in for the Alivc live pusher SDK's SurfaceStatus (preview surface, not available here): a plain stand-in.
package com.alivc.live.pusher;

public enum SurfaceStatus {
    UNINITED,
    CREATED,
    CHANGED,
    RECREATED,
    DESTROYED
}
