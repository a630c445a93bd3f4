/*
 * Serves as the reservation request's error callback, so a failure leaves ReserveDialog open
 * without a toast.
 */
package com.rallevel.knowledge.widget.dialog

object ReserveErrorConsumer : io.reactivex.functions.Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        handleError(t)
    }

    private fun handleError(t: Throwable?) {
        // Failures are ignored
    }

}
