// Stand-in for Play Services' WearableListenerService (play-services-wearable is not served
// here), which presentation.utils.WearableListener extends: while the service runs it listens to
// the data layer; onDataChanged does nothing unless a subclass overrides it.
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class WearableListenerService extends Service implements DataApi.DataListener {
    @Override
    public void onCreate() {
        super.onCreate();
        Wearable.DataApi.addListener(null, this);
    }

    @Override
    public void onDestroy() {
        Wearable.DataApi.removeListener(null, this);
        super.onDestroy();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // There is no binder here, while Play Services' service returns one for its data layer to
        // bind to.
        return null;
    }
}
