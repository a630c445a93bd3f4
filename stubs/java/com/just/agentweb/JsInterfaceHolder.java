// Stand-in for AgentWeb (not served here): only the members this app calls.
package com.just.agentweb;

public interface JsInterfaceHolder {
    JsInterfaceHolder addJavaObject(String name, Object object);
}
