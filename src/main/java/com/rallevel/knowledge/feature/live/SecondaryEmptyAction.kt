/*
 * RxJava Action whose run does nothing; use the one shared instance.
 */
package com.rallevel.knowledge.feature.live

import io.reactivex.functions.Action

internal class SecondaryEmptyAction : Action {

    companion object {
        val instance = SecondaryEmptyAction()
    }

    override fun run() {

    }
}
