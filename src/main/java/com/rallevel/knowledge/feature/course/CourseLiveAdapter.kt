/*
 * Binds Live items to item_course_live rows, picking the state text, count label, button text and
 * click callback by comparing each item's start and end with a currentTime held by the adapter.
 * Rows starting within two hours get a CountDownTimer that refreshes the label every 100 ms and
 * switches the row to the live state when it finishes. Timers are keyed by view holder, so a
 * recycled holder's old timer is cancelled before it is bound again. Later starts show a
 * day-relative time from formatStartTime, measured from dayStart, the midnight of currentTime's
 * day. setCurrentTime affects only later binds, not rows already shown.
 */
package com.rallevel.knowledge.feature.course

import android.os.CountDownTimer
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.course.Live
import com.rallevel.player.utils.DurationFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class CourseLiveAdapter(currentTime: Long) : BaseQuickAdapter<Live, BaseViewHolder>(R.layout.item_course_live) {

    private var listener: OnLiveItemClickListener? = null

    private var currentTime: Long = currentTime

    /**
     * Each holder maps to at most one running timer; an entry is removed only when that holder is
     * bound again.
     */
    private val timers = HashMap<BaseViewHolder, CountDownTimer>()

    override fun convert(helper: BaseViewHolder, item: Live) {
        bindLive(helper, item)
    }

    protected fun bindLive(helper: BaseViewHolder, item: Live) {
        // Without this cancel, a timer started for an earlier item would keep writing into the
        // reused row.
        timers.remove(helper)?.cancel()
        helper.setText(R.id.tv_live_title, item.name)
        helper.setText(R.id.tv_live_sub_title, item.description)
        // The bounds are inclusive for the live case: start == currentTime or end == currentTime
        // falls through to the else branch.
        if (item.start > currentTime || item.end < currentTime) {
            //直播还没开始或者已经结束
            if (currentTime < item.start) {
                val duration = item.start - currentTime
                // Two hours is 7,200,000 ms; a start 90 minutes ahead (5,400,000 ms) gets a
                // countdown, a start 3 hours ahead gets a formatted time.
                if(duration<(2 * 60 * 60 * 1000)){
                    timers[helper] = object : CountDownTimer(duration, 100) {
                        override fun onFinish() {
                            helper.setText(R.id.mTvLiveState,"正在直播")
                            helper.setText(R.id.mTvCourseViewCount, item.ol.toString() + "人次观看")
                            helper.setText(R.id.mTvLiveText, "观看直播")
                            helper.getView<View>(R.id.mRLLive).setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    listener?.onLiveClick(item)
                                }
                            })
                        }

                        override fun onTick(time: Long) {
                            helper.setText(R.id.mTvLiveState,"即将开始" + (DurationFormatter.formatDuration(time)))
                        }
                    }.start()
                }else{
                    helper.setText(R.id.mTvLiveState, formatStartTime(item.start))
                }
                // These labels and the buy callback are set in both sub-cases and stay until the
                // timer's onFinish replaces them.
                helper.setText(R.id.mTvCourseViewCount, item.buyV.toString() + "人已购买")
                helper.setText(R.id.mTvLiveText, "预约购买")
                helper.getView<View>(R.id.mRLLive).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener?.onBuyClick(item)
                    }
                })
            } else if (currentTime > item.end) {
                helper.setText(R.id.mTvLiveState, "已结束")
                helper.setText(R.id.mTvCourseViewCount, item.pv.toString() + "人次观看")
                helper.setText(R.id.mTvLiveText, "观看")
                helper.getView<View>(R.id.mRLLive).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener?.onReplayClick(item)
                    }
                })
            }
        } else {
            helper.setText(R.id.mTvLiveState,"正在直播")
            helper.setText(R.id.mTvCourseViewCount, item.ol.toString() + "人在观看")
            helper.setText(R.id.mTvLiveText, "观看直播")
            helper.getView<View>(R.id.mRLLive).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onLiveClick(item)
                }
            })
        }
    }

    private fun formatStartTime(date: Long): String {
        // The offset is from midnight of currentTime's day; a start at 10:00 the day after
        // tomorrow is 2 days 10 hours, so it shows 后天10:00.
        val offsetTime = date - dayStart
        return if (offsetTime > 3 * 24 * 3600 * 1000) {//3天以外，显示具体时间
            TimeUtils.millis2String(date, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
        } else if (offsetTime > 2 * 24 * 3600 * 1000) {//3天以内2天以外
            // %tR formats the millis as 24-hour HH:mm.
            String.format("后天%tR", date)
        } else if (offsetTime > 1 * 24 * 3600 * 1000) {//2天以内1天以外
            String.format("明天%tR", date)
        } else {//1天以内
            String.format("今天%tR", date)
        }
    }

    fun setCurrentTime(currentTime: Long) {
        this.currentTime = currentTime
    }

    /**
     * Recomputed on each access in the default time zone, so it follows the latest setCurrentTime.
     */
    private val dayStart: Long
        get() {
            val cal = Calendar.getInstance()//获取当前日期
            cal.time = Date(currentTime)
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal.timeInMillis
        }

    fun setOnLiveItemClickListener(l: OnLiveItemClickListener) {
        this.listener = l
    }

    /**
     * onLiveClick serves live rows and finished countdowns, onBuyClick rows not yet started,
     * onReplayClick ended rows.
     */
    interface OnLiveItemClickListener {
        fun onLiveClick(item: Live)
        fun onBuyClick(item: Live)
        fun onReplayClick(item: Live)
    }
}
