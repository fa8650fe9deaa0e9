/*
 * Runs one flow through LoginChannel.runFlowNow on whatever thread executes it, with the kernel's
 * layout onShow before the run and onHide after it. LoginChannel.runFlow starts it on a new
 * thread, so the flow never runs on the thread that asked for it.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.more.channel.events.UILayout;
import com.pelrizo.more.channel.field.KernelChannel;

class FlowRunTask implements Runnable
{
    final LoginChannel channel;
    final KernelChannel kernel;
    final String flowCode;
    final boolean skipValidation;
    final boolean autoSync;
    
    FlowRunTask(final LoginChannel channel, final KernelChannel kernel, final String flowCode, final boolean skipValidation, final boolean autoSync) {
        this.channel = channel;
        this.kernel = kernel;
        this.flowCode = flowCode;
        this.skipValidation = skipValidation;
        this.autoSync = autoSync;
    }
    
    @Override
    public void run() {
        final UILayout layout = this.kernel.getLayout();
        if (layout != null) {
            layout.onShow();
        }
        // The finally block calls onHide even when the flow throws, so a shown layout does not
        // stay shown; both calls are skipped when the kernel has no layout.
        try {
            this.channel.runFlowNow(this.flowCode, this.skipValidation, this.autoSync, this.kernel);
        }
        finally {
            if (layout != null) {
                layout.onHide();
            }
        }
    }
}
