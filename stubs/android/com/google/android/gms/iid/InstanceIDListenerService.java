/*
 * Stand-in for com.google.android.gms.iid.InstanceIDListenerService (play-services-iid, not served
 * here), for running under Robolectric on this machine. Starting the service tells it the tokens
 * must be renewed: it calls onTokenRefresh and stops itself.
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
