/*
 * Application subclass holding process-wide state: the current and main activity, a lazily built
 * Volley request queue, and beacon region monitoring. startMonitor stores the beacon list and
 * callback name and binds to the beacon service. Once the service connects, onBeaconServiceConnect
 * starts one region per item, and the enter and exit callbacks match each region back to its items
 * and call the stored MOML function on the current activity's root. stopMonitor undoes this and
 * also runs on termination. The static accessors rely on onCreate having set instance and sContext
 * first.
 */
package com.jalnovex.contact.client;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jalnovex.contact.client.component.beacon.BeaconItem;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLFragmentActivity;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;

public class JalnovexApplication extends Application implements BootstrapNotifier, BeaconConsumer {
    public final static String PUSH_MESSAGE_FROM_BACKGROUND = "PUSH_MESSAGE_FROM_BACKGROUND";
    /**
     * Short extra keys; MainActivity's push receiver reads the same literal keys "ig", "ad", "h"
     * and "pl".
     */
    public final static String PUSH_MESSAGE_IMAGE = "ig";
    public final static String PUSH_MESSAGE_AD = "ad";
    public final static String PUSH_MESSAGE_HEADER = "h";
    public final static String PUSH_MESSAGE_LINK = "pl";
    public final static String PUSH_REGISTER_NAME = "YOOICPUSH";

    private static volatile JalnovexApplication instance = null;
    /**
     * Read by the beacon region callbacks to find the activity whose MOML root gets the callback;
     * null until an activity sets it.
     */
    private static volatile Activity currentActivity = null;
    private static volatile Activity mainActivity = null;

    private BeaconManager beaconManager;
    private RegionBootstrap regionBootstrap;

    /**
     * Replaced as a whole by startMonitor and read by onBeaconServiceConnect, didEnterRegion and
     * didExitRegion to turn items into regions and back.
     */
    ArrayList<BeaconItem> mBeacons = new ArrayList<BeaconItem>();
    /**
     * Name of the MOML function called on region enter and exit; set by startMonitor.
     */
    private String beaconCallback = "";

    private static RequestQueue sRequestQueue;
    private static Context sContext;

    public static Activity getCurrentActivity()
    {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity)
    {
        JalnovexApplication.currentActivity = currentActivity;
    }

    public static Activity getMainActivity()
    {
        return mainActivity;
    }

    public static void setMainActivity(Activity mainActivity)
    {
        JalnovexApplication.mainActivity = mainActivity;
    }

    public static JalnovexApplication getJalnovexApplicationContext()
    {
        // instance is set only in onCreate, so any call before the application is created throws.
        if (instance == null)
            throw new IllegalStateException("this application does not inherit com.kakao.GlobalApplication");

        return instance;
    }

    public void onCreate()
    {
        super.onCreate();

        sContext = getApplicationContext();

        instance = this;
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
        stopMonitor();
    }

    /**
     * Stores the items and callback before bind, because onBeaconServiceConnect reads mBeacons
     * once the bind completes.
     */
    public void startMonitor(ArrayList<BeaconItem> beaconItems, String callback) {
        beaconCallback = callback;
        mBeacons.clear();
        mBeacons.addAll(beaconItems);
        beaconManager = BeaconManager.getInstanceForApplication(this);
        beaconManager.setBackgroundMode(false);
        // The layout declares three i: identifier fields, which become the three identifiers each
        // Region is built from and compared on.
        beaconManager.getBeaconParsers().add(
                new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.bind(this);
    }

    public void stopMonitor() {
        // Nothing to stop before startMonitor; onTerminate calls this on every exit.
        if (beaconManager == null)
            return;
        for (Region r : beaconManager.getMonitoredRegions()) {
            try {
                beaconManager.stopMonitoringBeaconsInRegion(r);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // regionBootstrap is made only once the beacon service has connected
        if (regionBootstrap != null)
            regionBootstrap.disable();
        beaconManager.unbind(this);
    }

    @Override
    public void onBeaconServiceConnect() {
        if (beaconManager == null)
            return;

        Log.i("D/MOML/BEACON", "onBeaconServiceConnect");

        beaconManager.addMonitorNotifier(this);

        ArrayList<Region> regions = new ArrayList<Region>();
        for(BeaconItem item : mBeacons)
        {
            // One region per item, keyed by item.id, with uuid, major and minor as its three
            // identifiers.
            Region r = new Region(item.id, Identifier.parse(item.uuid), Identifier.fromInt(item.major), Identifier.fromInt(item.minor));
            regions.add(r);
            try
            {
                beaconManager.startMonitoringBeaconsInRegion(r);
            } catch (RemoteException e) {

            }
        }
        // Made only after monitoring has started for every region; stopMonitor later disables it.
        regionBootstrap = new RegionBootstrap(getJalnovexApplicationContext(), regions);
    }

    @Override
    public void didEnterRegion(Region region) {
        for(BeaconItem item : mBeacons)
        {
            // A region matches an item when the uuid agrees ignoring case and major and minor are
            // equal; every matching item triggers its own callback.
            if(item.uuid.equalsIgnoreCase(region.getId1().toString()) && item.major == region.getId2().toInt() && item.minor == region.getId3().toInt())
            {
                Log.d("D/MOML/BEACON", "Global didEnterRegion:: " + item.in_msg);
                // no activity shows the markup: none made yet (the beacon library started the app) or the last one destroyed
                if (getCurrentActivity() == null || getCurrentActivity().isDestroyed())
                    continue;
                // The current activity must be a MOMLFragmentActivity for this cast to succeed.
                MOMLUIObject object = ((MOMLFragmentActivity)getCurrentActivity()).getMomlView().getRoot();
                MOMLHelper.runFunction(object, beaconCallback, "in", item.url, item.img_url, item.in_msg, item.type, item.option, item.storeId);
            }
        }
    }


    public static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Lollipop and later get ic_stat_cont; older versions get ic_launcher.
        return useWhiteIcon ? R.drawable.ic_stat_cont : R.drawable.ic_launcher;
    }

    @Override
    public void didExitRegion(Region region) {
        Log.i("D/MOML/BEACON", "didExitRegion" + region.toString());
        for(BeaconItem item : mBeacons)
        {
            // Unlike entry, exit only fires for items with a non-empty out_msg.
            if(item.uuid.equalsIgnoreCase(region.getId1().toString()) && item.major == region.getId2().toInt() && item.minor == region.getId3().toInt() && !item.out_msg.isEmpty())
            {
                Log.d("D/MOML/BEACON", "Global didExitRegion:: " + item.out_msg);
                if (getCurrentActivity() == null || getCurrentActivity().isDestroyed())
                    continue;
                MOMLUIObject object = ((MOMLFragmentActivity)getCurrentActivity()).getMomlView().getRoot();

                MOMLHelper.runFunction(object, beaconCallback, "out", item.url, item.img_url, item.out_msg, item.type, item.option, item.storeId);
            }
        }
    }



    @Override
    public void didDetermineStateForRegion(int state, Region region) {
        if (state == MonitorNotifier.INSIDE) {
            Log.i("D/MOML/BEACON", "didDetermineStateForRegion:: INSIDE,,," + region.toString());

        } else if( state == MonitorNotifier.OUTSIDE ) {
            Log.i("D/MOML/BEACON", "didDetermineStateForRegion:: OUTSIDE,,," + region.toString());
        } else {
            Log.i("D/MOML/BEACON", "didDetermineStateForRegion:: ELSE" + state + ",,," + region.toString());
        }
    }

    public static RequestQueue getRequestQueue() {
        // Built on first use from sContext, so onCreate must have run before the first call.
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(sContext);
        }

        return sRequestQueue;
    }

    // Uses the platform's default certificate and host name validation for all HttpsURLConnections
    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, tmf.getTrustManagers(), new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }

}
