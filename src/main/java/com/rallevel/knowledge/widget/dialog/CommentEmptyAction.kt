/*
 * Supplies the no-op completion callback for the comment submission request.
 */
package com.rallevel.knowledge.widget.dialog

object CommentEmptyAction: io.reactivex.functions.Action {

    override fun run() {

    }

}
