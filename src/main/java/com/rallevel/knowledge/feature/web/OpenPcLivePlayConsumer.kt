package com.rallevel.knowledge.feature.web

import android.app.Activity
import com.rallevel.knowledge.feature.live.PCLivePlayActivity
import io.reactivex.functions.Consumer
import org.jetbrains.anko.startActivity

object OpenPcLivePlayConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        openPcLivePlay(t as Activity)
    }

    private fun openPcLivePlay(activity: Activity) {
        activity.startActivity<PCLivePlayActivity>()
    }
}
