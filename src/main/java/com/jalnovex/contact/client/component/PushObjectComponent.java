/*
 * Script object for push registration: the register methods ask MyInstanceIDListenerService to
 * register the device, and register2 first stores the login id in the default shared preferences.
 * unregister waits for a local "unregistrationComplete" broadcast and then clears the stored
 * token, and getDeviceToken reads that token back. A push payload saved through setAppInfo is kept
 * in a static field until the next onResume, which sends its fields to the script function
 * function.root.onPushMsg. The host must call onResume for this to happen.
 */
package com.jalnovex.contact.client.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.jalnovex.contact.client.CertInfo;
import com.jalnovex.contact.client.JalnovexApplication;
import com.jalnovex.contact.client.handler.MyInstanceIDListenerService;

import java.util.HashMap;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

/**
 * This is the script object "yooicpush" for push registration. One instance per MOMLView is kept
 * in objectMap until its activity is destroyed, so other code can reach it through getObject().
 */
public class PushObjectComponent extends DefaultObjectComponent {

    private static final String TAG = PushObjectComponent.class.getSimpleName();
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private BroadcastReceiver mUnregistrationBroadcastReceiver;

    /**
     * Static, so a single payload is shared by all instances. The constructor clears it, and
     * onResume consumes it.
     */
    private static Bundle fromBackgroundBundle = null;

    /**
     * Cleared when unregistration completes. getDeviceToken reads the preferences, not this field.
     */
    String _deviceToken = "";
    String onRegisterPush = "";
    /**
     * Keyed by the view from getMomlView, so the key is null when userObj is not an
     * IMOMLBaseActivityProxy.
     */
    private static HashMap<MOMLView, PushObjectComponent> objectMap = new HashMap<MOMLView,
            PushObjectComponent>();
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    public PushObjectComponent() {
        fromBackgroundBundle = null;
    }

    /**
     * The bundle stays until the next onResume or the next time a component is constructed.
     */
    public static void setAppInfo(Bundle bundle) {
        fromBackgroundBundle = bundle;
    }

    /**
     * Returns null when no component is registered for that view.
     */
    public static PushObjectComponent getObject(MOMLView momlview) {
        return objectMap.get(momlview);
    }

    @Override
    public void initBase(final Context context, final MOMLComponent base,
                         final Object userObj, final MOMLObject obj) {
        super.initBase(context, base, userObj, obj);

        // A second component for the same view replaces the first one in the map.
        objectMap.put(getMomlView(), this);
        // The map's values view is passed, so removing this object through it also drops its map
        // entry.
        Util.removeAtDestroy(userObj, objectMap.values(), this);
    }

    @Override
    public ObjectApiInfo createObjectApiInfo() {
        ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo("yooicpush", "1.0.0", "1.0.0", "",
                getBase().getObjectApiInfo());
        objectApiInfo.registerMethod("register", null, 1, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("register2", null, 2, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("registerAG", null, 3, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("unregister", null, 0, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("unregisterAG", "unregister", 0, "1.0.0", "1.0.0", "");
        objectApiInfo.registerMethod("getDeviceToken", null, 0, "1.0.0", "1.0.0", "");
        return objectApiInfo;
    }

    public Activity getActivity() {
        if (userObj instanceof Activity) {
            return (Activity) userObj;
        }
        return null;
    }

    public MOMLView getMomlView() {
        if (userObj instanceof IMOMLBaseActivityProxy) {
            return ((IMOMLBaseActivityProxy) userObj).getMomlView();
        }
        return null;
    }

    /**
     * Starts the registration and returns "true" at once, so the token is not returned here.
     */
    public String register(String onRegisterPush) {
        MyInstanceIDListenerService.requestRegisterDevice();
        return "true";
    }

    /**
     * The login id is saved under "loginid" with apply, which writes to disk asynchronously,
     * before the registration request is made.
     */
    public String register2(String onRegisterPush, String loginid) {
        this.onRegisterPush = onRegisterPush;
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(JalnovexApplication.getJalnovexApplicationContext());
        sharedPreferences.edit().putString("loginid", loginid).apply();
        MyInstanceIDListenerService.requestRegisterDevice();
        return "true";
    }

    /**
     * Behaves exactly like register2.
     */
    public String registerAG(String onRegisterPush, String loginid, String ag) {
        return register2(onRegisterPush, loginid);
    }

    /**
     * Does not start unregistration itself; it only listens for the completion broadcast. Each
     * call replaces the stored receiver. LocalBroadcastManager.getInstance uses the application
     * context, so registering and unregistering reach the same manager.
     */
    public String unregister() {
        this.mUnregistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                PushObjectComponent.this._deviceToken = "";
                final SharedPreferences sharedPreferences = PreferenceManager
                        .getDefaultSharedPreferences(context);
                sharedPreferences.edit().putString("token", "").apply();
                Log.d(TAG, "unregistration completed ");
                LocalBroadcastManager.getInstance(JalnovexApplication.getJalnovexApplicationContext())
                        .unregisterReceiver(mUnregistrationBroadcastReceiver);
            }
        };
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext())
                .registerReceiver(mUnregistrationBroadcastReceiver,
                        new IntentFilter("unregistrationComplete"));
        return "";
    }

    /**
     * Returns "" when no token has been stored.
     */
    public String getDeviceToken() {
        return PreferenceManager.getDefaultSharedPreferences(this.context)
                .getString("token", "");
    }

    /**
     * Clearing the payload before the post means a second onResume does not send it again.
     */
    public void onResume() {
        if (null != fromBackgroundBundle) {

            String pushMessage = fromBackgroundBundle.getString("message");
            String adId = fromBackgroundBundle.getString("ad");
            String imageUrl = fromBackgroundBundle.getString("ig");
            String header = fromBackgroundBundle.getString("h");
            String linkUrl = fromBackgroundBundle.getString("pl");
            String messageId = fromBackgroundBundle.getString("messageid");
            String menuType = fromBackgroundBundle.getString("menuType");
            String storeId = fromBackgroundBundle.getString("storeId");
            fromBackgroundBundle = null;

            //onResume処理内でMOMLHelper.runFunctionを直接行うとMOMLView内のrootがnullになっていて処理が実行されないため1秒後に実行するようにする。
            Handler handler = new Handler();
            // The Handler binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread.
            handler.postDelayed(new Runnable()
            {
                public void run() {
                    CertInfo.getInstance().app_status = "Inactive";
                    // Null fields become "". The arguments are passed in the order message, ad,
                    // ig, pl, h, messageid, menuType, storeId, so the link comes before the
                    // header.
                    MOMLHelper.runFunction(getMomlView().getRoot(), "function.root.onPushMsg",
                            pushMessage == null ? "" : pushMessage, adId == null ? ""
                                    : adId, imageUrl == null ? "" : imageUrl,
                            linkUrl == null ? "" : linkUrl, header == null ? ""
                                    : header, messageId == null ? "" : messageId,
                            menuType == null ? "" : menuType, storeId == null ? "" : storeId);
                }
            }, 1000);
        }
    }

    /**
     * Returns true when Play services are available. Otherwise it shows the resolution dialog with
     * request code 9000, or finishes the activity when the error cannot be resolved, and returns
     * false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode,
                        PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.i(TAG, "This device is not supported.");
                getActivity().finish();
            }
            return false;
        }
        return true;
    }

}
