/*
 * Passes readiness of the background flow form started by startBackgroundFlow to onScreenClosed,
 * the same call made directly when no background flow runs.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;

class ScreenCloseCallback implements SessionListener
{
    final LoginChannel channel;
    
    ScreenCloseCallback(final LoginChannel a) {
        this.channel = a;
    }
    
    @Override
    public void onSessionReady(final KernelChannel kernelChannel) {
        this.channel.onScreenClosed(kernelChannel);
    }
}
