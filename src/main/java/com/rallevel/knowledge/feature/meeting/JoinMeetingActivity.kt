package com.rallevel.knowledge.feature.meeting

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.blankj.utilcode.util.m
import com.blankj.utilcode.util.v
import com.blankj.utilcode.util.y
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.MeetingApi
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.meeting.EnterRoomEntity
import com.rallevel.knowledge.data.entity.meeting.RoomEntity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.widget.dialog.PasswordLiveDialog
import com.rallevel.library.widget.ClearEditText
import java.util.concurrent.TimeUnit

/**
 * 加入会议页面
 */
class JoinMeetingActivity : WUBaseActivity() {

    private var passwordDialog: PasswordLiveDialog?=null

    private var audioOn = true
    private var cameraOn = false
    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        val text = findViewById<EditText>(R.id.mEtUserName)
        val user = AppHelper.getUserInfo()
        text.setText(user?.nickname)
        // The join button is enabled only while both the meeting number and the user name are filled in
        io.reactivex.e.a(com.jakewharton.rxbinding2.b.a.a(findViewById<ClearEditText>(R.id.mEtMeetingNo))
            , com.jakewharton.rxbinding2.b.a.a(findViewById<EditText>(R.id.mEtUserName))
            , io.reactivex.a.b<CharSequence, CharSequence, Boolean> { t1, t2 ->
                t1.isNotEmpty() && t2.isNotEmpty()
            }).b(io.reactivex.a.e<Boolean> { t -> findViewById<TextView>(R.id.mJoinBtn).isEnabled = t })
        com.jakewharton.rxbinding2.a.a.a(findViewById<TextView>(R.id.mJoinBtn)).d(1L, TimeUnit.SECONDS).b(io.reactivex.a.e<Any> {
            val editText = findViewById<ClearEditText>(R.id.mEtMeetingNo)
            joinMeeting(editText.text.toString())
        })
        findViewById<Switch>(R.id.mSwitchAudio).setOnCheckedChangeListener { buttonView, isChecked ->
            audioOn = isChecked
        }
        findViewById<Switch>(R.id.mSwitchCamera).setOnCheckedChangeListener { buttonView, isChecked ->
            cameraOn = isChecked
        }
    }

    @SuppressLint("CheckResult")
    private fun joinMeeting(meetingNo: String) {
        var userSig = ""
        MeetingApi.getUserSig(meetingNo)
                .a(io.reactivex.a.f<BaseResponse<String>, io.reactivex.e<BaseResponse<RoomEntity>>> {
                    userSig = it.data
                    MeetingApi.enterRoom(meetingNo)
                })
                .a(io.reactivex.a.e<io.reactivex.disposables.b> {
                    showDefaultLoading()
                }).a(io.reactivex.a.a {
                    hideLoading()
                }).a(io.reactivex.a.e<BaseResponse<RoomEntity>> {
                    val entity = EnterRoomEntity(meetingNo, "${AppHelper.getUserId()}", userSig, audioOn, cameraOn, it.data)
                    val roomEntity = it.data
                            if(m.b(roomEntity?.password)){
                                if(AppHelper.getUserId() == roomEntity?.ownerId){
                                    org.jetbrains.anko.a.a.b(this,NewRTCActivity::class.java, arrayOf<Pair<String, Any?>>("enter_room_info" to entity))
                                    finish()
                                }else{
                                    passwordDialog = PasswordLiveDialog(this,object :PasswordLiveDialog.PasswordLiveListener{
                                        override fun onClose() {
                                            passwordDialog?.dismiss()
                                        }

                                        override fun onSubmit(str: String) {
                                            if(m.b(str)){
                                                val roomEntity = it.data
                                                if(v.a(str, roomEntity?.password)){
                                                    org.jetbrains.anko.a.a.b(this@JoinMeetingActivity,NewRTCActivity::class.java, arrayOf<Pair<String, Any?>>("enter_room_info" to entity))
                                                    finish()
                                                }else{
                                                    y.a("密码错误")
                                                }
                                            }else{
                                                y.a("请输入入会密码")
                                            }
                                        }
                                    })
                                    passwordDialog?.setMessage("入会密码")
                                    passwordDialog?.show()
                                }
                            }else{
                                org.jetbrains.anko.a.a.b(this,NewRTCActivity::class.java, arrayOf<Pair<String, Any?>>("enter_room_info" to entity))
                                finish()
                            }
                }, io.reactivex.a.e<Throwable> {
                }, io.reactivex.a.a {
                }, io.reactivex.a.e<io.reactivex.disposables.b> { addDisposable(it) })
    }

    override fun getLayoutId() = R.layout.activity_join_meeting

    override fun initViews() {

    }

    override fun getTitleText():String{
        return "加入会议"
    }
}
