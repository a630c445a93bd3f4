// Part of the backend stand-in: exams (list, detail, enrol, paper, answers, submit, result and rank) and daily practice.
package com.rallevel.stub;

final class ExamMethods {

    private ExamMethods() {
    }

    static void register(BackendStub stub) {
    }
}
