// Stand-in for the Aliyun player SDK's ThumbnailBitmapInfo (thumbnail service, not available here): a plain stand-in, one thumbnail picture.
package com.aliyun.thumbnail;

import android.graphics.Bitmap;

public class ThumbnailBitmapInfo {

    private Bitmap thumbnailBitmap;

    public ThumbnailBitmapInfo(Bitmap thumbnailBitmap) {
        this.thumbnailBitmap = thumbnailBitmap;
    }

    public Bitmap getThumbnailBitmap() {
        return thumbnailBitmap;
    }
}
