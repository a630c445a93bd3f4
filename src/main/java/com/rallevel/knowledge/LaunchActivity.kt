/*
 * Acts as a splash screen that starts a bootstrap request and a three-second countdown together,
 * then leaves for the main or login screen. The request copies two settings into shared
 * preferences while the countdown runs, and its errors are dropped, so navigation never waits on
 * the network. The countdown and the skip button both end in navigateAfterLaunch. Both dispose
 * timerDisposable first so the countdown cannot navigate a second time, and onDestroy disposes it
 * as well.
 */
package com.rallevel.knowledge

import android.annotation.SuppressLint
import android.os.Bundle
import com.blankj.utilcode.util.ObjectUtils
import com.blankj.utilcode.util.SPStaticUtils
import com.rallevel.knowledge.data.entity.BaseResponse
import com.rallevel.knowledge.data.entity.BasicInfoResponse
import com.rallevel.knowledge.data.entity.Setting
import com.rallevel.knowledge.data.api.ApiService
import com.rallevel.knowledge.feature.login.LoginActivity
import com.rallevel.knowledge.util.AppHelper
import com.rallevel.library.widget.roundview.RoundTextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import me.yokeyword.fragmentation.SupportActivity
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class LaunchActivity : SupportActivity() {
    /**
     * Shared by the skip handler, the tick handler and onDestroy. It stays null until the interval
     * is subscribed.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Ticks 0, 1 and 2 show 3, 2 and 1 on the skip button. Tick 3, about three seconds in,
     * navigates.
     */
    private var countdownSeconds = 3

    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        loadBasicInfo()

        // throttleFirst keeps only the first tap in each one-second window, so a double tap does
        // not start two screens.
        com.jakewharton.rxbinding2.view.RxView.clicks(findViewById<RoundTextView>(R.id.mTvSkipBtn))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe(object : Consumer<Any> {
                override fun accept(o: Any) {
                    if (timerDisposable != null) timerDisposable!!.dispose()
                    navigateAfterLaunch()
                }
            })

        // interval emits 0 at once and then once a second. observeOn moves each tick to the main
        // thread, which the text update and startActivity need.
        timerDisposable =
                io.reactivex.Observable.interval(0L, 1L, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread()).subscribe { aLong ->
                    if (aLong >= countdownSeconds) {
                        if (timerDisposable != null) timerDisposable!!.dispose()
                        navigateAfterLaunch()
                    } else {
                        findViewById<RoundTextView>(R.id.mTvSkipBtn).text =
                            "${countdownSeconds - aLong}"
                    }
                }
    }

    @SuppressLint("CheckResult")
    private fun loadBasicInfo() {
        // The four-argument subscribe supplies next, error, complete and subscribe handlers. The
        // returned Disposable is not kept.
        ApiService.getBootstrapInfo()
            .subscribe(SettingsConsumer, ErrorConsumer,
                object : Action {
                    override fun run() {
                    }
                },
                object : Consumer<Disposable> {
                    override fun accept(disposable: Disposable) {}
                })

    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown if the activity is destroyed first, so the countdown cannot start a
        // screen afterwards.
        if (timerDisposable != null) timerDisposable!!.dispose()
    }

    private fun navigateAfterLaunch() {
        // isNotEmpty is false for null as well as for empty user info, so both cases go to the
        // login screen.
        if (ObjectUtils.isNotEmpty(AppHelper.getUserInfo())) {
            startActivity<MainActivity>()
        } else {
            startActivity<LoginActivity>()
        }
        // finish removes the splash screen so that Back from the next screen does not return here.
        finish()
    }

    private object SettingsConsumer :
        Consumer<BaseResponse<BasicInfoResponse>> {
        override fun accept(response: BaseResponse<BasicInfoResponse>) {
            saveSettings(response)
        }

        /**
         * Names are matched by substring, and each value is stored under the fixed key. For
         * example, a setting named APP_SEARCH_KEYWORD is saved as SEARCH_KEYWORD. Later matches
         * overwrite earlier ones, and a null data, settings list or name is skipped without
         * writing.
         */
        fun saveSettings(response: BaseResponse<BasicInfoResponse>) {
            val data = response.data
            if (data != null) {
                val settings = data.settings
                if (settings != null)
                    for (settingsBean: Setting in settings) {
                        if (settingsBean.name?.contains("PURCHASE_NOTES") == true)
                            SPStaticUtils.put("PURCHASE_NOTES", settingsBean.value)
                        if (settingsBean.name?.contains("SEARCH_KEYWORD") == true)
                            SPStaticUtils.put("SEARCH_KEYWORD", settingsBean.value)
                    }
            }
        }
    }

    /**
     * Because this onError consumer is passed, a failed bootstrap request ends here instead of
     * reaching RxJava's global error handler.
     */
    private object ErrorConsumer :
        Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            handleError(throwable)
        }

        // 加载失败时忽略错误
        fun handleError(throwable: Throwable) {
        }
    }
}
