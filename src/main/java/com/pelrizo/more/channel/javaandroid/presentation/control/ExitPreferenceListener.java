/*
 * Preference click handler that marks the activity's settings as changed and then finishes it.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.preference.Preference;

/**
 * Handles "Exit" preference click
 * @hidden
 */
class ExitPreferenceListener implements Preference.OnPreferenceClickListener {
    final DebugPreferencesActivity activity;

    ExitPreferenceListener(DebugPreferencesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The flag is set before finish() so that it is already true when the activity's shutdown
        // callbacks run.
        activity.settingsChanged = true;
        activity.finish();
        return true;
    }
}
