/*
 * Receives each pushed message and passes its sender and data bundle to
 * PushNotifications.showNotification, with this service as the context.
 */
package com.pelrizo.more.channel.javaandroid.gcm;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.pelrizo.more.channel.javaandroid.PushNotifications;

public class GCMListenerService extends GcmListenerService
{

    @Override
    public void onMessageReceived(String from, Bundle bundle)
    {
        PushNotifications.showNotification(from, bundle, this);
    }
}
