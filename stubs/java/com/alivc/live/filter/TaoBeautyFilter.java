// Stand-in for the Alivc beauty filter plug-in (GL renderer, not available here): a plain stand-in that keeps its parameters and passes frames through.
package com.alivc.live.filter;

import com.alivc.component.custom.AlivcLivePushCustomFilter;

public class TaoBeautyFilter extends AlivcLivePushCustomFilter {

    private boolean created;
    private boolean enabled = true;
    private float[] params = new float[7];

    @Override
    public void customFilterCreate() {
        created = true;
    }

    @Override
    public void customFilterUpdateParam(float skinSmooth, float whiten, float wholeFacePink, float thinFace, float cheekPink, float shortenFace, float bigEye) {
        params = new float[]{skinSmooth, whiten, wholeFacePink, thinFace, cheekPink, shortenFace, bigEye};
    }

    @Override
    public void customFilterSwitch(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public int customFilterProcess(int inputTexture, int textureWidth, int textureHeight, long extra) {
        return inputTexture;
    }

    @Override
    public void customFilterDestroy() {
        created = false;
    }
}
