/*
 * Robolectric tests of the yooicpush markup component's device registration. Setup has the
 * instance-ID listener service refresh the push token and starts MainActivity with empty markup.
 * It then adds a listener to the application's Volley queue that records the URL of each queued
 * request. registration() finds the deviceRegistByStore URL among them and joins its seven query
 * parameters into one string, so a test compares a whole registration at once. stop removes the
 * listener and stops the server.
 */
package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.handler.MyInstanceIDListenerService;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushObjectComponentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MainActivity host;
    private String token;
    /**
     * A synchronized list, so the listener's adds and the test's reads do not interleave.
     */
    private final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    private final RequestQueue.RequestEventListener requests = (request, event) -> {
        // Only REQUEST_QUEUED is kept, so each request is recorded once though other events fire
        // for it.
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
            urls.add(request.getUrl());
        }
    };

    /** The push service issues a token; the client app (which clears the stored store) has markup loaded. */
    @Before
    public void start() throws Exception {
        MomlTestSupport.resetLocalBroadcasts();
        // The service refreshes the token first, so getToken afterwards returns the issued one.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        token = FirebaseInstanceId.getInstance().getToken();
        server = MomlTestSupport.serveFixed(data.getRoot());
        host = MomlTestSupport.start(MainActivity.class, server, data.getRoot(), "<moml/>");
        // The listener is added after start, so requests queued while the activity started are not
        // recorded.
        JalnovexApplication.getRequestQueue().addRequestEventListener(requests);
    }

    @After
    public void stop() {
        JalnovexApplication.getRequestQueue().removeRequestEventListener(requests);
        server.stop();
    }

    /**
     * The parameters of the deviceRegistByStore request the app queued, '|'-separated: login id,
     * store id, device id, token, operating system, group and party.
     */
    private String registration() {
        for (String url : urls) {
            if (url.contains("/ctl/deviceRegistByStore?")) {
                Uri request = Uri.parse(url);
                StringBuilder sent = new StringBuilder();
                for (String name : new String[] {"userLoginId", "storeId", "deviceId", "deviceToken", "operatingSystem", "groupId", "partyId"}) {
                    // Parameters are joined in the order listed, with a missing one appended as
                    // "null"; an empty storeId gives "user1||…".
                    sent.append(sent.length() == 0 ? "" : "|").append(request.getQueryParameter(name));
                }
                return sent.toString();
            }
        }
        // null when no deviceRegistByStore request was queued.
        return null;
    }

    private static String androidId() {
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Test
    public void registeringSendsTheIssuedTokenToDeviceRegistByStore() throws Exception {
        String shown = host.getMomlView().getRoot().runScript("yooicpush.register2('function.onReg', 'user1'); yooicpush.getDeviceToken()");

        // The script's last expression, getDeviceToken, returns the token the service issued.
        assertEquals(token, shown);
        // with no store stored, an empty storeId in the default group YCG
        assertEquals("user1||" + androidId() + "|" + token + "|Android|YCG|customer", registration());
    }

    @Test
    public void registerAGRegistersAndUnregisterAGClearsTheTokenOnceThePushServiceConfirms() throws Exception {
        host.getMomlView().getRoot().runScript("yooicpush.registerAG('function.onReg', 'user2', 'Y'); yooicpush.unregisterAG()");
        // Sends the push service's confirmation; idling the main looper delivers it, after which
        // the stored token is empty.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("unregistrationComplete"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("user2||" + androidId() + "|" + token + "|Android|YCG|customer", registration());
        assertEquals("", host.getMomlView().getRoot().runScript("yooicpush.getDeviceToken()"));
    }

    @Test
    public void theDeviceIdIsTheImeiWhenPhoneStateMayBeRead() throws Exception {
        // With READ_PHONE_STATE granted and an IMEI set, the device id sent is the IMEI in place
        // of ANDROID_ID.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");

        host.getMomlView().getRoot().runScript("yooicpush.register2('function.onReg', 'user3')");

        assertEquals("user3||356938035643809|" + token + "|Android|YCG|customer", registration());
    }
}
