/*
 * Runs the login screen, which offers SMS-code login, employee number and password login, guest
 * login and WeChat authorization. initData wires the views and ends with switchLoginMode, which
 * shows one form and ties the login button's enabled state to that form's two fields. The login
 * button then uses commonLoginSelected to pick which request to send. Each login request shows
 * loading on subscribe and calls hideLoading in doFinally. The verify-code, password and WeChat
 * responses are routed by data.code, and code 1, the guest response and user data from
 * onMessageEvent all end in saveUserAndEnter.
 */
package com.rallevel.knowledge.feature.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.InputFilter
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import cn.sharesdk.framework.Platform
import cn.sharesdk.wechat.friends.Wechat

import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.blankj.utilcode.util.ToastUtils
import com.jakewharton.rxbinding2.widget.RxTextView
import com.rallevel.knowledge.MainActivity
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.ApiService
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.bean.WuUserInfo
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.WXInfo
import com.rallevel.knowledge.feature.web.WebViewActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.knowledge.util.LogicCodeBlock
import com.rallevel.knowledge.widget.dialog.AppHostDialog
import com.rallevel.knowledge.widget.dialog.PromptDialog
import com.rallevel.library.event.MessageEvent
import com.rallevel.mobsdk.MobShare

import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class LoginActivity : WUBaseActivity() {

    /**
     * Filled inside the WeChat flatMap before wxLogin runs, so the code-3 branch can pass the
     * authorized account data to BindMobileActivity.
     */
    private var wxInfo: WXInfo? = null
    /**
     * Read from the "logic_code" extra, or -1 when the extra is absent, and passed unchanged to
     * LogicCodeBlock.dispatchResult after a login.
     */
    private var logicCode = -1
    /**
     * True while the SMS form is shown; the login button's click reads it to choose
     * loginWithVerifyCode or loginWithPassword, so it must change only through switchLoginMode
     * together with the visible form.
     */
    private var commonLoginSelected = true
    /**
     * Holds the current combineLatest subscription that sets mLoginBtn.isEnabled; switchLoginMode
     * disposes it before replacing it.
     */
    private var loginModeDisposable: io.reactivex.disposables.Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initViews() {
    }

    override fun showTitleBar(): Boolean {
        return false
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        logicCode = intent.getIntExtra("logic_code", -1)
        // Caps phone input at 11 characters and the verify code at 4.
        mEtPhoneNo.filters = arrayOf(InputFilter.LengthFilter(11))
        mEtVerifyCode.filters = arrayOf(InputFilter.LengthFilter(4))
        // Restores the phone number and employee number stored by the last code-1 login of each
        // kind, then moves the cursor to the end of the restored text.
        mEtPhoneNo.setText(SPStaticUtils.getString("login_mobile"))
        mEtPhoneNo.setSelection(mEtPhoneNo.text.toString().length)
        mEtEmployeeNo.setText(SPStaticUtils.getString("login_no"))
        mEtEmployeeNo.setSelection(mEtEmployeeNo.text.toString().length)

        // textChanges emits the current text on subscription, so the button state is set before
        // the first keystroke; this check uses isMobileExact, while requestVerifyCode and
        // PhoneAndCodeValidator use isMobileSimple.
        RxTextView.textChanges(mEtPhoneNo)
            .subscribe { mGetVerifyCodeBtn.isEnabled = RegexUtils.isMobileExact(it) }

        // throttleFirst passes the first tap and drops further taps for one second, so a quick
        // double tap sends one SMS request.
        com.jakewharton.rxbinding2.view.RxView.clicks(mGetVerifyCodeBtn)
            .throttleFirst(1L, TimeUnit.SECONDS)
            .subscribe {
                requestVerifyCode()
            }

        mLoginBtn.setOnClickListener {
            if (commonLoginSelected) {
                loginWithVerifyCode()
            } else {
                loginWithPassword()
            }
        }

        mTouristBtn.setOnClickListener{
            loginAsTourist()
        }

        mIvWeChatLogin.setOnClickListener {
            loginWithWeChat()
        }

        mBtnCommonLogin.setOnClickListener {
            switchLoginMode()
        }

        mBtnEmployeeLogin.setOnClickListener {
            switchLoginMode(false)
        }

        mAppLogo.setOnLongClickListener {
            AppHostDialog(this).show()
            true
        }

        // A transparent highlight color keeps the clickable agreement spans from drawing a
        // background while pressed.
        mTvPrivate.highlightColor = ContextCompat.getColor(this, R.color.lib_transparent)
        // Builds the agreement sentence with two clickable titles, each opening WebViewActivity
        // with its own web_url; updateDrawState paints them red and removes the default underline.
        SpanUtils.with(mTvPrivate)
            .append("点击登录表示您同意")
            .setForegroundColor(ContextCompat.getColor(this, R.color.main_txt_black_color))
            .append("《用户协议》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity<WebViewActivity>("web_url" to "https://h5.app.example/h5/service_protocol")
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(this@LoginActivity, R.color.main_txt_red_color)
                    ds.isUnderlineText = false
                }
            })
            .append("和")
            .setForegroundColor(ContextCompat.getColor(this, R.color.main_txt_black_color))
            .append("《隐私政策》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    startActivity<WebViewActivity>("web_url" to "https://h5.app.example/h5/privacy_protocol")
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = ContextCompat.getColor(this@LoginActivity, R.color.main_txt_red_color)
                    ds.isUnderlineText = false
                }
            })
            .create()
        // Runs last so the SMS form is the starting mode and its validator subscription exists
        // before the user types.
        switchLoginMode()
    }

    @SuppressLint("CheckResult")
    private fun switchLoginMode(commonLogin: Boolean = true) {
        commonLoginSelected = commonLogin
        mLlCommonLogin.visibility = if (commonLogin) View.VISIBLE else View.GONE
        mLlEmployeeLogin.visibility = if (commonLogin) View.GONE else View.VISIBLE
        mTvCommonLogin.setTextColor(ContextCompat.getColor(
            this@LoginActivity,
            if (commonLogin)
                R.color.main_txt_red_color
            else
                R.color.main_txt_black_color
        ))
        mTvEmployeeLogin.setTextColor(ContextCompat.getColor(
            this@LoginActivity,
            if (commonLogin)
                R.color.main_txt_black_color
            else
                R.color.main_txt_red_color
        ))
        mLineCommonLogin.visibility = if (commonLogin) View.VISIBLE else View.GONE
        mLineEmployeeLogin.visibility = if (commonLogin) View.GONE else View.VISIBLE

        mLlCommonLogin.visibility = if (commonLogin) View.VISIBLE else View.GONE
        mLlEmployeeLogin.visibility = if (commonLogin) View.GONE else View.VISIBLE
        // Disposing first matters: without it, both subscriptions would keep writing
        // mLoginBtn.isEnabled, and whichever form changed last would decide the button state.
        loginModeDisposable?.dispose()
        if (commonLogin) {
            // combineLatest emits only after both fields have produced a value; textChanges
            // supplies the current text at once, so the button state is recomputed on every
            // switch.
            loginModeDisposable = io.reactivex.Observable.combineLatest(
                    RxTextView.textChanges(mEtPhoneNo),
                    RxTextView.textChanges(mEtVerifyCode),
                    PhoneAndCodeValidator
            ).subscribe {
                mLoginBtn.isEnabled = it
            }
        } else {
            loginModeDisposable = io.reactivex.Observable.combineLatest(
                    RxTextView.textChanges(mEtEmployeeNo),
                    RxTextView.textChanges(mEtPwd),
                    CredentialsValidator
            ).subscribe {
                mLoginBtn.isEnabled = it
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun requestVerifyCode() {
        // The number is checked again at tap time; a failing number shows a toast and no request
        // is sent.
        if (RegexUtils.isMobileSimple(mEtPhoneNo.text.toString())) {
            ApiService.sendSmsCode(mEtPhoneNo.text.toString(), "login")
                .doOnSubscribe(Consumer<io.reactivex.disposables.Disposable> {
                    showDefaultLoading()
                })
                .doFinally(io.reactivex.functions.Action {
                    hideLoading()
                })
                .subscribe({
                    mGetVerifyCodeBtn.startCountdown()
                }, EmptyErrorConsumer4, EmptyAction5, { addDisposable(it) })
        } else {
            ToastUtils.showShort(getString(R.string.pl_input_correct_phone))
        }
    }

    @SuppressLint("CheckResult")
    private fun loginWithWeChat() {
        // Authorization yields a Platform whose db holds the account token, ids and profile;
        // flatMap turns it into the wxLogin request, so the server call starts only after
        // authorization emits.
        MobShare.authorize(Wechat.NAME)
            .flatMap(io.reactivex.functions.Function<Platform, io.reactivex.Observable<BaseResponse<WuUserInfo>>> {
                it.db.run {
                    wxInfo = WXInfo(
                        token,
                        expiresIn,
                        this["openid"],
                        this["refresh_token"],
                        this["unionid"],
                        userIcon,
                        userName
                    )
                }
                // Sends the same seven values that were just copied into wxInfo, in the same
                // order.
                UserApi.wxLogin(
                        it.db.token,
                        it.db.expiresIn,
                        it.db["openid"],
                        it.db["refresh_token"],
                        it.db["unionid"],
                        it.db.userIcon,
                        it.db.userName
                )
            })
            .doOnSubscribe(Consumer<io.reactivex.disposables.Disposable> {
                // Unlike the other logins this uses showLoadingDialog(true); doFinally calls
                // hideLoading on completion, error or dispose.
                showLoadingDialog(true)
            })
            .doFinally(io.reactivex.functions.Action {
                hideLoading()
            })
            .subscribe({
                // Code 1 logs in directly, code 2 passes the user info to SelectTenantActivity and
                // code 3 opens BindMobileActivity with wxInfo. Any other code, including null
                // data, shows the server message in a PromptDialog.
                if (it.data?.code == 1) {
                    saveUserAndEnter(it.data)
                } else if (it.data?.code == 2){
                    // 多个组织
                    startActivity<SelectTenantActivity>("user_info" to it.data)
                } else if (it.data?.code == 3) {
                    startActivity<BindMobileActivity>("wx_info" to wxInfo)
                } else {
                    PromptDialog(this, "提示", it.data?.message, "确定").show()
                }
            }, EmptyErrorConsumer2, EmptyAction2, { addDisposable(it) })
    }

    /**
     * Stores the user first so the session id printed next is read after saving. It then
     * dispatches logicCode, posts MessageEvent(246), opens MainActivity and finishes, so Back does
     * not return to this screen.
     */
    private fun saveUserAndEnter(userInfo: WuUserInfo?) {
        AppHelper.saveUserInfo(userInfo)
        println("login===${AppHelper.getSessionId()}")
        LogicCodeBlock.getInstance().dispatchResult(logicCode)

        EventBus.getDefault().post(MessageEvent(246))
        startActivity<MainActivity>()
        finish()
    }

    /**
     * Events with code 1353 or 1968 carry user data in event.data; as? turns anything that is not
     * a WuUserInfo into null, which is still passed to saveUserAndEnter.
     */
    override fun onMessageEvent(event: MessageEvent?) {
        super.onMessageEvent(event)
        if (event != null) {
            if (event.code == 1353 || event.code == 1968) {
                val userInfo = event.data
                saveUserAndEnter(userInfo as? WuUserInfo)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun loginAsTourist() {
        // The guest response is saved and entered without checking data.code.
        UserApi.guestLogin()
            .doOnSubscribe(Consumer<io.reactivex.disposables.Disposable> {
                showDefaultLoading()
            })
            .doFinally(io.reactivex.functions.Action {
                hideLoading()
            })
            .subscribe({
                saveUserAndEnter(it.data)
            }, EmptyErrorConsumer2Tourist, EmptyAction3, { addDisposable(it) })
    }

    @SuppressLint("CheckResult")
    private fun loginWithVerifyCode() {
        // Only code 1 stores the typed phone under "login_mobile" and logs in, and code 2 goes to
        // tenant selection. Any other code leaves the screen as it is once loading hides.
        UserApi.mobileLogin(mEtPhoneNo.text.toString(), mEtVerifyCode.text.toString())
            .doOnSubscribe(Consumer<io.reactivex.disposables.Disposable> {
                showDefaultLoading()
            })
            .doFinally(io.reactivex.functions.Action {
                hideLoading()
            })
            .subscribe({
                if (it.data?.code == 1) {
                    SPStaticUtils.put("login_mobile", mEtPhoneNo.text.toString())
                    saveUserAndEnter(it.data)
                } else if (it.data?.code == 2){
                    // 多个组织
                    startActivity<SelectTenantActivity>("user_info" to it.data)
                }
            }, EmptyErrorConsumer1, EmptyAction1, { addDisposable(it) })
    }

    @SuppressLint("CheckResult")
    private fun loginWithPassword() {
        // Follows loginWithVerifyCode, but on code 1 it stores the employee number under
        // "login_no".
        UserApi.employeeLogin(mEtEmployeeNo.text.toString(), mEtPwd.text.toString())
            .doOnSubscribe(Consumer<io.reactivex.disposables.Disposable> {
                showDefaultLoading()
            })
            .doFinally(io.reactivex.functions.Action {
                hideLoading()
            })
            .subscribe({
                if (it.data?.code == 1) {
                    SPStaticUtils.put("login_no", mEtEmployeeNo.text.toString())
                    saveUserAndEnter(it.data)
                } else if (it.data?.code == 2){
                    // 多个组织
                    startActivity<SelectTenantActivity>("user_info" to it.data)
                }
            }, EmptyErrorConsumer3, EmptyAction4, { addDisposable(it) })
    }

    /**
     * These no-op callbacks fill the error and complete slots of the four-argument subscribe
     * calls; each is a singleton object shared by every call that passes it.
     */
    private object EmptyAction1 : io.reactivex.functions.Action {
        override fun run() {
        }
    }

    private object EmptyErrorConsumer1 : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    private object EmptyAction2 : io.reactivex.functions.Action {
        override fun run() {
        }
    }

    private object EmptyErrorConsumer2 : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    private object EmptyErrorConsumer2Tourist : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    private object EmptyAction3 : io.reactivex.functions.Action {
        override fun run() {
        }
    }

    private object EmptyErrorConsumer3 : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    private object EmptyAction4 : io.reactivex.functions.Action {
        override fun run() {
        }
    }

    private object EmptyErrorConsumer4 : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    private object EmptyAction5 : io.reactivex.functions.Action {
        override fun run() {
        }
    }

    /**
     * Enables SMS login when the phone passes isMobileSimple and the code is non-empty. For
     * example, a valid number with an empty code gives false, and typing one code digit turns it
     * true.
     */
    private object PhoneAndCodeValidator : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(t1: CharSequence, t2: CharSequence): Boolean {
            return RegexUtils.isMobileSimple(t1) && ObjectUtils.isNotEmpty(t2)
        }
    }

    /**
     * Enables password login when both employee number and password hold at least one character;
     * no format is checked.
     */
    private object CredentialsValidator : BiFunction<CharSequence, CharSequence, Boolean> {
        override fun apply(t1: CharSequence, t2: CharSequence): Boolean {
            return t1.isNotEmpty() && t2.isNotEmpty()
        }
    }

}
