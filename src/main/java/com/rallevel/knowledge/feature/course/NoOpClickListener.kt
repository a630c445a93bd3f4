package com.rallevel.knowledge.feature.course

import android.view.View

/**
 * A single shared listener that consumes a click and does nothing.
 */
object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // no op
    }
}
