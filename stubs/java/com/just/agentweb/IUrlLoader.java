// Stand-in for AgentWeb (not served here): only the members this app calls.
package com.just.agentweb;

public interface IUrlLoader {
    void loadUrl(String url);

    void reload();

    void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl);
}
