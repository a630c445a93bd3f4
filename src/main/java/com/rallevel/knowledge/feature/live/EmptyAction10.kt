/*
 * RxJava Action that does nothing when run; one shared instance.
 */
package com.rallevel.knowledge.feature.live

import io.reactivex.functions.Action

internal class EmptyAction10 : Action {

    companion object {
        val instance = EmptyAction10()
    }

    override fun run() {

    }
}
