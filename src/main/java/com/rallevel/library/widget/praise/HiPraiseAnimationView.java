/*
 * Draws a list of Praise animations on one view, each timed from its own start: a Runnable
 * re-posts itself every 16 ms while running and the list is non-empty, and each pass invalidates
 * so onDraw turns elapsed time into a 0-to-1 progress per item. Items that reach 1 are dropped and
 * their onFinished is called. The running flag gates both the frame loop and drawing, and
 * addPraise moves itself to the main thread before touching the list.
 */
package com.rallevel.library.widget.praise;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 点赞飘心动画视图：addPraise 加入的元素在 start 与 stop 之间逐帧绘制，播放完后回调并移除
 */
public class HiPraiseAnimationView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Items in add order, changed only on the main thread because addPraise hops there first.
     */
    private final List<Item> items = new ArrayList<>();
    /**
     * False after stop or detach; onDraw then draws nothing and the frame loop ends at its next
     * run.
     */
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            invalidate();
            if (!items.isEmpty()) {
                // next frame in 16 ms (not postOnAnimation, which may come back at once when nothing draws)
                postDelayed(this, 16);
            }
        }
    };

    public HiPraiseAnimationView(Context context) {
        this(context, null);
    }

    public HiPraiseAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HiPraiseAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 开始播放；停止期间加入的元素从此刻开始计时
     */
    public void start() {
        if (running) return;
        running = true;
        long now = SystemClock.uptimeMillis();
        for (Item item : items) {
            // Items added while stopped were stamped at add time; restamping keeps the wait before
            // start out of their progress.
            item.startTime = now;
        }
        postOnAnimation(frame);
    }

    /**
     * 停止播放并清空未播完的元素
     */
    public void stop() {
        running = false;
        removeCallbacks(frame);
        items.clear();
        invalidate();
    }

    public void addPraise(Praise praise) {
        if (praise == null) return;
        // 非主线程加入时切回主线程
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            post(() -> addPraise(praise));
            return;
        }
        items.add(new Item(praise, SystemClock.uptimeMillis()));
        // Only the first item restarts the loop, since the frame stops re-posting only after
        // finding the list empty.
        if (running && items.size() == 1) {
            postOnAnimation(frame);
        }
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) return;
        long now = SystemClock.uptimeMillis();
        int width = getWidth();
        int height = getHeight();
        List<Praise> finished = null;
        Iterator<Item> iterator = items.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            // Clamped to 1 ms so a zero or negative duration finishes the item instead of dividing
            // by zero; e.g. 1000 ms with 250 ms elapsed gives 0.25.
            long duration = Math.max(1L, item.praise.getDuration());
            float progress = (now - item.startTime) / (float) duration;
            if (progress >= 1f) {
                iterator.remove();
                if (finished == null) finished = new ArrayList<>();
                finished.add(item.praise);
                continue;
            }
            item.praise.draw(canvas, paint, Math.max(0f, progress), width, height);
        }
        // Callbacks run after the loop, so one that calls addPraise doesn't change the list under
        // the iterator.
        if (finished != null) {
            for (Praise praise : finished) {
                praise.onFinished();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
        removeCallbacks(frame);
    }

    private static class Item {
        final Praise praise;
        long startTime;

        Item(Praise praise, long startTime) {
            this.praise = praise;
            this.startTime = startTime;
        }
    }
}
