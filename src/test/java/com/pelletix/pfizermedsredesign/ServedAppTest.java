package com.pelletix.pfizermedsredesign;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/** A test class whose app runs against the stand-in server's own data: the server for the class, a new process a test. */
public abstract class ServedAppTest {
    protected final AppHost host = new AppHost();

    @BeforeClass
    public static void server() throws Exception {
        AppHost.startServer();
    }

    @AfterClass
    public static void stop() throws Exception {
        AppHost.stopServer();
    }

    @Before
    public void freshProcess() {
        AppHost.newProcess();
    }
}
