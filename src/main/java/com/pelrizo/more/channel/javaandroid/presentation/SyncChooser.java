/*
 * Lets the user pick the background sync mode among true, false and wifi. The chosen string is
 * stored in the allowBackgroundSync attribute. SyncRefreshRunnable is then posted to the content
 * view so the option display updates on the UI thread.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.presentation.ResourceManager;

class SyncChooser implements Runnable
{
    final SyncButtonListener parentListener;

    SyncChooser(SyncButtonListener parentListener)
    {
        this.parentListener = parentListener;
    }

    @Override
    public void run()
    {
        int result;
        Object automaticSync = parentListener.settingsForm.getStorage().getAttributeOrDefault("allowBackgroundSync", Settings.getBoolean("sync.background", true));

        String[] vals = new String[] { "true", "false", "wifi" };
        String[] caps = new String[vals.length];

        int defaultIndex = -1;

        for (int i = 0; i < vals.length; i++)
        {
            caps[i] = ResourceManager.resolveKey("more-autoSync-" + vals[i]);

            // Matching is by string form. For example, with no stored attribute and
            // sync.background false, the Boolean default becomes "false" and index 1 is
            // preselected. A value that matches none of the three leaves the index at -1.
            if (String.valueOf(automaticSync).equals(vals[i]))
                defaultIndex = i;
        }

        result = parentListener.settingsForm.getChannel().askChoice(caps, defaultIndex, true);

        parentListener.settingsForm.getStorage().setAttribute("allowBackgroundSync", vals[result]);
        parentListener.settingsForm.contentView.post(new SyncRefreshRunnable(this));
    }
}
