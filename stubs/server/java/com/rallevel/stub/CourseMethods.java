// Part of the backend stand-in: home, course lists, categories, course detail, chapters, play auth, watch history, danmaku, course comments, search.
package com.rallevel.stub;

final class CourseMethods {

    private CourseMethods() {
    }

    static void register(BackendStub stub) {
    }
}
