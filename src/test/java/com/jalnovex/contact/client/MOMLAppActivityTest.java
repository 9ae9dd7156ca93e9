/*
 * Runs MOMLAppActivity in Robolectric against a stub server over a temporary folder, where the
 * lookup answer maps store S1 to a template. The tests check what a deep link or plain extras put
 * into the page's variables and how a later intent for the same store reaches the page. They also
 * check when the progress receiver is registered and which dialog a bad or unknown lookup raises.
 */
package com.jalnovex.contact.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.StubServer;

/** A store's mini-app (MOMLAppActivity), looked up on https://ca.example and loaded through applicationInfo.jsp. */
@RunWith(RobolectricTestRunner.class)
public class MOMLAppActivityTest {
    /**
     * Each test gets a fresh folder, so a lookup answer overwritten by one test never reaches
     * another.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private ActivityController<MOMLAppActivity> controller;

    @Before
    public void serve() throws Exception {
        server = MomlTestSupport.serveFixed(data.getRoot());
        // The default lookup answer knows only S1; some tests replace this file to make the lookup
        // fail.
        MomlTestSupport.write(data.getRoot(), "ctl/basicAppInfo.json", "{\"appInfo\":[{\"storeId\":\"S1\","
                + "\"appurl\":\"http://ca.example/tpl/T1/applicationInfo.blue.xml\",\"storeIntroImage\":\"intro.png\"}]}");
        // The template sets title to "store S1", so reading title.text shows that this template
        // was loaded.
        MomlTestSupport.write(data.getRoot(), "tpl/T1/applicationInfo.blue.xml", "<moml><text id=\"title\" text=\"store S1\"/></moml>");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Evaluates a script in the root of the activity's MOML view and returns the result as text.
     */
    private String run(String script) {
        return controller.get().getMomlView().getRoot().runScript(script);
    }

    @Test
    public void aStoreLinkLoadsTheStoresTemplateAndTheSameStoreDirectCallsOnPushMsg() {
        // Login data is stored before the activity starts; its first and fourth values come back
        // as the login status and id checked below.
        CertInfo.getInstance().setLoginPrefernces("login", "tok", "refresh", "id7", "Lee", "lee@example.org", "email", "M", "pw");
        // The RUID value holds a quote, to show that it reaches userVariable.runData unchanged.
        controller = Robolectric.buildActivity(MOMLAppActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("jalnovexcontact://open?STOREID=S1&RUID=U'9"))).setup();
        // Loading runs off the test thread, so the test waits until a view has been built.
        MomlTestSupport.await(() -> MomlTestSupport.built() > 0);

        assertEquals("store S1", run("title.text"));
        assertEquals("S1", run("userVariable.storeid"));
        assertEquals("S1", run("saveVariable.storeid"));
        assertEquals("intro.png", run("userVariable.storeIntro"));
        assertEquals("U'9", run("userVariable.runData"));
        assertEquals("login:id7", run("yooiccert.login_status() + ':' + yooiccert.login_id()"));

        // A second intent for the already loaded store is passed to onPushMsg. The menu type
        // appears first and seventh, with five empty arguments between them and the store id last.
        controller.newIntent(new Intent().putExtra("storeId", "S1").putExtra("menuType", "direct"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("function.onPushMsg(direct, , , , , , direct, S1)", MomlTestSupport.calls("onPushMsg").get(0));
    }

    @Test
    public void aStoreOpenedByItsUrlKeepsItsQuotedExtrasAndListensForProgressOnlyWhileResumed() {
        controller = Robolectric.buildActivity(MOMLAppActivity.class, new Intent().putExtra("storeId", "S1").putExtra("storeIntro", "Lee's.png")
                .putExtra("runData", "it's").putExtra("url", "http://ca.example/tpl/T1/applicationInfo.blue.xml")).setup();
        MomlTestSupport.await(() -> MomlTestSupport.built() > 0);

        assertEquals("Lee's.png|it's", run("userVariable.storeIntro + '|' + userVariable.runData"));
        // Pausing unregisters the progress receiver. A further pause and resume cycle must leave
        // exactly one receiver, not one per resume.
        controller.pause();
        assertEquals(0, progressReceivers());
        controller.resume().pause().resume();
        assertEquals(1, progressReceivers());
    }

    private static long progressReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.broadcastReceiver instanceof MOMLAppActivity.UpdateInfoBroadcastReceiver).count();
    }

    @Test
    public void aFailedStoreLookupShowsTheAppInfoFailDialog() throws Exception {
        // A lone brace cannot be parsed, so the lookup fails.
        MomlTestSupport.write(data.getRoot(), "ctl/basicAppInfo.json", "{");
        controller = Robolectric.buildActivity(MOMLAppActivity.class, new Intent().putExtra("storeId", "S1")).setup();
        MomlTestSupport.await(() -> ShadowAlertDialog.getLatestDialog() != null);

        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("[S1]" + controller.get().getString(R.string.appinfo_fail), message.getText().toString());
    }

    @Test
    public void aStoreTheServerDoesNotKnowShowsTheAppInfoFailDialog() {
        // S9 is absent from the answer, which lists only S1, so the same dialog appears and no
        // template is built.
        controller = Robolectric.buildActivity(MOMLAppActivity.class, new Intent().putExtra("storeId", "S9")).setup();
        MomlTestSupport.await(() -> ShadowAlertDialog.getLatestDialog() != null);

        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals("[S9]" + controller.get().getString(R.string.appinfo_fail), message.getText().toString());
        assertEquals(0, MomlTestSupport.built());
    }
}
