/*
 * Builds the screen that either creates a meeting reservation or edits an existing one, chosen by
 * the is_edit_mode intent extra. initData fills the form, either from the passed MeetingPlanEntity
 * or with a default subject and the next half-hour slot. It then ties the switches to the boolean
 * fields and the clicks to throttled streams, and finally builds two three-wheel pickers over 31
 * days, 24 hours and quarter hours. Start and end times are kept only as "yyyy-MM-dd HH:mm" text
 * in two TextViews; the pickers, validation and submission all parse that text back into millis.
 * Submitting validates the form, calls MeetingApi to create or edit with a loading indicator,
 * posts an EventBus message and closes the screen.
 */
package com.rallevel.knowledge.feature.meeting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.view.RxView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.entity.TimeOption
import com.rallevel.knowledge.data.entity.meeting.MeetingPlanEntity
import com.rallevel.knowledge.data.api.MeetingApi
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.event.MessageEvent
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_reserve_meeting.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

/*
* @Description 预定会议
*/
class ReserveMeetingActivity : WUBaseActivity() {

    /**
     * Each toggle is kept in step with its switch by the listeners in initData. The password,
     * mute, calendar and watermark values become the password argument and the 0/1 flags of the
     * create and edit requests.
     */
    private var passwordEnabled = false //密码开关
    private var muteEnabled = false     //静音开关
    private var cameraEnabled = false   //摄像头开关
    private var calendarEnabled = true  //会程同步开关
    private var watermarkEnabled = false//水印开关

    /**
     * Both pickers stay null until initPickers runs at the end of initData, so the click handlers
     * reach them through safe calls.
     */
    private var startTimePicker: OptionsPickerView<String>? = null //开始时间选择器
    private var endTimePicker: OptionsPickerView<String>? = null//结束时间选择器
    private var baseDayOfYear = 0 //日期列表首日在一年中的序号
    /**
     * initPickers replaces this with the real length of the current year (365 or 366). It is the
     * modulus used to turn a date back into a picker day index.
     */
    private var daysOfBaseYear = 365 //日期列表首日所在年份的天数

    private var editMode = false //是否是编辑模式
    private var meetingPlan: MeetingPlanEntity? = null   //在编辑模式下有效

    override fun getLayoutId(): Int = R.layout.activity_reserve_meeting

    override fun initViews() {

    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // The as? cast yields null when the extra is missing or of another type. Every edit-mode
        // read below then falls back to null, false or 0.
        editMode = intent.getBooleanExtra("is_edit_mode", false)
        meetingPlan = intent.getSerializableExtra("meeting_info") as? MeetingPlanEntity
        if (editMode) {
            mEtMeetingSubject.setText(meetingPlan?.name)
            mFinishBtn.text = "确认修改"
            // A password counts as on only when the saved one is non-empty. Status fields are
            // compared with 1, so null or any other value leaves that switch off.
            passwordEnabled = ObjectUtils.isNotEmpty(meetingPlan?.password)
            muteEnabled = meetingPlan?.soundStatus == 1
            calendarEnabled = meetingPlan?.calendarStatus == 1
            watermarkEnabled = meetingPlan?.watermarkStatus == 1
            mEtMeetingPwd.setText(
                if (passwordEnabled) meetingPlan?.password.toString() else ""
            )
            mSwitchPwd.isChecked = passwordEnabled
            mLlMeetingPwd.visibility = if (passwordEnabled) View.VISIBLE else View.GONE
            mSwitchMute.isChecked = muteEnabled
            mSwitchCalendar.isChecked = calendarEnabled
            mSwitchWaterMask.isChecked = watermarkEnabled
            // A missing start or end time is formatted from 0 millis, the epoch, in the device
            // time zone.
            mTvStartTime.text =
                    TimeUtils.millis2String(meetingPlan?.startDateTime ?: 0L, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
            mTvEndTime.text =
                    TimeUtils.millis2String(meetingPlan?.endDateTime ?: 0L, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
        } else {
            // A new meeting's default subject is the user's nickname plus a suffix. If there is no
            // nickname, the subject is left blank.
            mEtMeetingSubject.setText(if (ObjectUtils.isNotEmpty(AppHelper.getUserInfo()?.nickname)) "${AppHelper.getUserInfo()?.nickname}预定的会议" else "")
            mFinishBtn.text = "完成"
            setDefaultTimes()
        }

        // Puts the cursor after the prefilled subject text.
        mEtMeetingSubject.setSelection(mEtMeetingSubject.text.length)
        //密码开关
        mSwitchPwd.setOnCheckedChangeListener { _, isChecked ->
            passwordEnabled = isChecked
            // Hiding the password row keeps its text, but the submit methods then send null
            // because passwordEnabled is false.
            mLlMeetingPwd.visibility = if (passwordEnabled) View.VISIBLE else View.GONE
        }
        //静音
        mSwitchMute.setOnCheckedChangeListener { _, isChecked ->
            muteEnabled = isChecked
        }
        //摄像头
        mSwitchCamera.setOnCheckedChangeListener { _, isChecked ->
            cameraEnabled = isChecked
        }
        //日历同步
        mSwitchCalendar.setOnCheckedChangeListener { _, isChecked ->
            calendarEnabled = isChecked
        }
        // 水印
        mSwitchWaterMask.setOnCheckedChangeListener { _, isChecked ->
            watermarkEnabled = isChecked
        }

        //完成
        RxView.clicks(mFinishBtn).throttleFirst(1L, TimeUnit.SECONDS)
            .subscribe(Consumer<Any> { if (editMode) submitUpdate() else submitCreate() })
        //开始时间
        RxView.clicks(mTvStartTime).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
            // Turns the shown start time back into wheel positions. The day is taken relative to
            // baseDayOfYear, the hour index equals HOUR_OF_DAY because hourList runs 00 to 23, and
            // the minute goes through minuteToIndex.
            val cal = Calendar.getInstance()
            cal.time = TimeUtils.string2Date(mTvStartTime.text.toString(), SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
            // Wrap example: base 360 in a 365-day year and a start on 2 January (day 2) gives (2 -
            // 360 + 365) % 365 = 7.
            startTimePicker?.setSelectOptions((cal.get(Calendar.DAY_OF_YEAR) - baseDayOfYear + daysOfBaseYear) % daysOfBaseYear, cal.get(Calendar.HOUR_OF_DAY), minuteToIndex(cal.get(Calendar.MINUTE)))
            startTimePicker?.show()
        })
        //结束时间
        RxView.clicks(mTvEndTime).throttleFirst(1L, TimeUnit.SECONDS).subscribe(Consumer<Any> {
            val cal = Calendar.getInstance()
            cal.time = TimeUtils.string2Date(mTvEndTime.text.toString(), SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
            endTimePicker?.setSelectOptions((cal.get(Calendar.DAY_OF_YEAR) - baseDayOfYear + daysOfBaseYear) % daysOfBaseYear, cal.get(Calendar.HOUR_OF_DAY), minuteToIndex(cal.get(Calendar.MINUTE)))
            endTimePicker?.show()
        })

        // Runs last and also sets baseDayOfYear and daysOfBaseYear, which the click handlers above
        // read only when they fire.
        initPickers()
    }

    private fun setDefaultTimes() {
        //设置开始时间与结束时间
        var startTimeMillis: Long
        var endTimeMillis: Long

        //开始时间默认取下一个半点或整点
        val cal = Calendar.getInstance()
        // Minutes 0 to 29 move to :30 of the same hour, so 14:10 becomes 14:30.
        if (cal.get(Calendar.MINUTE) < 30) {
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), 30, 0)
            startTimeMillis = cal.timeInMillis
        } else {
            cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), 30, 0)
            startTimeMillis = cal.timeInMillis
            // Minutes 30 to 59 also pin to :30 and then add 30 minutes, so 14:45 becomes 14:30 and
            // then 15:00.
            startTimeMillis += (1000 * 60 * 30).toLong()
        }
        //结束时间默认为开始时间后半小时
        endTimeMillis = startTimeMillis + 1000 * 60 * 30
        val startTime = TimeUtils.millis2String(startTimeMillis, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
        val endTime = TimeUtils.millis2String(endTimeMillis, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()))
        mTvStartTime.text = startTime
        mTvEndTime.text = endTime
    }

    @SuppressLint("CheckResult")
    private fun submitCreate() {
        // Checks run in order, and the first failure shows a toast and returns without sending a
        // request.
        if (ObjectUtils.isEmpty(mEtMeetingSubject.text.toString())) {
            ToastUtils.showShort("请输入会议主题")
            return
        }

        if (passwordEnabled && ObjectUtils.isEmpty(mEtMeetingPwd.text.toString())) {
            ToastUtils.showShort("入会密码不能为空")
            return
        }
        // Rejects a non-empty password shorter than 4 characters, such as "123".
        if (passwordEnabled && ObjectUtils.isNotEmpty(mEtMeetingPwd.text.toString()) && mEtMeetingPwd.text.length < 4) {
            ToastUtils.showShort("密码应为4~6位数字")
            return
        }

        //开始时间不能早于当前时间的判断
        if (TimeUtils.string2Millis(
                mTvStartTime.text.toString(),
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            ) < System.currentTimeMillis()
        ) {
            ToastUtils.showShort("开始时间不能早于当前时间")
            return
        }

        // Sends the minute-precision times parsed from the TextViews, calendar, mute and watermark
        // as 1 or 0, and the password only when the switch is on.
        val observable = MeetingApi.createPlan(
            mEtMeetingSubject.text.toString(),
            TimeUtils.string2Millis(mTvStartTime.text.toString(), SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())),
            TimeUtils.string2Millis(mTvEndTime.text.toString(), SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())),
            if (calendarEnabled) 1 else 0,
            if (passwordEnabled) mEtMeetingPwd.text.toString() else null,
            if (muteEnabled) 1 else 0,
            if (watermarkEnabled) 1 else 0
        )
        // doOnSubscribe shows the loading indicator when the request is subscribed, and doFinally
        // hides it after success, error or disposal.
        observable.doOnSubscribe {
            showDefaultLoading()
        }.doFinally(Action {
            hideLoading()
        }).subscribe(
            {
                // Opens the details screen with the returned id, or null if the response has no
                // data, then posts event code 2829 and closes this screen.
                startActivity<MeetingDetailsActivity>("meeting_id" to it.data?.id)
                EventBus.getDefault().post(MessageEvent(2829))
                finish()
            }, SubmitErrorConsumer, SubmitEmptyAction, { addDisposable(it) }
        )
    }

    @SuppressLint("CheckResult")
    private fun submitUpdate() {
        // Applies the same subject, password and start-time checks as submitCreate, written as
        // nested ifs.
        if (ObjectUtils.isEmpty(mEtMeetingSubject.text.toString())) {
            ToastUtils.showShort("请输入会议主题")
            return
        }

        if (passwordEnabled) {
            if (ObjectUtils.isEmpty(mEtMeetingPwd.text.toString())) {
                ToastUtils.showShort("入会密码不能为空")
                return
            }
        }

        if (passwordEnabled) {
            if (ObjectUtils.isNotEmpty(mEtMeetingPwd.text.toString())) {
                if (mEtMeetingPwd.text.length < 4) {
                    ToastUtils.showShort("密码应为4~6位数字")
                    return
                }
            }
        }

        //开始时间不能早于当前时间的判断
        if (TimeUtils.string2Millis(
                mTvStartTime.text.toString(),
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            ) < System.currentTimeMillis()
        ) {
            ToastUtils.showShort("开始时间不能早于当前时间")
            return
        }

        // Sends the id of the plan passed in, which is null if the meeting_info extra was absent.
        val observable = MeetingApi.editPlan(
            meetingPlan?.id,
            mEtMeetingSubject.text.toString(),
            TimeUtils.string2Millis(mTvStartTime.text.toString(), SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())),
            TimeUtils.string2Millis(mTvEndTime.text.toString(), SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())),
            if (calendarEnabled) 1 else 0,
            if (passwordEnabled) mEtMeetingPwd.text.toString() else null,
            if (muteEnabled) 1 else 0,
            if (watermarkEnabled) 1 else 0
        )
        observable.doOnSubscribe {
            showDefaultLoading()
        }.doFinally(Action {
            hideLoading()
        }).subscribe(
            {
                // A successful edit posts event code 3075 and closes, without opening the details
                // screen.
                EventBus.getDefault().post(MessageEvent(3075))
                finish()
            }, ReserveErrorConsumer, ReserveEmptyAction, { addDisposable(it) }
        )
    }

    @SuppressLint("SetTextI18n")
    private fun initPickers() {
        // timeOptions and dayList are filled in step, so a picker day index points to the same
        // date in both.
        val timeOptions = mutableListOf<TimeOption>()
        val dayList = mutableListOf<String>()

        val hourList = arrayListOf("00", "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23")
        val minuteList = arrayListOf("00", "15", "30", "45")

        val cal = Calendar.getInstance()
        // The picker's day index is DAY_OF_YEAR minus this value. With a base of 100, day 103 is
        // index 3; past 31 December the base year's length is added (base 350 of 365, day 5 is
        // index 20).
        baseDayOfYear = cal.get(Calendar.DAY_OF_YEAR)
        daysOfBaseYear = cal.getActualMaximum(Calendar.DAY_OF_YEAR)
        // The range is inclusive, giving 31 entries: today plus the next 30 days.
        for (day in cal.get(Calendar.DAY_OF_YEAR)..cal.get(Calendar.DAY_OF_YEAR) + 30) {
            // The first pass keeps today, and each later pass adds one day; Calendar rolls over
            // the month and the year itself.
            if (day > baseDayOfYear) cal.add(Calendar.DATE, 1)
            val mouth = cal.get(Calendar.MONTH) + 1
            val dayOfMouth = cal.get(Calendar.DATE)
            var dayOfWeek = cal.get(Calendar.DAY_OF_WEEK)
            // The stored millis keep the current time of day. Only the date part is used when a
            // picker selection is formatted.
            timeOptions.add(
                TimeOption(
                    "${mouth}月${dayOfMouth}日${AppHelper.onResult(dayOfWeek)}",
                    cal.timeInMillis
                )
            )
            dayList.add("${mouth}月${dayOfMouth}日${AppHelper.onResult(dayOfWeek)}")
        }

        startTimePicker =
            OptionsPickerBuilder(
                this,
                object : OnOptionsSelectListener {
                    override fun onOptionsSelect(day: Int, hour: Int, minute: Int, v: View?) {
                        // Joins the chosen date with the hour and minute strings. For example, day
                        // 2, hour 9 and minute index 3 give the date two days ahead at 09:45.
                        val startTime = "${TimeUtils.millis2String(timeOptions[day].timeMillis, SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()))} ${hourList[hour]}:${minuteList[minute]}"
                        if (TimeUtils.string2Millis(
                                startTime,
                                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                            ) < System.currentTimeMillis()
                        ) {
                            ToastUtils.showShort("开始时间不能早于当前时间")
                        } else {
                            // Accepting a start always resets the end to start plus 30 minutes and
                            // discards any end chosen before.
                            mTvStartTime.text = startTime

                            //设置结束时间
                            val endTime =
                                TimeUtils.millis2String(
                                    TimeUtils.string2Millis(
                                        mTvStartTime.text.toString(),
                                        SimpleDateFormat(
                                            "yyyy-MM-dd HH:mm",
                                            Locale.getDefault()
                                        )
                                    ) + 1000 * 60 * 30,
                                    SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                                )
                            mTvEndTime.text = endTime
                        }
                    }
                })
                .setTitleText("开始时间")
                .build()
        // Both pickers get the same three lists, in the same order as the day, hour and minute
        // arguments of onOptionsSelect.
        startTimePicker?.setNPicker(
            dayList,
            hourList,
            minuteList
        )

        endTimePicker =
            OptionsPickerBuilder(
                this,
                object : OnOptionsSelectListener {
                    override fun onOptionsSelect(day: Int, hour: Int, minute: Int, v: View?) {
                        val endTime =
                            "${TimeUtils.millis2String(
                                timeOptions[day].timeMillis,
                                SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                            )} ${hourList[hour]}:${minuteList[minute]}"
                        val startTimeLong =
                            TimeUtils.string2Millis(
                                mTvStartTime.text.toString(),
                                SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm",
                                    Locale.getDefault()
                                )
                            )
                        val endTimeLong =
                            TimeUtils.string2Millis(
                                endTime,
                                SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm",
                                    Locale.getDefault()
                                )
                            )
                        // Keeps the end only if it is strictly later than the start and at most
                        // 86,400,000 ms (24 hours) after it. A start of 10:00 with an end of 10:15
                        // the next day is rejected.
                        if (endTimeLong == startTimeLong) {
                            ToastUtils.showShort("开始时间不能等于结束时间")
                        } else if (endTimeLong < startTimeLong) {
                            ToastUtils.showShort("结束时间不能早于开始时间")
                        } else if (endTimeLong - startTimeLong > 1000 * 60 * 60 * 24) {
                            ToastUtils.showShort("会议时长最多24小时")
                        } else {
                            mTvEndTime.text = endTime
                        }
                    }
                })
                .setTitleText("结束时间")
                .build()

        endTimePicker?.setNPicker(
            dayList,
            hourList,
            minuteList
        )
    }

    /**
     * Gives the minuteList index for a quarter-hour minute, so 45 maps to 3. Any other minute,
     * such as a saved 10:20, selects index 0 (":00").
     */
    private fun minuteToIndex(minute: Int): Int {
        return when (minute) {
            0 -> 0
            15 -> 1
            30 -> 2
            45 -> 3
            else -> 0
        }
    }

    /**
     * Depends on editMode, which initData sets from the intent extra.
     */
    override fun getTitleText(): String =
        if (editMode) "修改会议预定" else "预定会议"

    /**
     * The error callback of the edit request. Its body is empty, so after a failure the screen
     * stays open and only doFinally's hideLoading runs.
     */
    private object ReserveErrorConsumer : Consumer<Any> {
        override fun accept(e: Any?) {}
    }

    /**
     * The completion callback of the edit request; it has no body.
     */
    private object ReserveEmptyAction : Action {
        override fun run() {}
    }

    /**
     * The error callback of the create request. Like the edit one, it has an empty body.
     */
    private object SubmitErrorConsumer : Consumer<Any> {
        override fun accept(t: Any?) {}
    }

    /**
     * The completion callback of the create request; it has no body.
     */
    private object SubmitEmptyAction : Action {
        override fun run() {}
    }

}
