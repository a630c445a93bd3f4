// Stand-in for AgentWeb (not served here): only the members this app calls.
package com.just.agentweb;

/**
 * createAgentWeb() 的结果：ready() 之后 go(url) 加载页面。
 */
public class PreAgentWeb {
    private final AgentWeb agentWeb;
    private boolean ready;

    PreAgentWeb(AgentWeb agentWeb) {
        this.agentWeb = agentWeb;
    }

    public PreAgentWeb ready() {
        if (!ready) {
            agentWeb.ready();
            ready = true;
        }
        return this;
    }

    /**
     * url 为空时不加载任何页面。
     */
    public AgentWeb go(String url) {
        if (!ready) ready();
        agentWeb.getUrlLoader().loadUrl(url);
        return agentWeb;
    }
}
