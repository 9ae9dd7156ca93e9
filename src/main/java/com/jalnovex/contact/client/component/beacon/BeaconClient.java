/*
 * Exposes Bluetooth beacon monitoring to scripts as the object "beacon". addBeacon and
 * removeBeacon build up a list of BeaconItem entries. startMonitor hands that list object, with
 * the name of a script callback, to the application object, and stopMonitor forwards the stop to
 * it. canMonitor only reports whether Bluetooth is on. The beacons to watch are therefore added
 * before startMonitor is called.
 */
package com.jalnovex.contact.client.component.beacon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.jalnovex.contact.client.JalnovexApplication;

import java.util.ArrayList;
import java.util.Iterator;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class BeaconClient extends DefaultObjectComponent {
	
	private static final String TAG = BeaconClient.class.getSimpleName();
	
	public static BeaconManager beaconManager = null;
	public static RegionBootstrap regionBootstrap = null;
	
	/**
	 * Filled by addBeacon and pruned by removeBeacon; addBeacon never checks for duplicates, so
	 * the same uuid/major/minor can appear more than once, and removeBeacon then drops every copy.
	 */
	ArrayList<BeaconItem> mBeacons = new ArrayList<BeaconItem>();
	
	@Override
	public void initBase(Context context, MOMLComponent base, Object userObj, MOMLObject obj) {
		super.initBase(context, base, userObj, obj);
		
	}


	@Override
	public ObjectApiInfo createObjectApiInfo() {
		// The third argument of each registerMethod is the argument count, equal to the parameter
		// count of the public method of the same name below (1, 0, 0, 11, 3).
		ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo("beacon", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		objectApiInfo.registerMethod("startMonitor", null, 1, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("stopMonitor", null, 0, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("canMonitor", null, 0, "1.0.0", "1.0.0", "");

		objectApiInfo.registerMethod("addBeacon", null, 11, "1.0.0", "1.0.0", "");
		objectApiInfo.registerMethod("removeBeacon", null, 3, "1.0.0", "1.0.0", "");

		return objectApiInfo;
	}

	
	/**
	 * Returns null unless the component's user object is an Activity.
	 */
	public Activity getActivity() {
		if(userObj instanceof Activity)
			return (Activity)userObj;
		else
			return null;
	}
	
	public MOMLView getMomlView() {
		if(userObj instanceof IMOMLBaseActivityProxy) {
			return ((IMOMLBaseActivityProxy)userObj).getMomlView();
		} else {
			return null;
		}
	}
	
	/**
	 * Passes the list object itself, not a snapshot built here, along with the callback name.
	 */
	public void startMonitor(String callback) {
		JalnovexApplication.getJalnovexApplicationContext().startMonitor(mBeacons, callback);
	}
	
	public String canMonitor() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Reports only whether Bluetooth is switched on, as the string "true" or "false" ("false"
        // also without Bluetooth hardware, where there is no adapter).
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled()? "true" : "false";
	}
	
	public void stopMonitor() {
		JalnovexApplication.getJalnovexApplicationContext().stopMonitor();
	}
	
	public void addBeacon(String id, String uuid, String major, String minor, String url, String img_url, String in_msg, String out_msg, String type, String option, String storeId) {
		// major and minor arrive as strings and go through Integer.parseInt, so "" or "abc" throws
		// NumberFormatException and nothing is added; the new item's inOut starts empty.
		mBeacons.add(new BeaconItem(id, uuid, Integer.parseInt(major), Integer.parseInt(minor), url, img_url, in_msg, out_msg, type, option, storeId));
	}
	
	public void removeBeacon(String uuid, String major, String minor) {
		// removal goes through the iterator so the list can be changed while walking it
		Iterator<BeaconItem> iterator = mBeacons.iterator();
		while(iterator.hasNext()) {
			BeaconItem beacon = iterator.next();
			// The uuid match ignores case, and major/minor compare as numbers, so a removal with
			// major "05" matches a stored 5; with an empty list nothing is parsed, so a bad number
			// throws only when some uuid matches.
			if(beacon.uuid.equalsIgnoreCase(uuid)) {
				if(beacon.major == Integer.parseInt(major) && beacon.minor == Integer.parseInt(minor)) {
					iterator.remove();
				}
			}
		}
		
	}
}
