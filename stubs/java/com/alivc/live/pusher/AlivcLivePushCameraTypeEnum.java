// Stand-in for the Alivc live pusher SDK's camera type (camera, not available here): a plain stand-in.
package com.alivc.live.pusher;

public enum AlivcLivePushCameraTypeEnum {
    CAMERA_TYPE_BACK(0),
    CAMERA_TYPE_FRONT(1);

    private final int cameraId;

    AlivcLivePushCameraTypeEnum(int cameraId) {
        this.cameraId = cameraId;
    }

    public int getCameraId() {
        return cameraId;
    }
}
