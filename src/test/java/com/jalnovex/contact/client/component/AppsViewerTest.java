package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MainActivity;

import org.junit.After;
import org.junit.Test;

public class AppsViewerTest extends ComponentTestBase {
    @After
    public void forgetTheRefresh() {
        MainActivity.DO_REFRESH = false;
    }

    @Test
    public void markupOpensAStoreMiniAppClosesItAndAsksForALoginRefresh() throws Exception {
        ComponentHost app = load("");
        app.run("appsviewer.loadApplication('ca.example/ctx/T1/applicationInfo.X.xml', 'Store A', 'S1', 'intro.png', 'tok', 'menu')");

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MOMLAppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags());
        assertEquals("http://ca.example/ctx/T1/applicationInfo.X.xml", open.getStringExtra("url"));
        assertEquals("Store A,S1,intro.png,application,tok,menu", open.getStringExtra("name") + "," + open.getStringExtra("storeId")
                + "," + open.getStringExtra("storeIntro") + "," + open.getStringExtra("openType") + ","
                + open.getStringExtra("deviceToken") + "," + open.getStringExtra("runData"));

        app.run("appsviewer.runMainLogin()");
        assertTrue(MainActivity.DO_REFRESH);

        app.run("appsviewer.closeApplication()");
        // the host made itself the main activity, as MainActivity does
        assertEquals(ComponentHost.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isFinishing());
    }
}
