/*
 * Runnable that MainKernel.refreshMain posts to the main layout's UI thread, so the badge work
 * runs there.
 */
package com.pelrizo.more.channel.events;

// specific task that should be executed in background

    class FlowRefreshTask implements Runnable {
	    final MainKernel kernel;
        final boolean refresh;
        final UILayout window;
        FlowRefreshTask(MainKernel kernel, boolean force, UILayout mounted) {
			this.kernel = kernel;
			this.refresh = force;
            this.window = mounted;
        }

        @Override
        public void run() {
            // A forced refresh rebuilds the badges from the kernel's menu items; otherwise only
            // the badge counts are updated.
            if (refresh) {
                window.loadBadges(kernel.getMenuItems());
            } else {
                window.updateBadgeCounts();
            }
        }
    }
