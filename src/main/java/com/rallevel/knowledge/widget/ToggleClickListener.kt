/*
 * Toggles the shared AudioPlayer on click, pausing it when playing and starting it when paused,
 * then sends a toggle action through AppHelper.
 */
package com.rallevel.knowledge.widget

import android.view.View

import com.rallevel.knowledge.util.AppHelper
import com.rallevel.player.widget.AudioPlayer

internal object ToggleClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        when (AudioPlayer.getInstance().state) {
            // playing
            3 -> AudioPlayer.getInstance().pause()
            // paused
            4 -> AudioPlayer.getInstance().start()
        }
        // Sent on every click, including states other than playing or paused.
        AppHelper.startAudioService("com.rallevel.knowledge.ACTION.TOGGLE")
    }
}
