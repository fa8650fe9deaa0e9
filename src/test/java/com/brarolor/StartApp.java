package com.brarolor;

import android.preference.PreferenceManager;

import com.pelrizo.more.gateway.GatewayServer;

import java.io.IOException;

/**
 * The app as the tests start it: before Brarolor starts, the gateway stand-in is started on a
 * loopback port and the sync.server preference is pointed at it; the Places stand-in starts with it
 * and the google.api.webservice settings point at it. Both stop when the app ends.
 */
public class StartApp extends Brarolor {
	/**
	 * Static so postInit and stopGateway reach the servers of the app now running; each start
	 * replaces them.
	 */
	static GatewayServer server;
	static com.pelrizo.more.places.PlacesServer places;

	@Override
	public void onCreate() {
		// Must run before super.onCreate so the app finds the sync.server preference already
		// pointing at the gateway.
		startGateway(this);
		super.onCreate();
	}

	/**
	 * Starts the gateway and Places stand-ins, points the sync.server preference at the gateway, and ends what an app
	 * started before in this JVM left behind.
	 */
	static void startGateway(android.content.Context app) {
		try {
			// Port 0 is passed and the real address is taken back from getUrl, so parallel or
			// repeated starts do not clash on a fixed port.
			server = GatewayServer.start(0);
			places = com.pelrizo.more.places.PlacesServer.start(0);
		} catch (IOException e) {
			// onCreate cannot throw the checked IOException, so it is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		// commit writes synchronously, so the value is stored before super.onCreate reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sync.server", server.getUrl()).commit();
		// An app started before in this JVM left its model stores (on its deleted files) cached.
		com.pelrizo.more.channel.smart.model.ModelStore.clearModelCache();
		// ... and its database connections open (on files of its own data folder).
		new com.pelrizo.more.channel.database.EntityStore((com.pelrizo.more.channel.field.KernelChannel) null).releaseDatabases();
		// ... and its background sync worker running: interrupted, it ends at its sleep.
		for (Thread worker : Thread.getAllStackTraces().keySet())
			if ("Background Sync".equals(worker.getName())) {
				worker.interrupt();
				try {
					// Waits at most five seconds per worker and then goes on even if the thread is
					// still alive.
					worker.join(5000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
	}

	/** The Places searches go to the stand-in: set as the settings are read, before the app keeps them. */
	@Override
	protected void postInit() {
		com.pelrizo.more.util.java.Settings.setValue("google.api.webservice.url", places.getUrl());
		com.pelrizo.more.util.java.Settings.setValue("google.api.webservice.key", "stand-in");
		super.postInit();
	}

	/** The host ends the app at each test's end: its stand-ins end with it. */
	@Override
	public void onTerminate() {
		stopGateway();
		super.onTerminate();
	}

	static void stopGateway() {
		// Requires a prior startGateway, since both fields are set only there.
		server.stop();
		places.stop();
	}
}
