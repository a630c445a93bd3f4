/*
 * Supplies a do-nothing onComplete action for RxJava subscriptions.
 */
package com.rallevel.knowledge.widget.dialog

import io.reactivex.functions.Action

internal object EmptyAction : Action {
    override fun run() {
    }
}
