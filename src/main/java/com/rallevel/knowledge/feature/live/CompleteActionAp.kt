/*
 * RxJava completion Action whose empty run makes completion do nothing.
 */
package com.rallevel.knowledge.feature.live

import io.reactivex.functions.Action

object CompleteActionAp : Action {
    @Throws(Exception::class)
    override fun run() {

    }
}
