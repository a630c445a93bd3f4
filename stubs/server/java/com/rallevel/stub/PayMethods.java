// Part of the backend stand-in: orders and payment by coins or WeChat (unpaid unless a test's own call says otherwise), coin packages and bills.
package com.rallevel.stub;

final class PayMethods {

    private PayMethods() {
    }

    static void register(BackendStub stub) {
    }
}
