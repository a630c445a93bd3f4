// Stand-in for the Alivc live pusher SDK's custom filter hook (camera pipeline, not available here): a plain stand-in the pusher calls on preview start, beauty changes and destroy.
package com.alivc.component.custom;

public abstract class AlivcLivePushCustomFilter {

    public abstract void customFilterCreate();

    public abstract void customFilterUpdateParam(float skinSmooth, float whiten, float wholeFacePink, float thinFace, float cheekPink, float shortenFace, float bigEye);

    public abstract void customFilterSwitch(boolean enabled);

    public abstract int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra);

    public abstract void customFilterDestroy();
}
