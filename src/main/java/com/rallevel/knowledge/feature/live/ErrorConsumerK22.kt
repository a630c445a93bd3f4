/*
 * RxJava error Consumer that passes each Throwable to ignoreError, whose empty body discards it.
 */
package com.rallevel.knowledge.feature.live

import io.reactivex.functions.Consumer

object ErrorConsumerK22 : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable?) {
        ignoreError(throwable)
    }

    fun ignoreError(throwable: Throwable?) {

    }
}
