/*
 * Exercises the push handlers of the client and standalone builds. push builds a data message, and
 * deliver hands it to a handler service created the way the system creates one. The test then
 * reads what the notification manager posted, or what was sent as a local broadcast. The static
 * isRunning flags of the three activities choose between those two paths, so reset clears them
 * after every test and also stops any stub server a test started.
 */
package com.jalnovex.contact.client.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.jalnovex.contact.client.CertInfo;
import com.jalnovex.contact.client.MOMLAppActivity;
import com.jalnovex.contact.client.MOMLStandaloneActivity;
import com.jalnovex.contact.client.MainActivity;
import com.jalnovex.contact.client.R;

import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationBarMessageHandlerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;

    @After
    public void reset() {
        // These flags are static and outlive a test; one left true would send the next test's
        // pushes to the broadcast path instead of the notification bar.
        MainActivity.isRunning = MOMLAppActivity.isRunning = MOMLStandaloneActivity.isRunning = false;
        if (server != null) {
            server.stop();
        }
    }

    /** A data message as the push service delivers it: alternating keys and values. */
    static RemoteMessage push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Pairs are read two at a time, so an odd count throws at i + 1; a repeated key keeps its
        // last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage("1234567890", data);
    }

    private void deliver(RemoteMessage message) {
        // create() runs the service's onCreate before the message arrives, as it would on a
        // device.
        Robolectric.buildService(NotificationBarMessageHandler.class).create().get().onMessageReceived(message);
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static Intent tapOf(Notification notification) {
        // getSavedIntent yields the intent inside the notification's PendingIntent, that is, what
        // a tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void aPushInTheBackgroundIsPostedAndItsTapReachesOnPushMsg() {
        deliver(push("alert", "Sale today", "mi", "M1", "mt", "coupon", "si", "S1", "h", "Head", "pl", "http://l"));

        Notification notification = posted().get(0);
        assertEquals("channel_contact_client_01", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sale today", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapOf(notification);
        assertEquals(MOMLAppActivity.class.getName(), tap.getComponent().getClassName());
        // This flag tells the opened activity that the push arrived while no activity was showing.
        assertTrue(tap.getBooleanExtra("PUSH_MESSAGE_FROM_BACKGROUND", false));

        // The activity the tap opens hands its extras to yooicpush, which calls the markup back.
        Robolectric.buildActivity(MOMLAppActivity.class, tap).setup();
        // One second of test clock lets the activity's delayed work run before the logged markup
        // call is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("function.onPushMsg(Sale today, , , http://l, Head, M1, coupon, S1)", MomlTestSupport.calls("onPushMsg").get(0));
        // A tap from the background leaves the app status as "Inactive".
        assertEquals("Inactive", CertInfo.getInstance().app_status);
    }

    @Test
    public void aPushWhileAnActivityRunsIsBroadcastInsteadOfPosted() {
        List<Intent> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("gcmMessageReceived"));
        // With the mini-app marked running, the handler broadcasts locally instead of posting a
        // notification.
        MOMLAppActivity.isRunning = true;

        deliver(push("alert", "Hello", "mi", "M2", "mt", "notice", "si", "S2", "ad", ""));
        // LocalBroadcastManager delivers through the main looper, so received stays empty until
        // the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, posted().size());
        Bundle extras = received.get(0).getExtras();
        // The mt value appears under both menuType and runData, and an empty ad value still takes
        // the normal broadcast path.
        assertEquals("Hello|M2|notice|notice|S2", extras.getString("message") + "|" + extras.getString("messageid") + "|"
                + extras.getString("menuType") + "|" + extras.getString("runData") + "|" + extras.getString("storeId"));
    }

    @Test
    public void anAdOpensItsLinkAndAnAdWithoutALinkPostsNothing() {
        deliver(push("alert", "Ad one", "ad", "A1"));
        // An ad with no pl link is dropped entirely: nothing is posted.
        assertEquals(0, posted().size());

        deliver(push("alert", "Ad two", "ad", "A2", "pl", "http://shop.example/offer"));
        Intent tap = tapOf(posted().get(0));
        // With a link, the tap is a plain ACTION_VIEW on that uri, not one of the app's
        // activities.
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("http://shop.example/offer"), tap.getData());
    }

    @Test
    public void aPushWithAnImageShowsTheDownloadedPicture() throws Exception {
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png",
                new java.io.File(data.getRoot(), "pic.png"));
        // The server goes on an ephemeral port; keeping it in the field lets reset stop it even if
        // an assertion fails.
        server = MomlTestSupport.serve(data.getRoot());

        // The push service delivers each message on a worker thread, to the client's and the standalone build's handler.
        NotificationBarMessageHandler client = Robolectric.buildService(NotificationBarMessageHandler.class).create().get();
        StandaloneNotificationBarMessageHandler standalone = Robolectric.buildService(StandaloneNotificationBarMessageHandler.class).create().get();
        for (String alert : new String[] {"Look", "Also"}) {
            // The first round goes to the client handler and the second to the standalone one.
            // join waits only for onMessageReceived to return, because the picture finishes
            // loading after that.
            Thread worker = new Thread(() -> (alert.equals("Look") ? client : standalone).onMessageReceived(push("alert", alert, "ig", server.url("/pic.png"))));
            worker.start();
            worker.join();
            System.gc(); // a collection while the picture loads must not lose the push

            // Picasso batches its results with a delay on its own looper, which runs on the test clock.
            MomlTestSupport.await(() -> {
                // Each poll advances the test clock by 100 ms, so delayed batches can fire; await
                // also sleeps in real time while the download runs.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return posted().stream().anyMatch(n -> alert.equals(n.extras.getString(Notification.EXTRA_TEXT)));
            });
            // Notifications from the first round stay posted, so the one for this round is found
            // by its text.
            Notification shown = posted().stream().filter(n -> alert.equals(n.extras.getString(Notification.EXTRA_TEXT))).findFirst().get();
            assertNotNull(shown.extras.getParcelable(Notification.EXTRA_PICTURE));
            // The summary line repeats the alert text beside the downloaded picture.
            assertEquals(alert, shown.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        }
    }

    @Test
    public void theStandaloneBuildPostsOnTheStoreChannelAndOpensTheStandaloneActivity() {
        // The standalone handler reads the store id from the default preferences; S9 gives the
        // channel id "channel_S9_01".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("storeId", "S9").apply();
        StandaloneNotificationBarMessageHandler handler = Robolectric.buildService(StandaloneNotificationBarMessageHandler.class).create().get();

        handler.onMessageReceived(push("alert", "Table ready", "mi", "M3", "mt", "stamp", "si", "S9"));

        Notification notification = posted().get(0);
        assertEquals("channel_S9_01", notification.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH,
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("channel_S9_01").getImportance());
        assertEquals(app.getString(R.string.standalone_app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = tapOf(notification);
        assertEquals(MOMLStandaloneActivity.class.getName(), tap.getComponent().getClassName());
        // As in the broadcast path, the mt value is carried as runData.
        assertEquals("Table ready|S9|stamp", tap.getStringExtra("message") + "|" + tap.getStringExtra("storeId") + "|" + tap.getStringExtra("runData"));

        MOMLStandaloneActivity.isRunning = true;
        handler.onMessageReceived(push("alert", "Second", "si", "S9"));
        // While the standalone activity runs, the second push is not posted, so the count stays at
        // one.
        assertEquals(1, posted().size());
    }
}
