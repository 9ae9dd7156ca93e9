/*
 * Keeps the push token in default shared preferences and registers the device with the server
 * whenever the token changes. onTokenRefresh stores the new token under "token" and then calls
 * requestRegisterDevice, which reads the login id, store id, device id and token back from the
 * same preferences. The device id is resolved once and cached under "deviceId". Registration is
 * sent as a Volley GET only when both a login id and a token are present. requestRegisterDevice is
 * public and static, so it can also be called without a token refresh.
 */
package com.jalnovex.contact.client.handler;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalnovex.contact.client.JalnovexApplication;

/**
 * Fetch a token ID to be used with FCM from the InstanceID API
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {
    private static final String TAG = "FCM";




    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JalnovexApplication.getJalnovexApplicationContext());

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        // The token is saved before registering because requestRegisterDevice reads it from
        // preferences rather than taking it as an argument; apply updates the in-memory
        // preferences immediately, so that read sees the new value.
        sp.edit().putString("token", refreshedToken).apply();

        //JALNOVEX Device Register
        requestRegisterDevice();
    }



    public static void requestRegisterDevice() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(JalnovexApplication.getJalnovexApplicationContext());
        String loginId = sp.getString("loginid", "");
        String storeId      = sp.getString("storeId", "");
        String deviceId = sp.getString("deviceId", "");

        String deviceToken  = sp.getString("token", "");
        String registerUrl = "https://ca.jalnovex.com/ctl/deviceRegistByStore";

        // Device id resolution runs only while no id is cached. It tries the telephony id if
        // READ_PHONE_STATE is granted, then ANDROID_ID if that leaves nothing, and saves the
        // result so later calls skip this block.
        if(deviceId.isEmpty()) {
            try {

                TelephonyManager tm = (TelephonyManager) JalnovexApplication.getJalnovexApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(JalnovexApplication.getJalnovexApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                    deviceId = tm.getDeviceId();
                } else {
                    deviceId = "";
                }

                int i;
                // Counts leading zeros. When every character is '0', the loop ends with i equal to
                // the length, so an id like "000000000000000" is cleared; an empty id gives i of 0
                // and passes through unchanged.
                for (i=0; i<deviceId.length(); i++) {
                    if (deviceId.charAt(i) != '0')
                        break;
                }

                if (i>0 && i==deviceId.length())
                    deviceId = "";

                //유니크 아이디가 없다면 android_id 를 사용
            }catch (Exception e){
                // A failure in the telephony lookup is only logged; the emptiness check below then
                // decides whether ANDROID_ID is used.
                e.printStackTrace();
            }

            if(deviceId.isEmpty()) {
                deviceId = Settings.Secure.getString(JalnovexApplication.getJalnovexApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);

            }
            sp.edit().putString("deviceId", deviceId).apply();
        }

        // Registration needs both a login id and a token. Empty strings and the literal text
        // "null" both count as missing, so nothing is sent before login or before the first token
        // is stored.
        if(loginId != null && deviceToken != null && !loginId.equals("") && !deviceToken.equals("") && !loginId.equals("null") && !deviceToken.equals("null")){

            // The group defaults to "YCG"; a stored store id replaces it in lower case, so "ABC01"
            // sends groupId "abc01".
            String groupId = "YCG";

            if(!storeId.equals(""))
                groupId =  storeId.toLowerCase();


            String operatingSystem = "Android";
            String osVersion = Build.VERSION.RELEASE;
            String deviceType = Build.MODEL;

            String partyId = "customer";

            // User and device values go through Uri.encode, so characters such as "&" or spaces in
            // a model name can't split the query; the fixed operatingSystem and partyId literals
            // are appended as they are.
            String query = "userLoginId="+Uri.encode(loginId)+"&storeId="+Uri.encode(storeId)+"&deviceId="+Uri.encode(deviceId)+"&deviceToken="
                    +Uri.encode(deviceToken)+"&deviceType="+Uri.encode(deviceType)+"&operatingSystem="+operatingSystem+"&osVersion="+Uri.encode(osVersion)+"&groupId="+Uri.encode(groupId)+"&partyId="+partyId;

            Log.d("D/MOML", "MyInstanceIDListenerService:: "+registerUrl);

            StringRequest stringRequest = new StringRequest(
                    com.android.volley.Request.Method.GET,
                    registerUrl+"?"+query,
                    new com.android.volley.Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response) {
                            Log.i("D/MOML", response);
                        }
                    },
                    new com.android.volley.Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                        }
                    }
            );
            // The tag lets the shared queue cancel these requests by name. The response and any
            // error are only logged, and nothing here retries.
            JalnovexApplication.getRequestQueue().add(stringRequest).setTag("deviceRegistByStore");

        }

    }

}
