/*
 * A text view that works as a send-verification-code button. startCountdown shows a toast, then
 * starts a once-per-second timer observed on the main thread. The timer disables the view and
 * counts down, then re-enables it when the count reaches the limit. The timer's subscription is
 * kept in one field so it can be disposed both when the countdown ends and when the view leaves
 * the window.
 */
package com.rallevel.knowledge.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import com.blankj.utilcode.util.ToastUtils
import com.rallevel.knowledge.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 获取验证码Button
 * */
class VerifyCodeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Length of the countdown in seconds, and also the tick value that ends it.
     */
    private val countdownSeconds = 60L
    /**
     * 计时
     */
    private var timerDisposable: Disposable? = null

    fun startCountdown() {
        ToastUtils.showShort(context.getString(R.string.send_verify_code_suc))
        // interval with zero initial delay emits 0 at once, so the first label shows the full 60.
        // Tick 15 arrives about fifteen seconds later and shows 45 remaining, and tick 60 ends the
        // countdown.
        timerDisposable = io.reactivex.Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { aLong ->
                    if (aLong == countdownSeconds) {
                        this@VerifyCodeTextView.setTextColor(ContextCompat.getColor(context, R.color.main_txt_red_color))
                        text = "重新发送"
                        isEnabled = true
                        // Disposing here stops further ticks, while the view stays enabled so it
                        // can be tapped to resend.
                        timerDisposable?.dispose()
                    } else {
                        text = "已发送(${countdownSeconds - aLong})"
                        isEnabled = false
                        this@VerifyCodeTextView.setTextColor(ContextCompat.getColor(context, R.color.second_txt_black_color))
                    }
                }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the timer on detach so ticks no longer update a view that has left the window.
        timerDisposable?.dispose()
    }

}
