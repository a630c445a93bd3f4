// Stand-in for the Alivc face detect plug-in (native detector, not available here): a plain stand-in that keeps its state and finds no face.
package com.alivc.live.detect;

import android.content.Context;

import com.alivc.component.custom.AlivcLivePushCustomDetect;

public class TaoFaceFilter extends AlivcLivePushCustomDetect {

    private boolean created;

    public TaoFaceFilter(Context context) {
    }

    @Override
    public void customDetectCreate() {
        created = true;
    }

    @Override
    public long customDetectProcess(long dataPtr, int width, int height, int rotation, int format, long extra) {
        return 0;
    }

    @Override
    public void customDetectDestroy() {
        created = false;
    }
}
