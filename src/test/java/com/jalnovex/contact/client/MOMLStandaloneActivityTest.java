/*
 * Runs MOMLStandaloneActivity in Robolectric against a stub server over a temporary folder.
 * Started with no extras, it looks up its own store id, YOUR_STORE_ID, and loads the T1 template
 * behind a progress overlay that is gone after ten seconds of idling. Started with a store id and
 * url, it loads that url instead. A deep link then reaches the template's moveToMenuOnPush, and a
 * failed or missed lookup ends in a dialog.
 */
package com.jalnovex.contact.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.fenmevex.moml.MomlTestSupport;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.StubServer;

/** The standalone store app (MOMLStandaloneActivity), looked up on https://ca.jalnovex.example behind its update overlay. */
@RunWith(RobolectricTestRunner.class)
public class MOMLStandaloneActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private ActivityController<MOMLStandaloneActivity> controller;

    @Before
    public void serve() throws Exception {
        server = MomlTestSupport.serveFixed(data.getRoot());
        // The template's moveToMenuOnPush copies userVariable.itemid into userVariable.moved, so a
        // test can read what the push handler was given.
        MomlTestSupport.write(data.getRoot(), "template/T1/applicationInfo.blue.xml",
                "<moml><function name=\"moveToMenuOnPush\">userVariable.moved = userVariable.itemid</function>"
                + "<text id=\"title\" text=\"standalone\"/></moml>");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Writes a lookup answer that maps only the given store id to the T1 template's blue theme
     * file.
     */
    private void appInfo(String storeId) throws Exception {
        MomlTestSupport.write(data.getRoot(), "ctl/basicAppInfo.json", "{\"appInfo\":[{\"storeId\":\"" + storeId + "\","
                + "\"appurl\":\"http://ca.jalnovex.example/template/T1/applicationInfo.blue.xml\",\"storeIntroImage\":\"\"}]}");
    }

    private String run(String script) {
        return controller.get().getMomlView().getRoot().runScript(script);
    }

    @Test
    public void theStoreLoadsBehindTheOverlayAndALinkToItMovesToTheMenu() throws Exception {
        appInfo("YOUR_STORE_ID");
        controller = Robolectric.buildActivity(MOMLStandaloneActivity.class).setup();
        // Idling the main looper lets the start-up steps posted to it run before the test waits
        // for the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MomlTestSupport.await(() -> MomlTestSupport.built() > 0);

        MOMLStandaloneActivity standalone = controller.get();
        assertEquals("standalone", run("title.text"));
        assertEquals("YOUR_STORE_ID", run("userVariable.storeid"));
        assertEquals("true", run("userVariable.standalone"));
        // The group id is the store id in lower case.
        assertEquals("your_store_id", run("userVariable.groupId"));
        TextView progress = standalone.findViewById(R.id.progress_text);
        // The overlay shows the address built from the appurl: template T1 and theme blue taken
        // from the file name, on https, with the update and standalone flags.
        assertEquals("https://ca.jalnovex.example/template/applicationInfo.jsp?templateId=T1&themeId=blue"
                + "&useUpdateInfo=true&standalone=true", progress.getText().toString());
        // Ten seconds of looper time is enough for the overlay to be removed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(standalone.findViewById(R.id.progress_text));

        // A link naming store 123 with referrer U1 reaches moveToMenuOnPush as item id 123 with
        // run data "item". The referrer is saved under the app's own store id.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jalnovexcontact://open?STOREID=123&RUID=U1")));
        assertEquals("123", run("userVariable.moved"));
        assertEquals("item", run("userVariable.runData"));
        assertEquals("U1", run("saveVariable.refer.YOUR_STORE_ID"));
    }

    @Test
    public void aStoreOpenedByItsUrlLoadsAndTheOverlayGoes() throws Exception {
        controller = Robolectric.buildActivity(MOMLStandaloneActivity.class, new Intent().putExtra("storeId", "S7")
                .putExtra("url", "http://ca.jalnovex.example/template/T1/applicationInfo.blue.xml")).setup();
        // a progress step without a total
        controller.get().sendBroadcast(new Intent(MOMLFragmentActivity.UPDATEINFO_PROGRESS).putExtra("filePath", "step 1").putExtra("isCompleted", false));
        // The broadcast is delivered only once the looper is idled; with no total given, the
        // overlay shows the file path alone.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("step 1", ((TextView) controller.get().findViewById(R.id.progress_text)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MomlTestSupport.await(() -> MomlTestSupport.built() > 1);

        assertEquals("standalone", run("title.text"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(controller.get().findViewById(R.id.progress_text));
    }

    @Test
    public void aFailedStoreLookupTakesTheOverlayAwayAndSaysSo() throws Exception {
        // A lone brace cannot be parsed, so the lookup fails.
        MomlTestSupport.write(data.getRoot(), "ctl/basicAppInfo.json", "{");
        controller = Robolectric.buildActivity(MOMLStandaloneActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MomlTestSupport.await(() -> ShadowAlertDialog.getLatestDialog() != null);

        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("[YOUR_STORE_ID]" + controller.get().getString(R.string.appinfo_fail), message.getText().toString());
        // The overlay is removed on failure as well as on success.
        assertNull(controller.get().findViewById(R.id.progress_text));
    }

    @Test
    public void aStoreTheServerDoesNotKnowShowsNoStoreId() throws Exception {
        // The answer names only OTHER, so the activity's own id is not found. The no_storeid
        // message then appears without a store prefix, and no template is built.
        appInfo("OTHER");
        controller = Robolectric.buildActivity(MOMLStandaloneActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MomlTestSupport.await(() -> ShadowAlertDialog.getLatestDialog() != null);

        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals(controller.get().getString(R.string.no_storeid), message.getText().toString());
        assertEquals(0, MomlTestSupport.built());
    }
}
