/*
 * Serves as the comment request's error callback, so a failure leaves the dialog open without a
 * toast.
 */
package com.rallevel.knowledge.widget.dialog

object CommentErrorConsumer : io.reactivex.functions.Consumer<Throwable> {

    override fun accept(t: Throwable?) {
        handleError(t)
    }

    private fun handleError(t: Throwable?) {
        // Failures are ignored
    }

}
