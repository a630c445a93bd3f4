/*
 * Error callback for the share count request: a failed count leaves the shown number unchanged,
 * and handleError does nothing.
 */
package com.rallevel.knowledge.feature.wuproposal

import io.reactivex.functions.Consumer

internal object ShareCountErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        handleError(throwable)
    }

    private fun handleError(throwable: Throwable) {
    }
}
