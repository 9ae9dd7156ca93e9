package com.jalnovex.contact.client.component;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalnovex.contact.client.MainActivity;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.function.IntBinaryOperator;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * The object components and windows in the client app, MainActivity, which registers them all and
 * forwards the activity results to them: the server stand-in on the fixed host names over a
 * temporary data folder (so MainActivity's own start-up load reaches this server), then markup
 * built in it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ComponentTestBase {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    protected StubServer server;
    protected MainActivity host;

    @Before
    public void serve() throws Exception {
        MomlTestSupport.resetLocalBroadcasts();
        server = MomlTestSupport.serveFixed(data.getRoot());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Starts MainActivity with this markup (the body of a moml document) built in it. */
    protected MainActivity load(String markup) throws IOException {
        host = MomlTestSupport.start(MainActivity.class, server, data.getRoot(), "<moml>" + markup + "</moml>");
        return host;
    }

    /** Runs script on the document's root, as markup does. */
    protected String run(String script) {
        return host.getMomlView().getRoot().runScript(script);
    }

    /** Waits while the fake clock runs on: Picasso hands its results over in batches 200 ms apart. */
    public static void awaitWithClock(Callable<Boolean> done) {
        MomlTestSupport.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.call();
        });
    }

    /** Writes a PNG picture under dir whose pixel (x, y) has colour.applyAsInt(x, y). */
    public static File png(File dir, String name, int width, int height, IntBinaryOperator colour) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, colour.applyAsInt(x, y));
            }
        }
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }
}
