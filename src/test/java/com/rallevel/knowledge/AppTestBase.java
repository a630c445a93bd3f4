package com.rallevel.knowledge;

import com.rallevel.stub.BackendStub;
import org.junit.After;
import org.junit.Before;

/** A test of the app against the backend stand-in: started before each test, from a fresh install's state, and stopped after it. */
public abstract class AppTestBase {

    protected BackendStub stub;

    @Before
    public void startBackend() throws Exception {
        stub = AppTestSupport.startBackend();
    }

    @After
    public void stopBackend() {
        // what the test left pending on RxJava's threads (timers, requests) ends with it: none of it reaches a later test's stand-in
        io.reactivex.schedulers.Schedulers.shutdown();
        io.reactivex.schedulers.Schedulers.start();
        stub.stop();
    }
}
