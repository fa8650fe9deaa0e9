package com.pelrizo.more.channel.javaandroid.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.pelrizo.more.channel.javaandroid.PushNotifications;
import com.pelrizo.more.util.java.Settings;

/**
 * Gets a messaging token for the configured sender and hands it to PushNotifications. The token is
 * deleted again when the service is destroyed while no token is registered; the service stops
 * itself after each registration, and that token stays.
 */
public class GCMRegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        try
        {
            // Locks on the shared TAG constant, so token deletion and token registration in this
            // class never run at the same time.
            synchronized (TAG)
            {
                InstanceID instanceID = InstanceID.getInstance(this);
                if (!PushNotifications.isRegistered())
                    instanceID.deleteToken(Settings.getString("pushnotifications.senderid", ""), "GCM");
            }
        } catch (Exception ex)
        {
            // Failures are only logged. Destruction continues either way.
            Log.e("GCMRegistration", "Error unregistering for GCM. " + ex.getLocalizedMessage());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try
        {
            synchronized (TAG)
            {
                InstanceID instanceID = InstanceID.getInstance(this);
                // The sender id comes from "pushnotifications.senderid". The token goes to
                // PushNotifications.register only if getToken returns without throwing.
                String token = instanceID.getToken(Settings.getString("pushnotifications.senderid", ""), "GCM",
                        null);
                PushNotifications.register(token);
            }
        }
        catch (Exception ex)
        {
            Log.e("GCMRegistration", "Error registering for GCM. " + ex.getLocalizedMessage());
        }
    }
}
