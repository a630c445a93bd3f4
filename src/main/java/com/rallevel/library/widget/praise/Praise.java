package com.rallevel.library.widget.praise;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 一个点赞动画元素，由 HiPraiseAnimationView 按进度逐帧绘制
 */
public interface Praise {

    /**
     * @param progress 动画进度 0..1
     * @param width    画布宽
     * @param height   画布高
     */
    void draw(Canvas canvas, Paint paint, float progress, int width, int height);

    /**
     * 动画时长(ms)
     */
    long getDuration();

    /**
     * 动画播放完毕
     */
    void onFinished();
}
