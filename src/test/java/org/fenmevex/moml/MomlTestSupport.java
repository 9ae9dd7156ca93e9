package org.fenmevex.moml;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jalnovex.contact.client.MainActivity;

import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared test support: the server stand-in on a temporary data folder, markup loading as the
 * runtime does it, waiting on the main looper, and the markup function calls the app made.
 */
public final class MomlTestSupport {
    private MomlTestSupport() {
    }

    /**
     * Forgets the LocalBroadcastManager of an earlier test: it keeps the first application context
     * it was given, whose preferences the next test's application no longer sees.
     */
    public static void resetLocalBroadcasts() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the server stand-in on an ephemeral HTTP port over dataDir. */
    public static StubServer serve(File dataDir) throws IOException {
        return StubServer.start(dataDir, 0, -1);
    }

    /**
     * Starts the server stand-in on ports 80 and 443, where the app's fixed host names reach it.
     * Another test run on this machine may hold them for a while, so it waits for them.
     */
    public static StubServer serveFixed(File dataDir) throws Exception {
        for (long end = System.currentTimeMillis() + 180000; ; Thread.sleep(500)) {
            try {
                return StubServer.start(dataDir, 80, 443);
            } catch (IOException busy) {
                if (System.currentTimeMillis() > end) {
                    throw busy;
                }
            }
        }
    }

    /** Writes a file under dataDir (folders made as needed) and returns it. */
    public static File write(File dataDir, String path, String content) throws IOException {
        File file = new File(dataDir, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Where start() serves its markup: an app URL of the form the activities derive a load from. */
    public static final String APP_PATH = "/ctx/T1/applicationInfo.test.xml";

    /**
     * Starts one of the app's activities as the program starts it and builds markup in it: the
     * client app (MainActivity) loads its own document, then this one; the mini-app and the
     * standalone app are opened for store S1 with the markup's app URL as their url extra.
     */
    public static <T extends MOMLFragmentActivity> T start(Class<T> program, StubServer server, File dataDir, String markup)
            throws IOException {
        write(dataDir, APP_PATH, markup);
        boolean client = program == MainActivity.class;
        final boolean[] loaded = {false};
        Context app = RuntimeEnvironment.getApplication();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        };
        app.registerReceiver(receiver, new IntentFilter(MOMLFragmentActivity.UPDATEINFO_PROGRESS), Context.RECEIVER_EXPORTED);
        Intent intent = new Intent(app, program);
        T activity = Robolectric.buildActivity(program, client ? intent : intent.putExtra("storeId", "S1").putExtra("url", server.url(APP_PATH)))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The client app's own load goes to its fixed host, where another run's server may answer:
        // the markup is loaded once that load has ended, so the client document cannot land over it.
        await(() -> loaded[0] || client && ShadowLog.getLogsForTag("MOML").stream()
                .anyMatch(item -> item.type == Log.ERROR && item.msg.matches("cannot (load|build) .*")));
        app.unregisterReceiver(receiver);
        if (client) {
            load(activity, server.url(APP_PATH));
        }
        return activity;
    }

    /** Loads a markup document into the activity as the runtime does and waits until it is built. */
    public static void load(MOMLFragmentActivity activity, String url) {
        final boolean[] loaded = {false};
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] = true;
            }
        };
        activity.registerReceiver(receiver, new IntentFilter(MOMLFragmentActivity.UPDATEINFO_PROGRESS), Context.RECEIVER_EXPORTED);
        activity.loadApplication(url);
        await(() -> loaded[0]);
        activity.unregisterReceiver(receiver);
    }

    /** Runs the main looper, and lets background work (Volley, the loader) go on, until done. */
    public static void await(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }

    /** The markup function calls logged so far for one function, each as "function.name(args)". */
    public static List<String> calls(String function) {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MOML")) {
            if (item.type == Log.INFO && item.msg.startsWith("function." + function + "(")) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    /** Waits until the function has been called at least count times; returns its calls. */
    public static List<String> awaitCalls(String function, int count) {
        await(() -> calls(function).size() >= count);
        return calls(function);
    }
}
