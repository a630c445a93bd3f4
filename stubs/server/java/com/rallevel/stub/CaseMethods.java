// Part of the backend stand-in: case videos, their details, recommendations, share counts, comments and replies.
package com.rallevel.stub;

final class CaseMethods {

    private CaseMethods() {
    }

    static void register(BackendStub stub) {
    }
}
