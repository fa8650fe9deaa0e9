package com.pelrizo.more.channel.events;

  // specific verification that basically runs in background
  class IdleCheckTask implements Runnable {
      final MainKernel kernel;
	  IdleCheckTask(MainKernel kernel) {
			this.kernel = kernel;
		}
		@Override
		public void run() {
			// All idle logic lives in the kernel's onIdle; this only forwards to it.
			kernel.onIdle();
		}

	}
