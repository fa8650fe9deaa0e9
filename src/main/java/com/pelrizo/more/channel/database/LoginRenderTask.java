/*
 * Defers renderLogin for one kernel until its layout has loaded, as scheduled by
 * LoginChannel.showScreen.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.field.KernelChannel;

class LoginRenderTask implements Runnable
{
    final LoginChannel channel;
    final KernelChannel kernel;
    
    LoginRenderTask(final LoginChannel channel, final KernelChannel kernel) {
        this.channel = channel;
        this.kernel = kernel;
    }
    
    @Override
    public void run() {
        this.channel.renderLogin(this.kernel);
    }
}
