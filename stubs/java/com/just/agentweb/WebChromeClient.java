// Stand-in for AgentWeb (not served here): only the members this app calls.
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}
