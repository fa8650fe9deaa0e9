/*
 * When the messaging token is refreshed, starts GCMRegistrationIntentService, which fetches a new
 * token and passes it to PushNotifications.register.
 */
package com.pelrizo.more.channel.javaandroid.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class IDListenerService extends InstanceIDListenerService
{

    @Override
    public void onTokenRefresh()
    {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }

}
