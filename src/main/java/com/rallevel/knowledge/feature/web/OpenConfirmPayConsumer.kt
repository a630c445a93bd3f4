/*
 * Starts ConfirmPayLiveActivity from the received Activity, passing the whole JSData, possibly
 * null, as Serializable extra "js_data"; a non-Activity item fails the cast.
 */
package com.rallevel.knowledge.feature.web

import android.app.Activity
import com.rallevel.knowledge.feature.live.ConfirmPayLiveActivity
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class OpenConfirmPayConsumer(private val data: JSData?) : Consumer<Any?> {
    override fun accept(t: Any?) {
        openConfirmPay(t as Activity)
    }

    private fun openConfirmPay(activity: Activity) {
        activity.startActivity<ConfirmPayLiveActivity>("js_data" to data)
    }
}
