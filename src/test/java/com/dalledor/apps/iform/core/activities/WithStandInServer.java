package com.dalledor.apps.iform.core.activities;

import org.junit.After;
import org.junit.Before;

import stubs.server.FormServer;

/** Test support: each test gets its own stand-in form server, started in this JVM (its certificate trusted through the trust store) before the test's own set-up and stopped after its own clean-up. */
public abstract class WithStandInServer {
    protected FormServer server;

    @Before
    public void startServer() throws Exception {
        FormServer.trustInThisJvm();
        server = FormServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
