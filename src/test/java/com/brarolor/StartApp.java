package com.brarolor;

import android.preference.PreferenceManager;

import com.pelrizo.more.gateway.GatewayServer;

import java.io.IOException;

/**
 * The app as the tests start it: before Brarolor starts, the gateway stand-in is started on a
 * loopback port and the sync.server preference is pointed at it.
 */
public class StartApp extends Brarolor {
	static GatewayServer server;

	@Override
	public void onCreate() {
		try {
			server = GatewayServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("sync.server", server.getUrl()).commit();
		super.onCreate();
	}
}
