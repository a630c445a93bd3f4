package com.rallevel.knowledge.feature.course

import android.view.View

/**
 * A single shared listener that consumes a click and does nothing.
 * Stateless, so a single shared instance serves every view.
 */
// 单例，只构造一次
object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // no op
    }
}
