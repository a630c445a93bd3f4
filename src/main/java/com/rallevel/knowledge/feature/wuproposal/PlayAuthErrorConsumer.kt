/*
 * Error callback for the play credential request: each throwable goes to handleError, whose body
 * is empty.
 */
package com.rallevel.knowledge.feature.wuproposal

import io.reactivex.functions.Consumer

internal object PlayAuthErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(throwable: Throwable) {
    }
}
