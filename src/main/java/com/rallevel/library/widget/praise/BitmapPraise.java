/*
 * Draws one bitmap rising from the bottom to the top of the area as progress goes from 0 to 1. It
 * sways sideways on a sine wave with a random amplitude and phase, grows in at the start and fades
 * at the end. onFinished notifies the callback.
 */
package com.rallevel.library.widget.praise;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * 以图片从底部向上飘动、左右摆动并逐渐淡出的点赞动画
 */
public class BitmapPraise implements Praise {

    private static final long DURATION = 2500L;
    private static final Random RANDOM = new Random();

    private final Bitmap bitmap;
    private final PraiseCallback callback;
    //左右摆动的幅度和方向
    private final float swing;
    private final float phase;

    public BitmapPraise(Bitmap bitmap, PraiseCallback callback) {
        this.bitmap = bitmap;
        this.callback = callback;
        // The amplitude falls between 0.15 and 0.35 of the view width.
        this.swing = 0.15f + RANDOM.nextFloat() * 0.2f;
        this.phase = RANDOM.nextFloat() * (float) Math.PI * 2;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float progress, int width, int height) {
        if (bitmap == null || bitmap.isRecycled()) return;
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        // One full sway per run: with swing 0.25 and width 400, the center moves up to 50 px
        // either side of 200.
        float centerX = width / 2f + (float) Math.sin(progress * Math.PI * 2 + phase) * width * swing / 2f;
        float top = (height - bh) * (1f - progress);
        // 开始时由小变大，最后 40% 淡出
        float scale = Math.min(1f, 0.4f + progress * 3f);
        // Scale reaches 1 at progress 0.2. At progress 0.8, alpha is 255 * 0.2 / 0.4, which
        // truncates to 127.
        int alpha = progress < 0.6f ? 255 : (int) (255 * (1f - progress) / 0.4f);
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        canvas.save();
        canvas.scale(scale, scale, centerX, top + bh / 2f);
        canvas.drawBitmap(bitmap, centerX - bw / 2f, top, paint);
        canvas.restore();
        // The alpha is reset because the Paint is shared with later draws.
        paint.setAlpha(255);
    }

    @Override
    public long getDuration() {
        return DURATION;
    }

    @Override
    public void onFinished() {
        if (callback != null) {
            callback.onCallback();
        }
    }
}
