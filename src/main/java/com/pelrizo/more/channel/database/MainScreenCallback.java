/*
 * Ends the chained login.exec run from LoginExecCallback: once its form's session is ready, it
 * builds the main screen through that callback's channel.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;

class MainScreenCallback implements SessionListener
{
    final LoginExecCallback callback;
    
    MainScreenCallback(final LoginExecCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onSessionReady(final KernelChannel kernelChannel) {
        this.callback.channel.createMainScreen();
    }
}
