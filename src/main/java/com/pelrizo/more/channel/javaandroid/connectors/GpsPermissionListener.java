/*
 * Handles the fine-location permission result requested by init. On true, it runs
 * GpsEnableRunnable, on a new thread when called from the main thread, because that work can
 * block.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.os.Looper;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.util.java.ValueUtils;

class GpsPermissionListener implements Consumer {

	final GpsConnector connector;

	GpsPermissionListener(GpsConnector l) {
		connector = l;
	}

	@Override
	public void accept(Object v) {

		if (ValueUtils.toBoolean(v)) {
		
			Runnable r = new GpsEnableRunnable(this);
	
			
			if (!Thread.currentThread().equals(
					Looper.getMainLooper().getThread())) {
				r.run();
			} else {
	
				new Thread(r, "GPS Connector").start();
			}
		}
	}
}
