/*
 * On each invalidate, draws a full background ring and then a progress arc. Both are inset by half
 * the stroke width from the padded bounds, so the stroke is not clipped at the edges. The setters
 * only store a value and invalidate; the arc is worked out at draw time from the current pair.
 */
package com.rallevel.knowledge.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.rallevel.knowledge.R

/**
 * 圆形播放进度：灰色底环上按 curProcess/maxProcess 画出红色弧
 */
class CircleSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(context, attrs, defStyleAttr) {

    private var maxProcess = 100
    private var curProcess = 0
    /**
     * 2dp converted to pixels, used by both paints and by the inset in onDraw.
     */
    private val strokeWidth = 2 * resources.displayMetrics.density
    private val bounds = RectF()

    private val backPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@CircleSeekBar.strokeWidth
        color = ContextCompat.getColor(context, R.color.bg_gray_color)
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeWidth = this@CircleSeekBar.strokeWidth
        color = ContextCompat.getColor(context, R.color.colorAccent)
    }

    /**
     * A max of 0 or less (duration not known yet) draws no arc.
     */
    fun setMaxProcess(max: Int) {
        maxProcess = max
        invalidate()
    }

    fun setCurProcess(cur: Int) {
        curProcess = cur
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokeWidth / 2
        bounds.set(paddingLeft + half, paddingTop + half, width - paddingRight - half, height - paddingBottom - half)
        canvas.drawArc(bounds, 0f, 360f, false, backPaint)
        if (maxProcess > 0) {
            // Kotlin's coerceIn throws when its upper bound is below its lower bound, and the
            // maxProcess > 0 check rules that out. For example, 50 of 200 sweeps 90 degrees, and
            // 250 of 200 is clamped to a full circle.
            val sweep = 360f * curProcess.coerceIn(0, maxProcess) / maxProcess
            // Starting at -90 puts the arc's start at the top, and a positive sweep runs
            // clockwise.
            canvas.drawArc(bounds, -90f, sweep, false, progressPaint)
        }
    }
}
