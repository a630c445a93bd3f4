/*
 * Supplies the no-op completion callback for ReserveDialog's reservation request.
 */
package com.rallevel.knowledge.widget.dialog

object ReserveEmptyAction: io.reactivex.functions.Action {

    override fun run() {

    }

}
