/*
 * An RxJava Action that does nothing, used where a completion callback is required.
 */
package com.rallevel.knowledge.feature.course

import io.reactivex.functions.Action

internal object NoOpAction : Action {
    override fun run() {

    }
}
