// Stand-in for Play Services GCM's GcmListenerService (play-services-gcm is not served here).
// A message arrives as a started intent (action com.google.android.c2dm.intent.RECEIVE) whose
// extras hold the sender under "from" and the message data; it is handed to onMessageReceived
// on a worker thread, as the library does.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            final Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            final String from = data.getString("from");
            data.remove("from");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        onMessageReceived(from, data);
                    } finally {
                        stopSelf(startId);
                    }
                }
            }, "GcmListenerService").start();
        } else {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
