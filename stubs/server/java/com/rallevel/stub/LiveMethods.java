// Part of the backend stand-in: lives, live notices and the calendar, chat history and questions, reservations, live passwords, live start and stop.
package com.rallevel.stub;

final class LiveMethods {

    private LiveMethods() {
    }

    static void register(BackendStub stub) {
    }
}
