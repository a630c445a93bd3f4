/*
 * Collects a meeting number and display name, then fetches a user signature and the room details
 * before opening NewRTCActivity with an EnterRoomEntity. initData wires the text fields, the
 * throttled join button and the audio and camera switches. The switches write audioOn and
 * cameraOn, which joinMeeting reads only when the room response arrives. joinMeeting chains
 * getUserSig into enterRoom. Rooms with a password open directly for their owner; anyone else must
 * first get past PasswordLiveDialog.
 */
package com.rallevel.knowledge.feature.meeting

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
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

    /**
     * Kept as a field so the dialog's own onClose callback can dismiss it; a new dialog replaces
     * it on each protected join by a non-owner.
     */
    private var passwordDialog: PasswordLiveDialog?=null

    /**
     * Read only inside the enterRoom success handler, so flipping a switch while the request is
     * loading still affects the entity.
     */
    private var audioOn = true
    private var cameraOn = false
    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        val text = findViewById<EditText>(R.id.mEtUserName)
        val user = AppHelper.getUserInfo()
        // Prefills the nickname; the combineLatest below then evaluates the starting contents of
        // both fields when deciding the button state.
        text.setText(user?.nickname)
        // The join button is enabled only while both the meeting number and the user name are filled in
        io.reactivex.Observable.combineLatest(com.jakewharton.rxbinding2.widget.RxTextView.textChanges(findViewById<ClearEditText>(R.id.mEtMeetingNo))
            , com.jakewharton.rxbinding2.widget.RxTextView.textChanges(findViewById<EditText>(R.id.mEtUserName))
            , io.reactivex.functions.BiFunction<CharSequence, CharSequence, Boolean> { t1, t2 ->
                t1.isNotEmpty() && t2.isNotEmpty()
            }).subscribe(io.reactivex.functions.Consumer<Boolean> { t -> findViewById<TextView>(R.id.mJoinBtn).isEnabled = t })
        // throttleFirst drops further taps within one second of an accepted tap, so a quick double
        // tap starts one request chain, not two.
        com.jakewharton.rxbinding2.view.RxView.clicks(findViewById<TextView>(R.id.mJoinBtn)).throttleFirst(1L, TimeUnit.SECONDS).subscribe(io.reactivex.functions.Consumer<Any> {
            val editText = findViewById<ClearEditText>(R.id.mEtMeetingNo)
            // The number is sent exactly as typed, without trimming.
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
        // Filled inside flatMap before enterRoom is subscribed, so the success handler sees the
        // signature from the first response.
        var userSig = ""
        MeetingApi.getUserSig(meetingNo)
                .flatMap(io.reactivex.functions.Function<BaseResponse<String>, io.reactivex.Observable<BaseResponse<RoomEntity>>> {
                    userSig = it.data
                    MeetingApi.enterRoom(meetingNo)
                })
                .doOnSubscribe(io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> {
                    // Loading appears when the chain starts, and doFinally hides it after success
                    // or error alike.
                    showDefaultLoading()
                }).doFinally(io.reactivex.functions.Action {
                    hideLoading()
                }).subscribe(io.reactivex.functions.Consumer<BaseResponse<RoomEntity>> {
                    // Built before the password check so every entry path passes the same entity
                    // under the key "enter_room_info".
                    val entity = EnterRoomEntity(meetingNo, "${AppHelper.getUserId()}", userSig, audioOn, cameraOn, it.data)
                    val roomEntity = it.data
                            // A null or empty password counts as an open room, e.g. password ""
                            // goes straight to the else branch.
                            if(ObjectUtils.isNotEmpty(roomEntity?.password)){
                                // The room owner skips the password prompt.
                                if(AppHelper.getUserId() == roomEntity?.ownerId){
                                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this,NewRTCActivity::class.java, arrayOf<Pair<String, Any?>>("enter_room_info" to entity))
                                    finish()
                                }else{
                                    passwordDialog = PasswordLiveDialog(this,object :PasswordLiveDialog.PasswordLiveListener{
                                        override fun onClose() {
                                            passwordDialog?.dismiss()
                                        }

                                        override fun onSubmit(str: String) {
                                            if(ObjectUtils.isNotEmpty(str)){
                                                val roomEntity = it.data
                                                // Exact, case-sensitive match against the room
                                                // password from the enterRoom response; only a match
                                                // opens the meeting and closes this screen.
                                                if(StringUtils.equals(str, roomEntity?.password)){
                                                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this@JoinMeetingActivity,NewRTCActivity::class.java, arrayOf<Pair<String, Any?>>("enter_room_info" to entity))
                                                    finish()
                                                }else{
                                                    // Toast text means "wrong password"; the dialog
                                                    // stays open for another try.
                                                    ToastUtils.showShort("密码错误")
                                                }
                                            }else{
                                                // Toast text means "please enter the meeting
                                                // password".
                                                ToastUtils.showShort("请输入入会密码")
                                            }
                                        }
                                    })
                                    // Dialog message means "meeting password".
                                    passwordDialog?.setMessage("入会密码")
                                    passwordDialog?.show()
                                }
                            }else{
                                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this,NewRTCActivity::class.java, arrayOf<Pair<String, Any?>>("enter_room_info" to entity))
                                finish()
                            }
                }, io.reactivex.functions.Consumer<Throwable> {
                }, io.reactivex.functions.Action {
                }, io.reactivex.functions.Consumer<io.reactivex.disposables.Disposable> { addDisposable(it) })
    }

    override fun getLayoutId() = R.layout.activity_join_meeting

    override fun initViews() {

    }

    override fun getTitleText():String{
        // Title text means "Join meeting".
        return "加入会议"
    }
}
