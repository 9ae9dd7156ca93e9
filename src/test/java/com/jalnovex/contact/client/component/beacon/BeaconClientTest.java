/*
 * Robolectric tests of the beacon markup component in the standalone activity. monitor sets
 * whether the device has Bluetooth LE and serves the temporary folder. It starts
 * MOMLStandaloneActivity, whose onLoad runs the given addBeacon calls and then startMonitor, and
 * returns the application that receives region events. Tests call didEnterRegion and didExitRegion
 * on that application with regions built by region() and compare the onBeacon calls recorded.
 */
package com.jalnovex.contact.client.component.beacon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.MOMLStandaloneActivity;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.fenmevex.moml.MomlTestSupport;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.altbeacon.beacon.BeaconManager;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BeaconClientTest {
    /**
     * The proximity UUID shared by every test beacon.
     */
    static final String UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";

    @Rule
    public TemporaryFolder data = new TemporaryFolder();
    private StubServer server;

    @After
    public void stop() {
        // server stays null if a test failed before monitor ran.
        if (server != null) {
            server.stop();
        }
    }

    private MOMLStandaloneActivity host;

    /**
     * The standalone app, which registers "beacon", loads markup that adds the beacons and starts monitoring with
     * function.onBeacon. Without Bluetooth LE the beacon library ignores the bind, so its service never connects.
     */
    private JalnovexApplication monitor(boolean bluetoothLe, String beacons) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, bluetoothLe);
        server = MomlTestSupport.serve(data.getRoot());
        host = MomlTestSupport.start(MOMLStandaloneActivity.class, server, data.getRoot(), "<moml onLoad=\"" + beacons
                + "beacon.startMonitor('function.onBeacon')\"><function name=\"onBeacon\">userVariable.last = arg0</function></moml>");
        return (JalnovexApplication) RuntimeEnvironment.getApplication();
    }

    /** The radio's report of a region of one beacon, as the beacon library hands it to the application. */
    private static Region region(int major, int minor) {
        // A region of one beacon: id "r", the UUID, then major and minor.
        return new Region("r", Identifier.parse(UUID), Identifier.fromInt(major), Identifier.fromInt(minor));
    }

    @Test
    public void enteringAndLeavingAMonitoredBeaconCallsTheMarkupBack() throws Exception {
        // addBeacon takes id, UUID, major, minor, URL, image, enter message, exit message, type,
        // option and store; the callback sends in or out with the matching message.
        JalnovexApplication app = monitor(false, "beacon.addBeacon('b1','" + UUID + "','1','2','http://shop/1','http://shop/1.png','Welcome','Bye','coupon','opt','S1');");
        // Stopped before the beacon service connected, then started with Bluetooth LE.
        host.getMomlView().getRoot().runScript("beacon.stopMonitor()");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        host.getMomlView().getRoot().runScript("beacon.startMonitor('function.onBeacon')");

        // After the restart with Bluetooth LE, only b1's region is monitored.
        assertEquals("[" + region(1, 2) + "]", BeaconManager.getInstanceForApplication(app).getMonitoredRegions().toString());
        app.didEnterRegion(region(1, 2));
        app.didExitRegion(region(1, 2));
        host.getMomlView().getRoot().runScript("beacon.stopMonitor()");

        // stopMonitor removes every monitored region.
        assertEquals(0, BeaconManager.getInstanceForApplication(app).getMonitoredRegions().size());
        assertEquals(Arrays.asList("function.onBeacon(in, http://shop/1, http://shop/1.png, Welcome, coupon, opt, S1)",
                "function.onBeacon(out, http://shop/1, http://shop/1.png, Bye, coupon, opt, S1)"), MomlTestSupport.calls("onBeacon"));
    }

    @Test
    public void onlyMonitoredBeaconsCallBackAndLeavingWithoutAMessageIsSilent() throws Exception {
        // b1 has an upper-case UUID yet matches the lower-case regions, and removeBeacon with
        // major '01' removes b3 (1, 4), so majors compare as numbers.
        JalnovexApplication app = monitor(true, "beacon.addBeacon('b1','" + UUID.toUpperCase() + "','1','2','u1','i1','In1','','t','o','S1');"
                + "beacon.addBeacon('b2','" + UUID + "','1','3','u2','i2','In2','Out2','t','o','S1');"
                + "beacon.addBeacon('b3','" + UUID + "','1','4','u3','i3','In3','Out3','t','o','S1');"
                + "beacon.removeBeacon('" + UUID + "','01','4');");

        // Enter (1, 2) calls back; leaving it is silent because b1's exit message is empty.
        app.didEnterRegion(region(1, 2));
        app.didExitRegion(region(1, 2));
        // b3 was removed, so (1, 4) is silent; (2, 3) matches no beacon; exit (1, 3) calls back
        // for b2.
        app.didEnterRegion(region(1, 4));
        app.didExitRegion(region(1, 4));
        app.didEnterRegion(region(2, 3));
        app.didExitRegion(region(1, 3));

        assertEquals(Arrays.asList("function.onBeacon(in, u1, i1, In1, t, o, S1)", "function.onBeacon(out, u2, i2, Out2, t, o, S1)"),
                MomlTestSupport.calls("onBeacon"));

        // a phone without Bluetooth has no adapter at all
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // canMonitor answers false when there is no Bluetooth adapter.
        assertEquals("false", host.getMomlView().getRoot().runScript("beacon.canMonitor()"));

        // The beacon library can start the app for a region with no activity made yet.
        JalnovexApplication.setCurrentActivity(null);
        app.didEnterRegion(region(1, 2));
        app.didExitRegion(region(1, 3));
        // With no current activity the region events add no calls: still 2.
        assertEquals(2, MomlTestSupport.calls("onBeacon").size());
    }
}
