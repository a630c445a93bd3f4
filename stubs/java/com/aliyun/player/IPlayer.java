// Stand-in for the Aliyun player SDK's IPlayer (native player, not available here): a plain stand-in with only what this app and its player module use.
package com.aliyun.player;

import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;

public interface IPlayer {

    int unknow = -1;
    int idle = 0;
    int initalized = 1;
    int prepared = 2;
    int started = 3;
    int paused = 4;
    int stopped = 5;
    int completion = 6;
    int error = 7;

    enum ScaleMode {SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL}

    enum RotateMode {ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270}

    enum MirrorMode {MIRROR_MODE_NONE, MIRROR_MODE_HORIZONTAL, MIRROR_MODE_VERTICAL}

    enum SeekMode {Accurate, Inaccurate}

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnRenderingStartListener {
        void onRenderingStart();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnStateChangedListener {
        void onStateChanged(int newState);
    }

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    interface OnTrackChangedListener {
        void onChangedSuccess(TrackInfo trackInfo);

        void onChangedFail(TrackInfo trackInfo, ErrorInfo errorInfo);
    }

    interface OnSeiDataListener {
        void onSeiData(int type, byte[] data);
    }

    void prepare();

    void start();

    void pause();

    void stop();

    void release();

    void seekTo(long position);

    void seekTo(long position, SeekMode seekMode);

    long getDuration();

    MediaInfo getMediaInfo();

    void setAutoPlay(boolean autoPlay);

    void setDisplay(SurfaceHolder holder);

    void redraw();

    void setScaleMode(ScaleMode scaleMode);

    void setRotateMode(RotateMode rotateMode);

    void setMirrorMode(MirrorMode mirrorMode);

    void setLoop(boolean loop);

    void setSpeed(float speed);

    void setVolume(float volume);

    float getVolume();

    PlayerConfig getConfig();

    void setConfig(PlayerConfig config);

    TrackInfo currentTrack(TrackInfo.Type type);

    void selectTrack(int index);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnRenderingStartListener(OnRenderingStartListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnLoadingStatusListener(OnLoadingStatusListener listener);

    void setOnStateChangedListener(OnStateChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnTrackChangedListener(OnTrackChangedListener listener);
}
