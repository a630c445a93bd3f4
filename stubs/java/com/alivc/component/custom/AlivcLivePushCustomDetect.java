// Stand-in for the Alivc live pusher SDK's custom detect hook (camera pipeline, not available here): a plain stand-in the pusher calls on preview start and destroy.
package com.alivc.component.custom;

public abstract class AlivcLivePushCustomDetect {

    public abstract void customDetectCreate();

    public abstract long customDetectProcess(long dataPtr, int width, int height, int rotation, int format, long extra);

    public abstract void customDetectDestroy();
}
