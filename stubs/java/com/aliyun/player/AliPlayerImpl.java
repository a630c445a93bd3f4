// Stand-in for the Aliyun player SDK's player (native decoder and renderer, not available here): a plain stand-in that keeps the player state and answers its listeners on the main looper.
package com.aliyun.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.PlayerConfig;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.SourceBase;
import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidSts;

import java.util.ArrayList;
import java.util.List;

class AliPlayerImpl implements AliPlayer {

    /** 播放中每隔多久报一次 CurrentPosition */
    private static final long TICK_MS = 500;
    /** 没有设置时长的 vid 当作 5 分钟 */
    private static final long DEFAULT_VOD_DURATION = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SourceBase source;
    private MediaInfo mediaInfo;
    private TrackInfo vodTrack;
    private int state = idle;
    private boolean released;
    private boolean renderingStarted;

    private boolean autoPlay;
    private boolean loop;
    private float speed = 1f;
    private float volume = 1f;
    private ScaleMode scaleMode = ScaleMode.SCALE_ASPECT_FIT;
    private RotateMode rotateMode = RotateMode.ROTATE_0;
    private MirrorMode mirrorMode = MirrorMode.MIRROR_MODE_NONE;
    private SurfaceHolder display;
    private PlayerConfig config = new PlayerConfig();

    /** 0 表示没有终点（直播） */
    private long duration;
    private long position;
    private long positionTakenAt;

    private OnPreparedListener onPreparedListener;
    private OnRenderingStartListener onRenderingStartListener;
    private OnErrorListener onErrorListener;
    /**
     * This listener is stored and cleared but never called in this stub, whereas the Aliyun player
     * reports loading begin, progress and end through it.
     */
    private OnLoadingStatusListener onLoadingStatusListener;
    private OnStateChangedListener onStateChangedListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnTrackChangedListener onTrackChangedListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            onTick();
        }
    };

    AliPlayerImpl(Context context) {
    }

    @Override
    public synchronized void setDataSource(VidAuth vidAuth) {
        setSource(vidAuth);
    }

    @Override
    public synchronized void setDataSource(VidSts vidSts) {
        setSource(vidSts);
    }

    @Override
    public synchronized void setDataSource(UrlSource urlSource) {
        setSource(urlSource);
    }

    private void setSource(SourceBase newSource) {
        if (released) return;
        handler.removeCallbacks(tick);
        source = newSource;
        mediaInfo = null;
        vodTrack = null;
        duration = 0;
        position = 0;
        changeState(initalized);
    }

    /**
     * Preparing completes synchronously here with no network access, while the Aliyun player
     * fetches and parses the source asynchronously and can still fail afterwards through the error
     * listener.
     */
    @Override
    public synchronized void prepare() {
        if (released) return;
        if (source == null) {
            fail(ErrorCode.ERROR_DATASOURCE_EMPTY, "no data source");
            return;
        }
        String id = sourceId(source);
        if (id == null) {
            fail(ErrorCode.ERROR_INVALID_SOURCE, "incomplete " + source.getClass().getSimpleName());
            return;
        }
        // Duration is not read from any media here: vid sources get a fixed five minutes and URL
        // sources get none, while the Aliyun player takes the duration from the prepared stream.
        duration = source instanceof UrlSource ? 0 : DEFAULT_VOD_DURATION;
        position = 0;
        renderingStarted = false;
        List<TrackInfo> tracks = new ArrayList<>();
        // Only one track, built from the source, is listed in this stub, whereas the Aliyun player
        // lists the tracks found in the media.
        if (source instanceof UrlSource) {
            tracks.add(new TrackInfo(0, TrackInfo.Type.TYPE_VIDEO, null));
            vodTrack = null;
        } else {
            vodTrack = new TrackInfo(0, TrackInfo.Type.TYPE_VOD, source.getQuality() != null ? source.getQuality() : "FD");
            tracks.add(vodTrack);
        }
        mediaInfo = new MediaInfo(id, source.getTitle(), (int) duration, tracks);
        changeState(prepared);
        post(new Runnable() {
            @Override
            public void run() {
                if (onPreparedListener != null) onPreparedListener.onPrepared();
            }
        });
        if (autoPlay) {
            info(InfoCode.AutoPlayStart, 0);
            play();
        }
    }

    private static String sourceId(SourceBase source) {
        if (source instanceof VidAuth) {
            VidAuth vidAuth = (VidAuth) source;
            if (TextUtils.isEmpty(vidAuth.getVid()) || TextUtils.isEmpty(vidAuth.getPlayAuth())) return null;
            return vidAuth.getVid();
        }
        if (source instanceof VidSts) {
            VidSts vidSts = (VidSts) source;
            if (TextUtils.isEmpty(vidSts.getVid()) || TextUtils.isEmpty(vidSts.getAccessKeyId())
                    || TextUtils.isEmpty(vidSts.getAccessKeySecret()) || TextUtils.isEmpty(vidSts.getSecurityToken())) return null;
            return vidSts.getVid();
        }
        String uri = ((UrlSource) source).getUri();
        return TextUtils.isEmpty(uri) ? null : uri;
    }

    @Override
    public synchronized void start() {
        if (released) return;
        if (state == prepared || state == paused || state == completion) {
            if (state == completion && duration > 0 && position >= duration) position = 0;
            play();
        }
    }

    private void play() {
        positionTakenAt = SystemClock.uptimeMillis();
        changeState(started);
        if (!renderingStarted) {
            renderingStarted = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (onRenderingStartListener != null) onRenderingStartListener.onRenderingStart();
                }
            });
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public synchronized void pause() {
        if (released) return;
        if (state == started || state == prepared) {
            advance();
            handler.removeCallbacks(tick);
            changeState(paused);
        }
    }

    @Override
    public synchronized void stop() {
        if (released) return;
        if (state == prepared || state == started || state == paused || state == completion) {
            handler.removeCallbacks(tick);
            position = 0;
            changeState(stopped);
        }
    }

    @Override
    public synchronized void release() {
        released = true;
        handler.removeCallbacksAndMessages(null);
        state = idle;
        onPreparedListener = null;
        onRenderingStartListener = null;
        onErrorListener = null;
        onLoadingStatusListener = null;
        onStateChangedListener = null;
        onCompletionListener = null;
        onInfoListener = null;
        onSeekCompleteListener = null;
        onTrackChangedListener = null;
    }

    @Override
    public void seekTo(long position) {
        seekTo(position, SeekMode.Inaccurate);
    }

    @Override
    public synchronized void seekTo(long target, SeekMode seekMode) {
        if (released) return;
        if (state != prepared && state != started && state != paused && state != completion) return;
        long to = Math.max(0, target);
        if (duration > 0) to = Math.min(to, duration);
        position = to;
        positionTakenAt = SystemClock.uptimeMillis();
        info(InfoCode.CurrentPosition, to);
        post(new Runnable() {
            @Override
            public void run() {
                if (onSeekCompleteListener != null) onSeekCompleteListener.onSeekComplete();
            }
        });
    }

    private void advance() {
        if (state != started) return;
        long now = SystemClock.uptimeMillis();
        // Position comes from elapsed uptime times speed, not from decoded frames as in the Aliyun
        // player; for example, 500 ms at speed 2 moves it forward by 1000 ms.
        position += (long) ((now - positionTakenAt) * speed);
        positionTakenAt = now;
    }

    private void onTick() {
        InfoBean current;
        InfoBean buffered;
        boolean completed = false;
        synchronized (this) {
            if (released || state != started) return;
            advance();
            if (duration > 0 && position >= duration) {
                if (loop) {
                    position = 0;
                    info(InfoCode.LoopingStart, 0);
                } else {
                    position = duration;
                    completed = true;
                }
            }
            current = new InfoBean(InfoCode.CurrentPosition, position, null);
            buffered = new InfoBean(InfoCode.BufferedPosition, duration > 0 ? duration : position, null);
            if (completed) {
                state = completion;
            } else {
                handler.postDelayed(tick, TICK_MS);
            }
        }
        if (onInfoListener != null) {
            onInfoListener.onInfo(current);
            onInfoListener.onInfo(buffered);
        }
        if (completed) {
            if (onStateChangedListener != null) onStateChangedListener.onStateChanged(completion);
            if (onCompletionListener != null) onCompletionListener.onCompletion();
        }
    }

    private void changeState(final int newState) {
        state = newState;
        post(new Runnable() {
            @Override
            public void run() {
                if (onStateChangedListener != null) onStateChangedListener.onStateChanged(newState);
            }
        });
    }

    private void info(InfoCode code, long value) {
        final InfoBean infoBean = new InfoBean(code, value, null);
        post(new Runnable() {
            @Override
            public void run() {
                if (onInfoListener != null) onInfoListener.onInfo(infoBean);
            }
        });
    }

    private void fail(ErrorCode code, String msg) {
        handler.removeCallbacks(tick);
        changeState(error);
        final ErrorInfo errorInfo = new ErrorInfo(code, msg, null);
        post(new Runnable() {
            @Override
            public void run() {
                if (onErrorListener != null) onErrorListener.onError(errorInfo);
            }
        });
    }

    private void post(final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) runnable.run();
            }
        });
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    @Override
    public synchronized MediaInfo getMediaInfo() {
        return mediaInfo;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        // The holder is only stored in this stub and nothing is rendered to it, unlike the Aliyun
        // player, which draws video on it.
        this.display = holder;
    }

    /**
     * Redraw does nothing in this stub, while the Aliyun player redraws the current frame on the
     * display.
     */
    @Override
    public void redraw() {
    }

    @Override
    public void setScaleMode(ScaleMode scaleMode) {
        this.scaleMode = scaleMode;
    }

    @Override
    public void setRotateMode(RotateMode rotateMode) {
        this.rotateMode = rotateMode;
    }

    @Override
    public void setMirrorMode(MirrorMode mirrorMode) {
        this.mirrorMode = mirrorMode;
    }

    @Override
    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    @Override
    public synchronized void setSpeed(float speed) {
        advance();
        this.speed = speed;
    }

    @Override
    public void setVolume(float volume) {
        // Volume is only stored in this stub; no audio is played.
        this.volume = volume;
    }

    @Override
    public float getVolume() {
        return volume;
    }

    @Override
    public PlayerConfig getConfig() {
        return config;
    }

    @Override
    public void setConfig(PlayerConfig config) {
        if (config != null) this.config = config;
    }

    @Override
    public synchronized TrackInfo currentTrack(TrackInfo.Type type) {
        if (type == TrackInfo.Type.TYPE_VOD) return vodTrack;
        if (mediaInfo != null) {
            for (TrackInfo trackInfo : mediaInfo.getTrackInfos()) {
                if (trackInfo.getType() == type) return trackInfo;
            }
        }
        return null;
    }

    @Override
    public synchronized void selectTrack(int index) {
        if (released) return;
        TrackInfo found = null;
        if (mediaInfo != null) {
            for (TrackInfo trackInfo : mediaInfo.getTrackInfos()) {
                if (trackInfo.getIndex() == index) found = trackInfo;
            }
        }
        final TrackInfo selected = found;
        if (selected != null && selected.getType() == TrackInfo.Type.TYPE_VOD) vodTrack = selected;
        post(new Runnable() {
            @Override
            public void run() {
                if (onTrackChangedListener == null) return;
                if (selected != null) {
                    onTrackChangedListener.onChangedSuccess(selected);
                } else {
                    onTrackChangedListener.onChangedFail(null, new ErrorInfo(ErrorCode.ERROR_INVALID_TRACK, "no track " + index, null));
                }
            }
        });
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnRenderingStartListener(OnRenderingStartListener listener) {
        onRenderingStartListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnLoadingStatusListener(OnLoadingStatusListener listener) {
        onLoadingStatusListener = listener;
    }

    @Override
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    @Override
    public void setOnTrackChangedListener(OnTrackChangedListener listener) {
        onTrackChangedListener = listener;
    }
}
