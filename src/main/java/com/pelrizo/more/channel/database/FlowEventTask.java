package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.field.KernelChannel;

/**
 * Hands a message to the main form's layout, and onMessage runs it through runOnUiThread.
 */
class FlowEventTask implements Runnable
{
    final LoginChannel channel;
    final KernelChannel screen;
    final String message;
    
    FlowEventTask(final LoginChannel channel, final KernelChannel screen, final String message) {
        this.channel = channel;
        this.screen = screen;
        this.message = message;
    }
    
    @Override
    public void run() {
        if (this.screen.getLayout() != null) {
            this.screen.getLayout().onMessage(this.message);
        }
    }
}
