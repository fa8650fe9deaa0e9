package com.brarolor;

import android.preference.PreferenceManager;

import com.pelrizo.more.channel.javaandroid.ChannelAndroid;
import com.pelrizo.more.gateway.GatewayServer;

import java.io.IOException;

/**
 * The framework's own application, ChannelAndroid, without Brarolor's overrides: its layouts and
 * menu views as ChannelAndroid registers them. Started like StartApp, with the gateway stand-in.
 */
public class ScChannelApp extends ChannelAndroid {
	static GatewayServer server;

	@Override
	public void onCreate() {
		try {
			server = GatewayServer.start(0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("sync.server", server.getUrl()).commit();
		// as StartApp: an app started before in this JVM left its model stores and connections
		com.pelrizo.more.channel.smart.model.ModelStore.clearModelCache();
		new com.pelrizo.more.channel.database.EntityStore((com.pelrizo.more.channel.field.KernelChannel) null).releaseDatabases();
		super.onCreate();
	}
}
