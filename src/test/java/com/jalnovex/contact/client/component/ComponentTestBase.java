package com.jalnovex.contact.client.component;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The server stand-in on a temporary data folder, and markup loaded into a ComponentHost. */
@RunWith(RobolectricTestRunner.class)
public abstract class ComponentTestBase {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected StubServer server;

    @Before
    public void serve() throws IOException {
        server = MomlTestSupport.serve(data.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A new host with this markup (the body of a moml document) loaded from the server. */
    protected ComponentHost load(String markup) throws IOException {
        return ComponentHost.load(data.getRoot(), server, markup);
    }

    /** Waits while the fake clock runs on: Picasso hands its results over in batches 200 ms apart. */
    public static void awaitWithClock(Callable<Boolean> done) {
        MomlTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.call();
        });
    }
}
