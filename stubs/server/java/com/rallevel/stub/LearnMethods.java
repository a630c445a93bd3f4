// Part of the backend stand-in: learning plans, their tasks, progress and reviews.
package com.rallevel.stub;

final class LearnMethods {

    private LearnMethods() {
    }

    static void register(BackendStub stub) {
    }
}
