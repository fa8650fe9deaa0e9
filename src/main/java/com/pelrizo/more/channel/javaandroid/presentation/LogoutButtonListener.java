/*
 * Click handler that forwards every click to logout on the channel returned by the form's
 * getChannel.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

class LogoutButtonListener implements View.OnClickListener
{
    final SettingsForm settingsForm;

    LogoutButtonListener(SettingsForm settingsForm)
    {
        this.settingsForm = settingsForm;
    }

    @Override
    public void onClick(View v)
    {
        settingsForm.getChannel().logout();
    }
}
