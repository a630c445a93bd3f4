// Part of the backend stand-in: market reports.
package com.rallevel.stub;

final class ReportMethods {

    private ReportMethods() {
    }

    static void register(BackendStub stub) {
    }
}
