package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;

/**
 * Any click, whatever the view, runs the form layout's synchronize.
 */
class ActionClickListener2 implements View.OnClickListener {
    final SettingsForm form;

    ActionClickListener2(SettingsForm form) {
        this.form = form;
    }

    @Override
    public void onClick(View v) {
        this.form.layout.synchronize();
    }
}
