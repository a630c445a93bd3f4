// Stand-in for the Aliyun player SDK's ThumbnailHelper (thumbnail download and decoding, not available here): a plain stand-in that answers its listeners on the main looper that no thumbnail can be had.
package com.aliyun.thumbnail;

import android.os.Handler;
import android.os.Looper;

public class ThumbnailHelper {

    public interface OnPrepareListener {
        void onPrepareSuccess();

        void onPrepareFail();
    }

    public interface OnThumbnailGetListener {
        void onThumbnailGetSuccess(long position, ThumbnailBitmapInfo thumbnailBitmapInfo);

        void onThumbnailGetFail(long position, String errorMsg);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String url;
    private OnPrepareListener onPrepareListener;
    private OnThumbnailGetListener onThumbnailGetListener;

    public ThumbnailHelper(String url) {
        this.url = url;
    }

    public void setOnPrepareListener(OnPrepareListener listener) {
        this.onPrepareListener = listener;
    }

    public void setOnThumbnailGetListener(OnThumbnailGetListener listener) {
        this.onThumbnailGetListener = listener;
    }

    public void prepare() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onPrepareListener != null) {
                    onPrepareListener.onPrepareFail();
                }
            }
        });
    }

    public void requestBitmapAtPosition(final long position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onThumbnailGetListener != null) {
                    onThumbnailGetListener.onThumbnailGetFail(position, "no thumbnail for " + url);
                }
            }
        });
    }
}
