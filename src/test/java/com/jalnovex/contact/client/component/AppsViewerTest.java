package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MainActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Test;

public class AppsViewerTest extends ComponentTestBase {
    @After
    public void forgetTheRefresh() {
        MainActivity.DO_REFRESH = false;
    }

    @Test
    public void markupOpensAStoreMiniAppAsksForALoginRefreshAndClosesTheApp() throws Exception {
        load("");
        run("appsviewer.loadApplication('ca.example/ctx/T1/applicationInfo.X.xml', 'Store A', 'S1', 'intro.png', 'tok', 'menu')");

        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MOMLAppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags());
        assertEquals("http://ca.example/ctx/T1/applicationInfo.X.xml", open.getStringExtra("url"));
        assertEquals("Store A,S1,intro.png,application,tok,menu", open.getStringExtra("name") + "," + open.getStringExtra("storeId")
                + "," + open.getStringExtra("storeIntro") + "," + open.getStringExtra("openType") + ","
                + open.getStringExtra("deviceToken") + "," + open.getStringExtra("runData"));

        run("appsviewer.runMainLogin()");
        assertTrue(MainActivity.DO_REFRESH);
        // back in the client app, its onResume refreshes the login
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host);
        assertEquals(1, MomlTestSupport.calls("setLoginStatus").size());
        assertEquals(1, MomlTestSupport.calls("setting.refresh").size());

        run("appsviewer.closeApplication()");
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }
}
