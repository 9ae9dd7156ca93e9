/*
 * Reacts to the install-referrer broadcast by pulling a store id and a member id out of the
 * referrer text and opening MainActivity with them as extras.
 */
package com.jalnovex.contact.client.handler;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalnovex.contact.client.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if(intent.getAction().equals("com.android.vending.INSTALL_REFERRER")){
			String referrerString = intent.getExtras().getString("referrer");

			if( referrerString != null && !referrerString.equals("")){
				// Stripping the key prefixes leaves only the values in order, so the first "&"
				// part is the store id and the second is the member id: "storeId=S1&RUID=m9"
				// becomes "S1&m9", giving "S1" and "m9". With no second part, the member id stays
				// empty.
				referrerString = referrerString.replace("storeId=", "");
				referrerString = referrerString.replace("RUID=", "");

                Log.d("cgy", "REFERRER: " + referrerString);

				ArrayList<String> referInfo = new ArrayList<String>(Arrays.asList(referrerString.split("&")));


				if(referInfo.size() > 0){
					String storeId = referInfo.get(0);
					String memberId = "";

					if(referInfo.size() > 1)
						memberId = referInfo.get(1);


					Intent i = new Intent(context, MainActivity.class);
					i.putExtra("STOREID", storeId);

                    i.putExtra("RUID", memberId);
					i.putExtra("REFERRER", "YES");
					// Sent at once as a one-shot PendingIntent from the receiver's context; a
					// cancelled intent is only logged.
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
