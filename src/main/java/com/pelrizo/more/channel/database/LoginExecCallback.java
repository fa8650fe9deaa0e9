/*
 * Runs when the form created by startLogin is ready. After a guest login exec it chains the
 * regular login.exec flow in a login.exec.layout.type form, whose MainScreenCallback then builds
 * the main screen; in every other case it builds the main screen directly. The flow is started on
 * parentChannel, forms and screens on channel.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;

class LoginExecCallback implements SessionListener
{
    final LoginChannel channel;
    final boolean hasLoginExec;
    final LoginChannel parentChannel;
    
    LoginExecCallback(final LoginChannel channel, final boolean b, final LoginChannel a) {
        this.channel = channel;
        this.hasLoginExec = b;
        this.parentChannel = a;
    }
    
    @Override
    public void onSessionReady(final KernelChannel kernelChannel) {
        final String s = Settings.getString("login.exec", "");
        if (this.hasLoginExec && !StringUtils.isNullOrEmpty(s)) {
            final String layout = Settings.getString("login.exec.layout.type", "guest");
            final KernelChannel kernel = this.channel.createForm(layout, new MainScreenCallback(this));
            this.parentChannel.runFlow(s, false, true, kernel);
        }
        else {
            this.channel.createMainScreen();
        }
    }
}
