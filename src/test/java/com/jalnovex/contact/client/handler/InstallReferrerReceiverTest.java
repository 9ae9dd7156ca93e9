/*
 * Checks that the store's install-referrer broadcast opens an activity carrying the store and
 * member ids from the referrer query string. install sends the broadcast to this app's receivers,
 * and started then collects each started activity's extras, keyed by short class name. The
 * standalone receiver is called directly, and its extras use lower-case keys.
 */
package com.jalnovex.contact.client.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Intent referrer(String referrer) {
        return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
    }

    /** Sends the store's install-referrer broadcast to the client app's receivers; returns the started activities' extras. */
    private Map<String, String> install(String referrer) {
        // setPackage limits delivery to this app's own receivers, so other apps' receivers for the
        // same action never see the broadcast.
        app.sendBroadcast(referrer(referrer).setPackage(app.getPackageName()));
        return started();
    }

    private Map<String, String> started() {
        // Broadcast delivery is queued on the main looper, so it must be run before the started
        // activities are read.
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> started = new HashMap<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // Joining both key spellings shows which set a build fills; an absent extra prints as
            // "null", e.g. "null|null|S1|M7|YES" for the standalone build.
            started.put(i.getComponent().getShortClassName(), i.getStringExtra("STOREID") + "|" + i.getStringExtra("RUID") + "|"
                    + i.getStringExtra("storeId") + "|" + i.getStringExtra("ruid") + "|" + i.getStringExtra("REFERRER"));
        }
        return started;
    }

    @Test
    public void theReferrerOpensTheStoreWithItsMemberInEachBuild() {
        assertEquals(Map.of(".MainActivity", "S1|M7|null|null|YES"), install("storeId=S1&RUID=M7"));

        new StandaloneInstallReferrerReceiver().onReceive(app, referrer("storeId=S1&RUID=M7"));
        assertEquals(Map.of(".MOMLStandaloneActivity", "null|null|S1|M7|YES"), started());
    }

    @Test
    public void aReferrerWithoutAMemberOpensTheStoreWithAnEmptyOne() {
        // With no RUID parameter the upper-case member extra is an empty string, not null, so the
        // entry reads "S2||null|null|YES".
        assertEquals("S2||null|null|YES", install("storeId=S2").get(".MainActivity"));
    }
}
