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

    /** Sends the store's install-referrer broadcast (both receivers are declared); returns the started activities' extras. */
    private Map<String, String> install(String referrer) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", referrer));
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> started = new HashMap<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.put(i.getComponent().getShortClassName(), i.getStringExtra("STOREID") + "|" + i.getStringExtra("RUID") + "|"
                    + i.getStringExtra("storeId") + "|" + i.getStringExtra("ruid") + "|" + i.getStringExtra("REFERRER"));
        }
        return started;
    }

    @Test
    public void theReferrerOpensTheStoreWithItsMemberInBothBuilds() {
        Map<String, String> started = install("storeId=S1&RUID=M7");

        assertEquals("S1|M7|null|null|YES", started.get(".MainActivity"));
        assertEquals("null|null|S1|M7|YES", started.get(".MOMLStandaloneActivity"));
    }

    @Test
    public void aReferrerWithoutAMemberOpensTheStoreWithAnEmptyOne() {
        assertEquals("S2||null|null|YES", install("storeId=S2").get(".MainActivity"));
    }
}
