/*
 * Checks AppsViewer both through markup and directly. Opening a store mini app starts
 * MOMLAppActivity with its details as extras, and closing it starts MainActivity and finishes the
 * host. checkAvailable reports "error" for a server that accepts the connection but never answers.
 */
package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.net.ServerSocket;

import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MainActivity;

import org.junit.Test;

public class AppsViewerTest extends ComponentTestBase {
    @Test
    public void markupOpensAStoreMiniAppAndClosesTheApp() throws Exception {
        load("");
        run("appsviewer.loadApplication('ca.example/ctx/T1/applicationInfo.X.xml', 'Store A', 'S1', 'intro.png', 'tok', 'menu')");

        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(MOMLAppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, open.getFlags());
        assertEquals("http://ca.example/ctx/T1/applicationInfo.X.xml", open.getStringExtra("url"));
        assertEquals("Store A,S1,intro.png,application,tok,menu", open.getStringExtra("name") + "," + open.getStringExtra("storeId")
                + "," + open.getStringExtra("storeIntro") + "," + open.getStringExtra("openType") + ","
                + open.getStringExtra("deviceToken") + "," + open.getStringExtra("runData"));

        run("appsviewer.closeApplication()");
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.isFinishing());
    }

    @Test
    public void aServerThatAcceptsButNeverAnswersIsAnErrorOnceTheWaitEnds() throws Exception {
        // Port 0 lets the system choose a free port. Connections queue on the socket but nothing
        // reads them or replies.
        try (ServerSocket silent = new ServerSocket(0)) {
            String[] type = new String[1];
            Thread check = new Thread(() -> type[0] = new AppsViewer().checkAvailable("http://ca.example:" + silent.getLocalPort() + "/a.xml"));
            check.setDaemon(true);
            check.start();
            // The check thread is a daemon so that a hung check cannot keep the JVM alive. If
            // checkAvailable has not returned within 8 s, type[0] is still null and the assertion
            // fails.
            check.join(8000);
            assertEquals("error", type[0]);
        }
    }
}
