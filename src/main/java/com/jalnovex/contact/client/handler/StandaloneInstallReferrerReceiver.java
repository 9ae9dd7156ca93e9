/*
 * Reads the install-referrer broadcast, splits the referrer text into a store id and a member id,
 * and starts MOMLStandaloneActivity with them through a one-shot PendingIntent.
 */
package com.jalnovex.contact.client.handler;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnovex.contact.client.MOMLStandaloneActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Same referrer parsing as InstallReferrerReceiver, but it launches MOMLStandaloneActivity with the
 * extras that activity reads (storeId, ruid).
 */
public class StandaloneInstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){
                String referrerString = intent.getExtras().getString("referrer");

                if( referrerString != null && !referrerString.equals("")){
                    // Both key prefixes are removed wherever they occur, so the values are taken
                    // purely by position. "storeId=S1&RUID=m9&x=1" becomes "S1&m9&x=1", giving
                    // store id "S1" and member id "m9", and any further parts are ignored.
                    referrerString = referrerString.replace("storeId=", "");
                    referrerString = referrerString.replace("RUID=", "");

                    Log.d("cgy", "REFERRER: " + referrerString);

                    ArrayList<String> referInfo = new ArrayList<String>(Arrays.asList(referrerString.split("&")));


                    if(referInfo.size() > 0){
                        String storeId = referInfo.get(0);
                        String memberId = "";

                        if(referInfo.size() > 1)
                            memberId = referInfo.get(1);


                        Intent i = new Intent(context, MOMLStandaloneActivity.class);
                        // The keys here are lower case, unlike the STOREID and RUID extras that
                        // InstallReferrerReceiver sends to MainActivity; REFERRER set to "YES"
                        // marks a launch from the referrer.
                        i.putExtra("storeId", storeId);
                        i.putExtra("ruid", memberId);
                        i.putExtra("REFERRER", "YES");
                        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT);
                        try {
                            pi.send();
                        } catch (PendingIntent.CanceledException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
    }
}
