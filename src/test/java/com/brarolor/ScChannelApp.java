/*
 * Starts the gateway before ChannelAndroid's own startup uses it, and stops it before the base
 * termination, mirroring StartApp.
 */
package com.brarolor;

import com.pelrizo.more.channel.javaandroid.ChannelAndroid;

/**
 * The framework's own application, ChannelAndroid, without Brarolor's overrides: its layouts and
 * menu views as ChannelAndroid registers them. Started like StartApp, with the gateway stand-in.
 */
public class ScChannelApp extends ChannelAndroid {
	@Override
	public void onCreate() {
		StartApp.startGateway(this);
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		StartApp.stopGateway();
		super.onTerminate();
	}
}
