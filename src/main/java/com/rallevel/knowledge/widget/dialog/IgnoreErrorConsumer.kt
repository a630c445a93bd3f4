/*
 * Swallows every error passed to an RxJava subscription's onError callback.
 */
package com.rallevel.knowledge.widget.dialog

import io.reactivex.functions.Consumer

internal object IgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(e: Throwable) {
    }
}
