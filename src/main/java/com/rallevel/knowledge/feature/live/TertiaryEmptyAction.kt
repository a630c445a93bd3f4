/*
 * RxJava Action whose run does nothing; use the one shared instance.
 */
package com.rallevel.knowledge.feature.live

import io.reactivex.functions.Action

internal class TertiaryEmptyAction : Action {

    companion object {
        val instance = TertiaryEmptyAction()
    }

    override fun run() {

    }
}
