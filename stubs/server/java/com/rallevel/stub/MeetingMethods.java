// Part of the backend stand-in: meeting plans, rooms and user signatures.
package com.rallevel.stub;

final class MeetingMethods {

    private MeetingMethods() {
    }

    static void register(BackendStub stub) {
    }
}
