/*
 * RxJava Consumer that casts each item to a nullable Throwable and drops it; items must be
 * Throwable or null.
 */
package com.rallevel.knowledge.feature.live

import io.reactivex.functions.Consumer

internal class ErrorIgnoringConsumer13<T> : Consumer<T> {

    companion object {
        val instance = ErrorIgnoringConsumer13<Any>()
    }

    override fun accept(t: T) {
        ignoreError(t as Throwable?)
    }

    fun ignoreError(throwable: Throwable?) {

    }
}
