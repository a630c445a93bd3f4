// Part of the backend stand-in: the user's profile, phone and WeChat binding, favourites, history, orders, notifications and feedback.
package com.rallevel.stub;

final class MineMethods {

    private MineMethods() {
    }

    static void register(BackendStub stub) {
    }
}
