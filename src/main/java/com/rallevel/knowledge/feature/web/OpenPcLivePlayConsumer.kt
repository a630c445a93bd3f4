/*
 * Starts PCLivePlayActivity from the received Activity with only the JSData id as Long extra
 * "live_id", which is 0 when data is null.
 */
package com.rallevel.knowledge.feature.web

import android.app.Activity
import com.rallevel.knowledge.feature.live.PCLivePlayActivity
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

class OpenPcLivePlayConsumer(private val data: JSData?) : Consumer<Any?> {
    override fun accept(t: Any?) {
        openPcLivePlay(t as Activity)
    }

    private fun openPcLivePlay(activity: Activity) {
        activity.startActivity<PCLivePlayActivity>("live_id" to (data?.id ?: 0L))
    }
}
