/*
 * Confirmation screen shown after payment. As soon as initData runs, it posts a MessageEvent with
 * code 984 to the default EventBus for subscribers elsewhere. Its confirm button closes the
 * screen, with taps throttled to one per second.
 */
package com.rallevel.knowledge.feature.course

import android.annotation.SuppressLint
import android.os.Bundle
import com.rallevel.knowledge.R
import com.rallevel.library.event.MessageEvent
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_pay_success.*
import java.util.concurrent.TimeUnit

/**
 * @desc 支付成功
 */
class PaySuccessActivity : com.rallevel.knowledge.base.WUBaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_pay_success
    }

    override fun initViews() {

    }

    @SuppressLint("CheckResult")
    override fun initData(bundle: Bundle?) {

        // 广播支付成功事件
        org.greenrobot.eventbus.EventBus.getDefault().post(MessageEvent(984))
        com.jakewharton.rxbinding2.view.RxView.clicks(mTvConfirm).throttleFirst(1, TimeUnit.SECONDS).subscribe(Consumer<Any> {
            finish()
        })
    }

    /**
     * The title reuses the settlement string.
     */
    override fun getTitleText(): String {
        return getString(R.string.settlement)
    }

}
