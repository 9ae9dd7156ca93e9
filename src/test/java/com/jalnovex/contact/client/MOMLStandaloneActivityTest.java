package com.jalnovex.contact.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import stubserver.StubServer;

/** Job 3: the standalone store app, looked up on https://ca.jalnovex.example behind its update overlay. */
@RunWith(RobolectricTestRunner.class)
public class MOMLStandaloneActivityTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private ActivityController<MOMLStandaloneActivity> controller;
    private final boolean[] loaded = {false};
    private final BroadcastReceiver onLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loaded[0] = true;
        }
    };

    @Before
    public void serve() throws Exception {
        server = MomlTestSupport.serveFixed(data.getRoot());
        MomlTestSupport.write(data.getRoot(), "template/T1/applicationInfo.blue.xml",
                "<moml><function name=\"moveToMenuOnPush\">userVariable.moved = userVariable.itemid</function>"
                + "<text id=\"title\" text=\"standalone\"/></moml>");
        RuntimeEnvironment.getApplication().registerReceiver(onLoaded,
                new IntentFilter(MOMLFragmentActivity.UPDATEINFO_PROGRESS), Context.RECEIVER_EXPORTED);
    }

    @After
    public void stop() {
        RuntimeEnvironment.getApplication().unregisterReceiver(onLoaded);
        server.stop();
    }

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MomlTestSupport.await(() -> loaded[0]);

        MOMLStandaloneActivity standalone = controller.get();
        assertEquals("standalone", run("title.text"));
        assertEquals("YOUR_STORE_ID", run("userVariable.storeid"));
        assertEquals("true", run("userVariable.standalone"));
        assertEquals("your_store_id", run("userVariable.groupId"));
        TextView progress = standalone.findViewById(R.id.progress_text);
        assertEquals("http://ca.jalnovex.example/template/applicationInfo.jsp?templateId=T1&themeId=blue"
                + "&useUpdateInfo=true&standalone=true", progress.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(standalone.findViewById(R.id.progress_text));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jalnovexcontact://open?STOREID=123&RUID=U1")));
        assertEquals("123", run("userVariable.moved"));
        assertEquals("item", run("userVariable.runData"));
        assertEquals("U1", run("saveVariable.refer.YOUR_STORE_ID"));
    }

    @Test
    public void aStoreTheServerDoesNotKnowShowsNoStoreId() throws Exception {
        appInfo("OTHER");
        controller = Robolectric.buildActivity(MOMLStandaloneActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        MomlTestSupport.await(() -> ShadowAlertDialog.getLatestDialog() != null);

        TextView message = ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        assertEquals(controller.get().getString(R.string.no_storeid), message.getText().toString());
        assertEquals(false, loaded[0]);
    }
}
