/*
 * Runs GpsConnector.requestGpsEnable with the registry context; GpsPermissionListener keeps it off
 * the main thread because that call can block while waiting.
 */
package com.pelrizo.more.channel.javaandroid.connectors;

import android.content.Context;

import com.pelrizo.more.channel.connector.ConnectorRegistry;

class GpsEnableRunnable implements Runnable {
	
	final GpsPermissionListener psl;
	
	GpsEnableRunnable(GpsPermissionListener psl) {
		this.psl = psl;		
	}
	
	@Override
	public void run() {
		psl.connector.requestGpsEnable((Context) ConnectorRegistry
				.getContext());
	}

}
