package com.rallevel.knowledge.feature.course

import android.view.View

/**
 * Stateless, so a single shared instance serves every view.
 */
class NoOpClickListener private constructor() : View.OnClickListener {

    override fun onClick(v: View?) {}

    // 单例，只构造一次
    companion object {
        val instance: NoOpClickListener = NoOpClickListener()
    }
}
