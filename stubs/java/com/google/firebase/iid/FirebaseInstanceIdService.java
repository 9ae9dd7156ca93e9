// Stand-in for Firebase's instance id service (not to be had here): a plain Service that the push
// service tells when the token it issued has changed.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** Called by the push service after it issued a new token. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
