package com.jalnovex.contact.client.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.jalnovex.contact.client.CertInfo;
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
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushObjectComponentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;
    private MainActivity host;
    private String token;

    /** The push service issues a token; the client app (which clears the stored store) has markup loaded. */
    @Before
    public void start() throws Exception {
        MomlTestSupport.resetLocalBroadcasts();
        Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
        token = FirebaseInstanceId.getInstance().getToken();
        server = MomlTestSupport.serveFixed(data.getRoot());
        host = MomlTestSupport.start(MainActivity.class, server, data.getRoot(), "<moml/>");
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * The server stand-in answers deviceRegistByStore with the records whose fields all equal the
     * request's parameters, so the answer the app logs shows what the request carried: with no
     * store stored, an empty storeId in the default group YCG.
     */
    private String registration(String loginId, String deviceId) throws Exception {
        String answer = "{\"devices\":[{\"userLoginId\":\"" + loginId + "\",\"storeId\":\"\",\"deviceId\":\"" + deviceId + "\",\"deviceToken\":\""
                + token + "\",\"operatingSystem\":\"Android\",\"groupId\":\"YCG\",\"partyId\":\"customer\"}]}";
        MomlTestSupport.write(data.getRoot(), "ctl/deviceRegistByStore.json", answer);
        return answer;
    }

    private static List<String> answers() {
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("D/MOML")) {
            if (item.type == Log.INFO && item.msg.startsWith("{")) {
                answers.add(item.msg.replaceAll("\\s", ""));
            }
        }
        return answers;
    }

    private static String androidId() {
        return Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Test
    public void registeringSendsTheIssuedTokenToDeviceRegistByStore() throws Exception {
        String expected = registration("user1", androidId());

        String shown = host.getMomlView().getRoot().runScript("yooicpush.register2('function.onReg', 'user1'); yooicpush.getDeviceToken()");
        MomlTestSupport.await(() -> !answers().isEmpty());

        assertEquals(token, shown);
        assertEquals(expected, answers().get(0));
    }

    @Test
    public void registerAGRegistersAndUnregisterAGClearsTheTokenOnceThePushServiceConfirms() throws Exception {
        String expected = registration("user2", androidId());

        host.getMomlView().getRoot().runScript("yooicpush.registerAG('function.onReg', 'user2', 'Y'); yooicpush.unregisterAG()");
        MomlTestSupport.await(() -> !answers().isEmpty());
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("unregistrationComplete"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(expected, answers().get(0));
        assertEquals("", host.getMomlView().getRoot().runScript("yooicpush.getDeviceToken()"));
    }

    @Test
    public void theDeviceIdIsTheImeiWhenPhoneStateMayBeRead() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        String expected = registration("user3", "356938035643809");

        host.getMomlView().getRoot().runScript("yooicpush.register2('function.onReg', 'user3')");
        MomlTestSupport.await(() -> !answers().isEmpty());

        assertEquals(expected, answers().get(0));
    }

    @Test
    public void aTappedPushReachesOnPushMsgWithItsExtrasInTheMarkupOrder() {
        Bundle tapped = new Bundle();
        String[][] extras = {{"message", "Sale"}, {"ad", ""}, {"ig", "http://i/1.png"}, {"h", "Head"}, {"pl", "http://l"},
                {"messageid", "M1"}, {"menuType", "coupon"}, {"storeId", "S1"}};
        for (String[] extra : extras) {
            tapped.putString(extra[0], extra[1]);
        }

        PushObjectComponent.setAppInfo(tapped);
        PushObjectComponent.getObject(host.getMomlView()).onResume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("function.onPushMsg(Sale, , http://i/1.png, http://l, Head, M1, coupon, S1)", MomlTestSupport.calls("onPushMsg").get(0));
        assertEquals("Inactive", CertInfo.getInstance().app_status);
    }
}
