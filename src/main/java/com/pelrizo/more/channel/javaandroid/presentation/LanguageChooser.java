/*
 * Builds the list of offered languages, asks the user to pick one and applies the choice. Codes
 * from ResourceManager, minus those in layout.excludeLanguages, go into langCodes. A parallel
 * array holds their display names, and the index askChoice returns is mapped back through
 * langCodes.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.util.Arrays;
import java.util.List;

class LanguageChooser implements Runnable
{
    final LanguageButtonListener parentListener;

    LanguageChooser( LanguageButtonListener parentListener)
    {
        this.parentListener = parentListener;
    }

    @Override
    public void run()
    {
        Sequence langCodes = new ArrayList();

        String[] availLangs = ResourceManager.getAvailableLanguages();

        // The setting is a comma-separated list matched exactly, with spaces kept. For example
        // "de,fr" excludes de and fr, but "de, fr" excludes only de and " fr".
        List toExclude = Arrays.asList(Settings.getString("layout.excludeLanguages", "").split(","));

        for (int i = 0; i < availLangs.length; i++)
        {
            if (!toExclude.contains(availLangs[i]))
                langCodes.add(availLangs[i]);
        }

        String[] availLanguages = new String[langCodes.count()];
        int defaultIndex = -1;

        for (int i = 0; i < availLanguages.length; i++)
        {
            availLanguages[i] = ResourceManager.resolveKey("more-languageName-" + langCodes.get(i));
            if (langCodes.get(i).equals(parentListener.settingsForm.getAccount().getLanguage()))
                defaultIndex = i;
        }

        int result = parentListener.settingsForm.getChannel().askChoice(availLanguages, defaultIndex, true);

        // Only a code that differs from the current one triggers setLanguage, so picking the
        // current language changes nothing.
        if (!langCodes.get(result).equals(parentListener.settingsForm.getAccount().getLanguage()))
            parentListener.settingsForm.setLanguage((String) langCodes.get(result));
    }
}
