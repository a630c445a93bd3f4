/*
 * No-op completion callback for each recommendation page request in WUCaseDetailsActivity.
 */
package com.rallevel.knowledge.feature.wuproposal

import io.reactivex.functions.Action

internal object LoadRecommendCompleteAction : Action {
    override fun run() {
    }
}
