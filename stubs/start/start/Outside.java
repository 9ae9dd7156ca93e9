// Stand-in, with Start, for what reaches the app from outside it on the device:
// - the push service: at the app's first start it issues the push token (FirebaseInstanceId) and tells
//   the instance-id services that the manifest declares (onTokenRefresh); `push key=value ...` delivers a
//   data message to the messaging services that the manifest declares (onMessageReceived; `from=X` sets
//   its sender, a value runs to the next key=); the status bar: `notification` taps the newest posted
//   notification, which sends its content intent;
// - the store app: `referrer TEXT` sends its com.android.vending.INSTALL_REFERRER broadcast with the
//   extra referrer to the app's receivers;
// - the Bluetooth radio: the device has Bluetooth LE, switched on; `beacon in|out UUID MAJOR MINOR`
//   reports that beacon seen or lost, which the beacon library passes to its monitor notifiers for each
//   monitored region that the beacon matches;
// - the phone's crop app (com.android.camera.CropActivity), registered for com.android.camera.action.CROP.
//   A typed script that calls crop.open waits in the app until the crop app answers (ModalLooper): a
//   nested main loop cannot run under Robolectric, so such a line runs on a script thread, as the tests
//   run it, while the main looper goes on and the start answers the started crop.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.android.camera.CropActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class Outside {
    /** What the start's main loop does in a turn besides running the main looper (it answers started activities). */
    interface Turn {
        void run() throws Exception;
    }

    private static HandlerThread script;

    private Outside() {
    }

    /** The device as the app first starts: Bluetooth LE on, the crop app, and the push token issued. */
    static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ComponentName crop = new ComponentName(app, CropActivity.class);
        packages.addActivityIfNotPresent(crop);
        IntentFilter filter = new IntentFilter("com.android.camera.action.CROP");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(crop, filter);
        System.out.println("push token " + FirebaseInstanceId.getInstance().getToken());
        for (ServiceController<?> service : services("com.google.firebase.INSTANCE_ID_EVENT")) {
            ((FirebaseInstanceIdService) service.get()).onTokenRefresh();
            service.destroy();
        }
    }

    /** Handles a typed line that comes from outside the app; false when the line is not one of them. */
    static boolean handle(String line) throws Exception {
        if (line.equals("push") || line.startsWith("push ")) {
            push(line.substring(4).trim());
        } else if (line.equals("notification")) {
            tap();
        } else if (line.startsWith("referrer ")) {
            Application app = RuntimeEnvironment.getApplication();
            app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                    .putExtra("referrer", line.substring(9).trim()));
        } else if (line.matches("beacon (in|out) \\S+ \\d+ \\d+")) {
            String[] words = line.split(" ");
            beacon(words[1].equals("in"), new Beacon.Builder().setId1(words[2]).setId2(words[3]).setId3(words[4]).build());
        } else {
            return false;
        }
        return true;
    }

    /** The app's services for a push-service action, found through the package manager, created. */
    private static List<ServiceController<?>> services(String action) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        List<ServiceController<?>> services = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, 0)) {
            Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
            services.add(Robolectric.buildService(type, intent).create());
        }
        return services;
    }

    /** Delivers a data message of key=value pairs, as the push service does, to the app's messaging services. */
    private static void push(String pairs) throws Exception {
        Map<String, String> data = new HashMap<>();
        for (String pair : pairs.isEmpty() ? new String[0] : pairs.split(" +(?=[^ =]+=)")) {
            String[] keyValue = pair.split("=", 2);
            data.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
        }
        String from = data.remove("from");
        for (ServiceController<?> service : services("com.google.firebase.MESSAGING_EVENT")) {
            ((FirebaseMessagingService) service.get()).onMessageReceived(new RemoteMessage(from == null ? "" : from, data));
            service.destroy();
            System.out.println("pushed " + data + " to " + service.get().getClass().getSimpleName());
        }
    }

    /** Taps the newest posted notification: its content intent is sent, and an auto-cancel one goes away. */
    private static void tap() throws Exception {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            if (newest == null || posted.getNotification().when >= newest.getNotification().when) {
                newest = posted;
            }
        }
        if (newest == null) {
            System.out.println("no notification");
            return;
        }
        Notification notification = newest.getNotification();
        System.out.println("tapped the notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"");
        if ((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
            manager.cancel(newest.getTag(), newest.getId());
        }
        if (notification.contentIntent != null) {
            notification.contentIntent.send();
        }
    }

    /** The radio sees or loses a beacon: the library tells its monitor notifiers of each monitored region it matches. */
    private static void beacon(boolean in, Beacon beacon) {
        BeaconManager manager = BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication());
        int told = 0;
        for (Region region : manager.getMonitoredRegions()) {
            if (region.matchesBeacon(beacon)) {
                for (MonitorNotifier notifier : manager.getMonitoringNotifiers()) {
                    if (in) {
                        notifier.didEnterRegion(region);
                    } else {
                        notifier.didExitRegion(region);
                    }
                    told++;
                }
            }
        }
        System.out.println("beacon " + (in ? "in" : "out") + ": " + told + " monitor call(s)");
    }

    /**
     * Runs a typed script on the script thread (which has a looper, as ModalLooper needs) and returns its
     * value. The main looper goes on meanwhile; the turn (the start's answering of started activities)
     * runs only while the script waits, so a result reaches crop.open once ModalLooper waits for it.
     */
    static String script(MOMLFragmentActivity shown, String line, Turn turn) throws Exception {
        if (script == null) {
            script = new HandlerThread("script");
            script.start();
        }
        FutureTask<String> call = new FutureTask<>(() -> shown.getMomlView().getRoot().runScript(line));
        new Handler(script.getLooper()).post(call);
        while (!call.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (script.getState() == Thread.State.WAITING) {
                turn.run();
            }
            Thread.sleep(50);
        }
        try {
            return call.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : e;
        }
    }
}
