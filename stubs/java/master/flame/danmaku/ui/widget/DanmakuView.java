// Stand-in for DanmakuFlameMaster (not served here): only the members this app calls.
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 弹幕层：保存解析器给出的和 addDanmaku 加入的弹幕，按自己的时钟（start/pause/resume/seekTo）
 * 把出现时间落在最近几秒内的弹幕从右向左画出。
 */
public class DanmakuView extends View {
    private static final long DURATION = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private final Set<BaseDanmaku> shown = Collections.newSetFromMap(new IdentityHashMap<BaseDanmaku, Boolean>());
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private IDanmakus danmakus = new Danmakus();
    private boolean prepared;
    private boolean started;
    private boolean paused = true;
    private long baseTime;
    private long startUptime;

    public DanmakuView(Context context) {
        this(context, null);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    /**
     * This stub switches the view's layer type, unlike the library, which turns its bitmap cache
     * of rendered items on or off.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        setLayerType(enable ? LAYER_TYPE_HARDWARE : LAYER_TYPE_NONE, null);
    }

    /**
     * 取出解析器的弹幕后在主线程回调 prepared()。
     */
    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        // The parser runs on the calling thread here, while the library prepares on its own
        // drawing thread.
        IDanmakus parsed = parser == null ? null : parser.getDanmakus();
        if (parsed != null) danmakus = parsed;
        handler.post(() -> {
            prepared = true;
            if (callback != null) callback.prepared();
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        if (!prepared) return;
        started = true;
        baseTime = 0;
        startUptime = SystemClock.uptimeMillis();
        paused = false;
        invalidate();
    }

    public void pause() {
        if (paused) return;
        baseTime = getCurrentTime();
        paused = true;
    }

    public void resume() {
        if (!prepared || !paused) return;
        if (!started) {
            start();
            return;
        }
        startUptime = SystemClock.uptimeMillis();
        paused = false;
        invalidate();
    }

    public boolean isPaused() {
        return paused;
    }

    public void seekTo(Long ms) {
        baseTime = ms == null ? 0 : Math.max(0, ms);
        startUptime = SystemClock.uptimeMillis();
        shown.clear();
        invalidate();
    }

    public long getCurrentTime() {
        return paused ? baseTime : baseTime + SystemClock.uptimeMillis() - startUptime;
    }

    /** 停止绘制，丢弃未执行的 prepared 回调。 */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        paused = true;
    }

    public void addDanmaku(BaseDanmaku item) {
        danmakus.addItem(item);
        invalidate();
    }

    /**
     * The argument is ignored and every item is dropped, even for false, which in the library
     * keeps items already on screen.
     */
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        danmakus.clear();
        shown.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!prepared) return;
        long now = getCurrentTime();
        timer.update(now);
        if (callback != null) callback.updateTimer(timer);
        float speed = config == null ? 1f : config.scrollSpeedFactor;
        float scale = config == null ? 1f : config.scaleTextSize;
        int margin = config == null ? 0 : config.margin;
        // Unlike the library, which gives each item its own duration, every item here shows for a
        // fixed 4000 ms divided by speed. For example, a speed of 2 gives a 2000 ms window.
        List<BaseDanmaku> visible = danmakus.subList(now - (long) (DURATION / speed), now);
        float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        int line = 0;
        for (BaseDanmaku item : visible) {
            if (item.text == null) continue;
            paint.setTextSize((item.textSize > 0 ? item.textSize : defaultSize) * scale);
            paint.setColor(item.textColor);
            paint.setShadowLayer(2f, 0f, 0f, item.textShadowColor);
            String text = item.text.toString();
            float textWidth = paint.measureText(text);
            float progress = (now - item.getTime()) * speed / DURATION;
            float x = getWidth() - progress * (getWidth() + textWidth);
            float lineHeight = paint.getTextSize() + margin / 4f;
            int lines = Math.max(1, (int) (getHeight() / Math.max(1f, lineHeight)));
            float y = lineHeight * (line++ % lines + 1);
            canvas.drawText(text, x, y, paint);
            if (shown.add(item) && callback != null) callback.danmakuShown(item);
        }
        if (!paused) {
            postInvalidateOnAnimation();
        } else if (callback != null) {
            callback.drawingFinished();
        }
    }
}
