/*
 * Error consumer that swallows every Throwable, so an error reports nothing.
 */
package com.rallevel.knowledge.feature.live

import io.reactivex.functions.Consumer

/**
 * desc   : 忽略错误的错误回调
 */
internal object LiveListIgnoreErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        ignoreError(t)
    }

    private fun ignoreError(e: Throwable) {
        //ignore
    }
}
