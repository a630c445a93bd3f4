/*
 * Binds each MeetingPlanEntity in a quick-adapter list to an item row. The row shows the meeting
 * name, a start-end time range with the room id, and a styled date line ending in a day label.
 */
package com.rallevel.knowledge.feature.meeting

import android.annotation.SuppressLint
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.rallevel.knowledge.R
import com.rallevel.knowledge.data.entity.meeting.MeetingPlanEntity
import com.rallevel.knowledge.util.AppHelper
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ReserveMeetingAdapter : BaseQuickAdapter<MeetingPlanEntity, BaseViewHolder>(R.layout.item_reseve_meeting) {
    override fun convert(helper: BaseViewHolder, item: MeetingPlanEntity) {
        bindMeetingPlan(helper, item)
    }

    @SuppressLint("SetTextI18n")
    protected fun bindMeetingPlan(holder: BaseViewHolder, data: MeetingPlanEntity) {
        holder.setText(R.id.mTvMeetingName, data.name)
        // Both times use the device locale and the default time zone. For example, a start of
        // 09:00, an end of 10:30 and room 123 give "09:00-10:30 123".
        holder.setText(R.id.mTvMeetingRoom, "${TimeUtils.millis2String(data.startDateTime, SimpleDateFormat("HH:mm", Locale.getDefault()))}-${TimeUtils.millis2String(data.endDateTime, SimpleDateFormat("HH:mm", Locale.getDefault()))} ${data.roomId}")

        // The label is the today text for a start today, and the second text when
        // AppHelper.isDayAfterTomorrow is true. Otherwise it is AppHelper.onResult for the
        // Calendar weekday number, 1 for Sunday through 7 for Saturday.
        val tomorrow:String?
        if (TimeUtils.isToday(data.startDateTime)){
            tomorrow = "今天"
        }else if (AppHelper.isDayAfterTomorrow(data.startDateTime)){
            tomorrow = "明天"
        }else{
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = data.startDateTime
            tomorrow = AppHelper.onResult(calendar.get(Calendar.DAY_OF_WEEK))
        }

        val calendar = Calendar.getInstance()
        calendar.timeInMillis = data.startDateTime
        // Calendar.MONTH is zero-based, so March (2) shows as 3. A start on 5 March today reads
        // "05 3月 今天", with the day in 32dp bold.
        SpanUtils.with(holder.getView<TextView>(R.id.mTvMeetingTime))
            .append(TimeUtils.millis2String(data.startDateTime, SimpleDateFormat("dd", Locale.getDefault()))).setFontSize(32, true).setBold().append(" ")
            .append("${calendar.get(Calendar.MONTH) + 1}").append("月 ")
            .append(tomorrow ?: "").create()

    }
}
