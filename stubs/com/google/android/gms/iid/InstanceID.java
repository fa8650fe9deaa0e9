// Stand-in for Play Services' InstanceID (play-services-iid is not served here). Without Google's
// servers, a token is made on the device: one random token per (sender, scope), kept in the
// app's shared preferences until deleteToken removes it.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid.tokens";
    private static InstanceID instance;
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null)
            instance = new InstanceID(context);
        return instance;
    }

    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null || scope.length() == 0)
            throw new IOException("INVALID_PARAMETERS");
        String key = authorizedEntity + "|" + scope;
        String token = store.getString(key, null);
        if (token == null) {
            // The token is a random hex string made on the device and kept until deleteToken,
            // unlike Play Services, whose tokens are issued by its servers.
            token = UUID.randomUUID().toString().replace("-", "");
            store.edit().putString(key, token).commit();
        }
        return token;
    }

    public synchronized void deleteToken(String authorizedEntity, String scope) throws IOException {
        if (authorizedEntity == null || authorizedEntity.length() == 0 || scope == null || scope.length() == 0)
            throw new IOException("INVALID_PARAMETERS");
        store.edit().remove(authorizedEntity + "|" + scope).commit();
    }
}
