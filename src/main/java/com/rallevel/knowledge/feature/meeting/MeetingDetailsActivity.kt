/*
 * Shows one meeting plan, fetched by the id passed in the launching intent, and lets the user
 * enter its room, edit it or cancel it. initData stores the id and wires the throttled enter
 * button, and initViews loads the plan. renderMeetingPlan keeps the loaded plan in meetingPlan,
 * which the enter and edit actions then read. The title's right button opens an edit/cancel
 * dialog, and a cancel that succeeds removes the plan on the server, posts an event and closes the
 * screen.
 */
package com.rallevel.knowledge.feature.meeting

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ObjectUtils
import com.jakewharton.rxbinding2.view.RxView
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.MeetingApi
import com.rallevel.knowledge.data.entity.meeting.EnterRoomEntity
import com.rallevel.knowledge.data.entity.meeting.MeetingPlanEntity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.widget.dialog.ConfirmCancelDialog
import com.rallevel.knowledge.widget.dialog.MeetingOperationDialog
import com.rallevel.library.event.MessageEvent
import kotlinx.android.synthetic.main.activity_meeting_details.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.internals.AnkoInternals
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * 会议详情页
 */
class MeetingDetailsActivity : WUBaseActivity() {

    /**
     * Becomes 0 when the intent has no "meeting_id" extra; both the detail request and the remove
     * request send this value.
     */
    private var meetingId :Long = 0;

    /**
     * Stays null until a detail response arrives; entering the room and the edit action both read
     * it.
     */
    private var meetingPlan: MeetingPlanEntity? = null

    override fun getLayoutId(): Int = R.layout.activity_meeting_details

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        // loadMeetingDetails sends meetingId, so it must be set before the first load.
        meetingId = intent.getLongExtra("meeting_id", 0)
        // throttleFirst lets through the first tap and drops any further taps within the next
        // second, so a quick double tap sends one enter request.
        RxView.clicks(mEnterBtn)
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe {
                enterRoom(meetingPlan?.roomId.toString())
            }
    }

    override fun getTitleText(): String = "会议详情"

    override fun getRightText(): String = "操作"

    override fun initViews() {
       loadMeetingDetails()

    }

    @SuppressLint("CheckResult")
    private fun loadMeetingDetails(){
        // The loading indicator is shown on subscribe and hidden on success or error alike; errors
        // and completion are ignored, and the Disposable goes to addDisposable.
        MeetingApi.getPlanDetail(meetingId)
            .doOnSubscribe{ showDefaultLoading() }
            .doFinally { hideLoading() }
            .subscribe({
                renderMeetingPlan(it.data)
            },{

            },{

            },{
                addDisposable(it)
            })
    }

    private fun renderMeetingPlan(meetingPlan: MeetingPlanEntity?){
        this.meetingPlan = meetingPlan;
        // The enter button is enabled only while a non-null plan is shown.
        mEnterBtn.isEnabled = meetingPlan != null
        // A null plan leaves every text field with its earlier content; only the button state
        // changes.
        if (meetingPlan != null){
            mTvMeetingSubject.setText(meetingPlan?.name)
            mTvMeetingNo.setText(meetingPlan?.roomId.toString())
            mTvStartTime.setText(TimeUtils.millis2String(meetingPlan.startDateTime, SimpleDateFormat("HH:mm", Locale.getDefault())))
            mTvEndTime.setText(TimeUtils.millis2String(meetingPlan.endDateTime, SimpleDateFormat("HH:mm", Locale.getDefault())))
            mTvStartDate.setText(TimeUtils.millis2String(meetingPlan.startDateTime, SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())))
            mTvEndDate.setText(TimeUtils.millis2String(meetingPlan.endDateTime, SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())))
            // A status of 1 shows "未开始", and any other value shows "已结束".
            mTvStatus.setText(if (meetingPlan.status == 1) "未开始" else "已结束")
            // A null or empty password hides both the password row and its divider line.
            if (!ObjectUtils.isNotEmpty(meetingPlan.password)){
                mLlMeetingPwd.visibility = View.GONE
                mLinePwd.visibility = View.GONE
            }else {
                mLlMeetingPwd.visibility = View.VISIBLE
                mLinePwd.visibility = View.VISIBLE
                mTvMeetingPwd.setText(meetingPlan.password)
            }
            // Integer division drops leftover seconds: 5,400,000 ms gives 5400 s, then 90 minutes,
            // 1 hour and m = 30, so "1小时30分钟" is shown; 3,600,000 ms shows "1小时" and 1,800,000 ms
            // shows "30分钟".
            val timeLength : Long = (meetingPlan.endDateTime - meetingPlan.startDateTime) / 1000
            val minuteLength : Long = timeLength / 60
            val hourLength : Long = minuteLength / 60
            val m : Long = minuteLength % 60
            if (hourLength == 0L) {
                mTvMeetingLength.setText("${m}分钟")
            }else if (m == 0L) {
                mTvMeetingLength.setText("${hourLength}小时")
            }else{
                mTvMeetingLength.setText("${hourLength}小时${m}分钟")
            }

        }
    }

    override fun onTitleRightClick() {
        super.onTitleRightClick()
        val m = MeetingOperationDialog(this, object : MeetingOperationDialog.MeetingOperationListener
        {
            override fun onEdit() {
                // Opens the reserve screen in edit mode and passes the plan currently held, which
                // may be null.
                AnkoInternals.internalStartActivity(this@MeetingDetailsActivity, ReserveMeetingActivity::class.java, arrayOf("is_edit_mode" to true, "meeting_info" to this@MeetingDetailsActivity.meetingPlan))
            }

            override fun onCancel() {
                // The left button ("再想想") has an empty handler, so it does nothing beyond what the
                // dialog itself does.
                var c = ConfirmCancelDialog(this@MeetingDetailsActivity,"确定取消会议？","再想想","确定取消")
                c.setOnClickButtonListener(object: ConfirmCancelDialog.ConfirmCancelListener{
                    override fun onLeftClicked() {

                    }

                    @SuppressLint("CheckResult")
                    override fun onRightClicked() {
                        MeetingApi.removePlan(meetingId)
                            .doOnSubscribe{ showDefaultLoading() }
                            .doFinally { hideLoading() }
                            .subscribe({
                                // Posts code 2952 only after the remove call succeeds, then closes
                                // this screen.
                                EventBus.getDefault().post(MessageEvent(2952))
                                this@MeetingDetailsActivity.finish()
                            },{

                            },{

                            },{
                                addDisposable(it)
                            })
                    }
                })
                c.show()

            }
        })
        m.show()
    }

    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        // Only code 3075 reloads the details; every other code is left to the base class.
        if (event?.code == 3075){
            loadMeetingDetails()
        }
    }

    /**
     * 进入房间
     */
    @SuppressLint("CheckResult")
    private fun enterRoom(roomId : String) {
        // getUserSig is requested only after enterRoom emits, and its data becomes the signature
        // in EnterRoomEntity.
        MeetingApi.enterRoom(roomId)
            .flatMap {
                MeetingApi.getUserSig(roomId)
            }
            .doOnSubscribe {
                showDefaultLoading()
            }
            .doFinally {
                hideLoading()
            }.subscribe({
                // The current user's id is turned into a string to go with the room id.
                var enterRoomEntity = EnterRoomEntity(roomId, AppHelper.getUserId().toString(), it.data, true, false, null)
                AnkoInternals.internalStartActivity(this@MeetingDetailsActivity, NewRTCActivity::class.java, arrayOf("enter_room_info" to enterRoomEntity))
                // Finishing here keeps the details screen out of the back stack once the call
                // screen is open.
                finish()
            },{

            },{

            },{
                addDisposable(it)
            })
    }
}
