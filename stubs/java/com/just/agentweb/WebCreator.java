// Stand-in for AgentWeb (not served here): only the members this app calls.
package com.just.agentweb;

import android.webkit.WebView;
import android.widget.FrameLayout;

public interface WebCreator {
    WebView getWebView();

    FrameLayout getWebParentLayout();
}
