/*
 * No-op completion callback for the case details request in WUCaseDetailsActivity.
 */
package com.rallevel.knowledge.feature.wuproposal

import io.reactivex.functions.Action

internal object LoadDetailsCompleteAction : Action {
    override fun run() {
    }
}
