/*
 * Dialog button handler that saves the text typed into the input as the sync.server shared
 * preference, and shows a short toast when that text differs from the value Settings reports.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;

/**
 * Handles server settings editor
 * @hidden
 */
class ServerSettingListener implements DialogInterface.OnClickListener {
    final DebugPreferencesActivity activity;
    final EditText input;

    ServerSettingListener(DebugPreferencesActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(
                activity.getBaseContext()).edit();

        // Empty input leaves the stored server unchanged and shows nothing.
        if (!StringUtils.isEmpty(this.input.getText().toString())) {
            prefs.putString("sync.server", this.input.getText().toString());
            // commit() writes synchronously, so the new value is stored before the comparison
            // below runs.
            prefs.commit();

            // check if changed
            if (!Settings.getString("sync.server").equals(this.input.getText().toString())) {
                // Reached only when Settings.getString returns a different, non-null value; a null
                // there would throw on equals instead.
                Toast.makeText(activity.getApplicationContext(), "Server connection has changed." +
                                "\nThe application will exit when you leave this screen",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
