/*
 * Shows the avatar and nickname from a WXInfo passed in the "wx_info" extra, then lets the user
 * request an SMS code and submit phone and code together with every WXInfo field through
 * UserApi.wxAppRegister. Both network calls show the loading indicator on subscribe, hide it in
 * doFinally whether they succeed or fail, and hand their Disposable to addDisposable. The
 * response's data.code picks the next step: 1 posts a MessageEvent over EventBus, 2 opens
 * SelectTenantActivity. Any successful response then finishes the activity, while errors go to
 * no-op consumers so the screen stays open.
 */
package com.rallevel.knowledge.feature.login

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.InputFilter
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import com.rallevel.knowledge.base.WUBaseActivity
import com.rallevel.knowledge.data.api.ApiService
import com.rallevel.knowledge.data.api.UserApi
import com.rallevel.knowledge.data.bean.WuUserInfo
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.WXInfo
import com.rallevel.knowledge.data.glide.GlideApp
import com.rallevel.library.event.MessageEvent
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_bind_mobile.*
import org.greenrobot.eventbus.EventBus
import java.util.concurrent.TimeUnit

class BindMobileActivity : WUBaseActivity() {

    /**
     * Stays null when the extra is absent or not a WXInfo, because of the as? cast; every later
     * read uses ?. so the null fields flow into the views and the request.
     */
    private var wxInfo: WXInfo? = null

    override fun getTitleText(): String {
        return "绑定手机"
    }

    override fun getLayoutId(): Int = R.layout.activity_bind_mobile

    override fun initViews() {

    }

    @SuppressLint("CheckResult")
    override fun initData(extras: Bundle?) {
        wxInfo = intent.getSerializableExtra("wx_info") as? WXInfo
        // LengthFilter(4) truncates input that would exceed four characters, so pasting "123456"
        // leaves "1234".
        mEtVerifyCode.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(4))
        // Bind button is enabled only when both phone number and verify code are filled in
        io.reactivex.Observable.combineLatest(
                com.jakewharton.rxbinding2.widget.RxTextView.textChanges(mEtPhoneNo),
                com.jakewharton.rxbinding2.widget.RxTextView.textChanges(mEtVerifyCode),
                BiFunction<CharSequence, CharSequence, Boolean> { t1, t2 -> ObjectUtils.isNotEmpty(t1) && ObjectUtils.isNotEmpty(t2) })
                .subscribe(Consumer<Boolean> { enabled -> mBindBtn.isEnabled = enabled })
        // throttleFirst passes the first tap and drops any others within the next second, so a
        // double tap sends one SMS request.
        com.jakewharton.rxbinding2.view.RxView.clicks(mGetVerifyCodeBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(Consumer<Any> { requestVerifyCode() })

        // The button is enabled only once both fields are non-empty, so bindMobile always sees
        // some text in each field.
        com.jakewharton.rxbinding2.view.RxView.clicks(mBindBtn)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(Consumer<Any> { bindMobile() })

        //[start]回显用户信息
        GlideApp.with(mIvAvatar)
                .load(wxInfo?.avatar)
                .error(R.drawable.personal_avatar_def)
                .into(mIvAvatar)
        mTvWXNickName.text = wxInfo?.nickname
        //[end]回显用户信息
    }


    /**
     * Reads the field texts at tap time, not at the moment the button became enabled.
     */
    @SuppressLint("CheckResult")
    private fun bindMobile() {
        UserApi.wxAppRegister(
                wxInfo?.accessToken,
                wxInfo?.expiresIn,
                wxInfo?.openId,
                wxInfo?.refreshToken,
                wxInfo?.unionId,
                wxInfo?.avatar,
                wxInfo?.nickname,
                mEtPhoneNo.text.toString(),
                mEtVerifyCode.text.toString())
                .doOnSubscribe(Consumer<io.reactivex.disposables.Disposable> { showDefaultLoading() })
                .doFinally(io.reactivex.functions.Action { hideLoading() })
                .subscribe(Consumer<BaseResponse<WuUserInfo>> { response ->
                    when (response.data?.code) {
                        // Code 1 sends the returned WuUserInfo out as MessageEvent 1353, for
                        // subscribers outside this screen.
                        1 -> EventBus.getDefault().post(
                                MessageEvent(1353, response.data))
                        // Code 2 passes the user info under "user_info", the key
                        // SelectTenantActivity reads, so both sides must agree on it; any other
                        // code or null data skips both branches.
                        2 -> org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, SelectTenantActivity::class.java,
                                arrayOf("user_info" to response.data))
                    }
                    // Runs for every response that reaches onNext, whatever its code.
                    finish()
                }, NoOpErrorConsumer, NoOpAction, Consumer<io.reactivex.disposables.Disposable> { addDisposable(it) })
    }

    @SuppressLint("CheckResult")
    private fun requestVerifyCode() {
        // The SMS request is sent only when RegexUtils.isMobileSimple accepts the phone text. Otherwise the
        // pl_input_correct_phone string goes to ToastUtils.showShort.
        if (RegexUtils.isMobileSimple(mEtPhoneNo.text.toString())) {
            // Only a successful response starts the countdown; a failure leaves the button usable
            // for another try.
            ApiService.sendSmsCode(mEtPhoneNo.text.toString(), "bind_wechat")
                    .doOnSubscribe(Consumer<io.reactivex.disposables.Disposable> { showDefaultLoading() })
                    .doFinally(io.reactivex.functions.Action { hideLoading() })
                    .subscribe(
                            Consumer<BaseResponse<Any>> { mGetVerifyCodeBtn.startCountdown() },
                            NoOpErrorConsumer2,
                            NoOpAction2,
                            Consumer<io.reactivex.disposables.Disposable> { addDisposable(it) }
                    )
        } else {
            ToastUtils.showShort(getString(R.string.pl_input_correct_phone))
        }
    }

    /**
     * Supplying an onError consumer keeps a failed request from reaching RxJava's global handler
     * as OnErrorNotImplementedException.
     */
    private object NoOpErrorConsumer : Consumer<Throwable> {

        override fun accept(e: Throwable) {
            handleError(e)
        }

        private fun handleError(e: Throwable) {
            // No-ops. We just ignore the error.
        }
    }

    /**
     * Fills the onComplete slot, which the four-argument subscribe overload requires before its
     * onSubscribe consumer.
     */
    private object NoOpAction : io.reactivex.functions.Action {
        override fun run() {
            // No-ops.
        }
    }

    /**
     * Serves requestVerifyCode as NoOpErrorConsumer serves bindMobile.
     */
    private object NoOpErrorConsumer2 : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            handleError(e)
        }

        private fun handleError(e: Throwable) {
            // No-ops. We just ignore the error.
        }
    }

    private object NoOpAction2 : io.reactivex.functions.Action {
        override fun run() {
            // No-ops.
        }
    }
}
