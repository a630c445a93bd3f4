/*
 * Stateless singleton that reloads the current page of the received AgentWeb; a null agentWeb does
 * nothing.
 */
package com.rallevel.knowledge.feature.web

import com.just.agentweb.AgentWeb
import io.reactivex.functions.Consumer

object ReloadWebConsumer : Consumer<Any?> {
    override fun accept(t: Any?) {
        reloadWeb(t as AgentWeb?)
    }

    private fun reloadWeb(agentWeb: AgentWeb?) {
        agentWeb?.urlLoader?.reload()
    }
}
