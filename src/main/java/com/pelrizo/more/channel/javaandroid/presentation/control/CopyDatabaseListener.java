/*
 * Preference click handler that copies the app database MORE.db3 into a new temporary file under
 * the given directory, then hands that file to the activity for sharing.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.preference.Preference;

import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.File;

/**
 * Copies database to visible location
 * @hidden
 */
class CopyDatabaseListener implements Preference.OnPreferenceClickListener {
    final DebugPreferencesActivity activity;
    final String path;

    CopyDatabaseListener(DebugPreferencesActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // The folder is created when it can't be read, because createTempFile needs an
            // existing parent directory.
            if (!FileAccess.canRead(path)) {
                FileAccess.makeDirectories(path);
            }

            // createTempFile inserts a unique middle part after the MORE prefix, so repeated
            // clicks never overwrite earlier copies.
            File tmpFile = File.createTempFile("MORE", ".db3", new File(path));
            File db = activity.getDatabasePath("MORE.db3");

            activity.copyFile(db, tmpFile);
            activity.shareFile(tmpFile);
        } catch (Exception e) {
            // Any failure is only logged, and true is still returned.
            Logger.error(DebugPreferencesActivity.log, "Error copying file: ", e);
        }

        return true;
    }
}
