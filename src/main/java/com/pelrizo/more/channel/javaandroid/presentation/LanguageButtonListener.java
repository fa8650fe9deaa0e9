/*
 * Click handler that schedules a LanguageChooser through the form layout's runAfterLoad instead of
 * asking for the language directly in onClick.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class LanguageButtonListener implements View.OnClickListener
{
    final SettingsForm settingsForm;

    LanguageButtonListener(SettingsForm settingsForm)
    {
        this.settingsForm = settingsForm;
    }

    @Override
    public void onClick(View v)
    {
        settingsForm.layout.runAfterLoad(new LanguageChooser(this));
    }
}
