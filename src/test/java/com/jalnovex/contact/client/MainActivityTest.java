/*
 * Drives MainActivity under Robolectric against a local server that serves a temporary folder, and
 * checks how a launch intent, lifecycle callbacks, a push broadcast and a login request reach the
 * document's script state. Before each test, setup resets local broadcast state, starts the server
 * and writes the client document, so the activity's start-up load finds it. Each test starts the
 * activity through start(), which waits until a document has been built, then reads variables with
 * run() on the document root. Several checks move the main looper's fake clock on by a second,
 * because the effects they look for appear only after that.
 */
package com.jalnovex.contact.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import stubserver.StubServer;

/** The client app (MainActivity), on its own document from http://ca.contact.example. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    /**
     * Created in serve() and stopped in stop(), so every test gets its own server over its own
     * temporary folder.
     */
    private StubServer server;
    /**
     * Kept so tests can drive pause and resume, and so run() can reach the activity; it stays null
     * until start() is called.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void serve() throws Exception {
        MomlTestSupport.resetLocalBroadcasts();
        server = MomlTestSupport.serveFixed(data.getRoot());
        // runStoreFromActivityRuId stores its two arguments as "arg0/arg1" in userVariable.ran,
        // which shows what the app passed to it. The "title" text reading "client" identifies this
        // document.
        MomlTestSupport.write(data.getRoot(), "appClient/applicationInfo_A_120.xml", "<moml>"
                + "<function name=\"runStoreFromActivityRuId\">userVariable.ran = arg0 + '/' + arg1</function>"
                + "<text id=\"title\" text=\"client\"/></moml>");
    }

    @After
    public void stop() {
        server.stop();
    }

    private MainActivity start(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // setup() returns before the document is built, so without this wait run() could query a
        // document that does not exist yet.
        MomlTestSupport.await(() -> MomlTestSupport.built() > 0);
        return controller.get();
    }

    private String run(String script) {
        return controller.get().getMomlView().getRoot().runScript(script);
    }

    @Test
    public void aStoreLinkRunsTheStoreOnceTheClientDocumentIsUp() {
        // The deep link carries STOREID=S1 and RUID=U9, which the last assertion expects to arrive
        // as "S1/U9".
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("jalnovexcontact://open?STOREID=S1&RUID=U9")));

        assertEquals("client", run("title.text"));
        assertEquals("true", run("userVariable.isDirectStartMiniapp"));
        assertTrue(run("userVariable.sdcardPath").endsWith("/Pictures/"));
        // runStoreFromActivity only reads true after the clock has moved a second past start-up,
        // so the store run happens after the document is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("true", run("userVariable.runStoreFromActivity"));
        assertEquals("S1/U9", run("userVariable.ran"));
    }

    @Test
    public void aPlainStartRunsTheMarkupsResumeAndPauseScripts() {
        start(new Intent(Intent.ACTION_MAIN));
        assertEquals("false", run("userVariable.isDirectStartMiniapp"));
        // The first broadcast with a "filePath" extra names the document loaded from the server
        // under the https scheme.
        assertEquals("https://ca.contact.example/appClient/applicationInfo_A_120.xml", shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().stream().filter(i -> i.hasExtra("filePath")).findFirst().get().getStringExtra("filePath"));
        // The escaped inner quotes make each handler a script string that sets userVariable.state
        // when it runs.
        run("userVariable.onPause = 'userVariable.state = \\'paused\\''");
        run("userVariable.onResume = 'userVariable.state = \\'resumed\\''");

        controller.pause();
        assertEquals("paused", run("userVariable.state"));
        controller.resume();
        assertEquals("resumed", run("userVariable.state"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A plain start carries no store link, so the store function never ran and ran reads empty
        // even after the clock moves on.
        assertEquals("", run("userVariable.ran"));
    }

    @Test
    public void aForegroundPushReachesOnPushMsgASecondLater() {
        MainActivity main = start(new Intent(Intent.ACTION_MAIN));
        // The expected onPushMsg arguments follow the order message, ad, ig, pl, h, messageid,
        // menuType, storeId, not the order the extras were put.
        Intent push = new Intent("gcmMessageReceived").putExtra("message", "hello").putExtra("ad", "AD1")
                .putExtra("ig", "img").putExtra("pl", "link").putExtra("h", "head").putExtra("messageid", "M1")
                .putExtra("menuType", "menu").putExtra("storeId", "S1");

        LocalBroadcastManager.getInstance(main).sendBroadcast(push);
        // idle() runs only work that is due now, so the empty call list shows the push is held
        // back until the one-second idle below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MomlTestSupport.calls("onPushMsg").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("function.onPushMsg(hello, AD1, img, link, head, M1, menu, S1)", MomlTestSupport.calls("onPushMsg").get(0));
        assertEquals("Active", CertInfo.getInstance().app_status);
    }

    @Test
    public void theMiniAppsLoginRequestRefreshesTheLoginOnResume() {
        start(new Intent(Intent.ACTION_MAIN));
        // The mini app asks for a login refresh, which only takes effect on the next resume.
        run("appsviewer.runMainLogin()");

        controller.pause().resume();

        assertEquals(1, MomlTestSupport.calls("setLoginStatus").size());
        assertEquals(1, MomlTestSupport.calls("setting.refresh").size());
        // A second pause and resume makes no further setLoginStatus call, so the first resume used
        // up the request.
        controller.pause().resume();
        assertEquals(1, MomlTestSupport.calls("setLoginStatus").size());
    }
}
