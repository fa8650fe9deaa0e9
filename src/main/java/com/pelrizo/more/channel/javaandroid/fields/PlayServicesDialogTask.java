/*
 * Runnable that shows the Google Play services error dialog for the current availability status,
 * using request code 101. It adds a translated Cancel button and a cancel listener that replays
 * the back key into the activity.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.GooglePlayServicesUtil;

class PlayServicesDialogTask implements Runnable  {

    final MapField host;

    PlayServicesDialogTask(MapField host) {
        this.host = host;
    }

    @Override
    public void run() {
        AlertDialog dialog = (AlertDialog) GooglePlayServicesUtil.getErrorDialog(GooglePlayServicesUtil.isGooglePlayServicesAvailable(host.context2), (Activity)host.context2, 101);
        dialog.setButton2(host.translateMessage("Cancel"), new CancelDialogClickListener(this));
        dialog.setOnCancelListener(new BackKeyCancelListener(this));
        dialog.show();
    }
}
