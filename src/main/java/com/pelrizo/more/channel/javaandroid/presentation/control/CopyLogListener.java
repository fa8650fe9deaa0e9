/*
 * Preference click handler that dumps the buffered Android log into a new temporary text file
 * under the given directory and passes that file to the activity for sharing.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.preference.Preference;

import com.pelrizo.more.util.logbuffer.AndroidLogger;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Handles the copy log preference click
 * @hidden
 */
class CopyLogListener implements Preference.OnPreferenceClickListener {
    final DebugPreferencesActivity activity;
    final String path;

    CopyLogListener(DebugPreferencesActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // The folder is created when it can't be read, so createTempFile has a parent
            // directory to write into.
            if (!FileAccess.canRead(path)) {
                FileAccess.makeDirectories(path);
            }

            // The MORE-log prefix gets a unique middle part, so each click yields a separate file.
            File tmpFile = File.createTempFile("MORE-log", ".txt", new File(path));
            AndroidLogger.dumpTo(new BufferedWriter(new FileWriter(tmpFile)));
            activity.shareFile(tmpFile);
        } catch (Exception e) {
            // Errors are logged and swallowed; true is returned either way, so the click counts as
            // handled.
            Logger.error(DebugPreferencesActivity.log, "Error copying file: ", e);
        }

        return true;
    }
}
