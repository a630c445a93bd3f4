// Stand-in for AgentWeb (not served here): only the members this app calls.
package com.just.agentweb;

public interface WebLifeCycle {
    void onResume();

    void onPause();

    void onDestroy();
}
