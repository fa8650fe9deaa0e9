/*
 * Declares one method per forwarded event, so a listener must implement all of them. Every method
 * except onNewIntent receives the activity the event came from, while onNewIntent gets only the
 * intent. The fragment type is the support-library Fragment, not the platform one.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Activity events that ActivityListenerHub forwards to its listeners: the platform lifecycle
 * callbacks plus key, back, menu, fragment and new-intent events. The boolean ones return true
 * when the listener handled the event.
 */
public interface ActivityCallbacks {

	void onFragmentAttached(Activity activity, Fragment fragment);

	boolean onKeyEvent(Activity activity, KeyEvent keyEvent);

	boolean onOptionsItemSelected(Activity activity, MenuItem item);

	boolean onPrepareMenu(Activity activity, Menu menu);

	boolean onActivityBackPressed(Activity activity);

	/**
	 * The saved state is null when the activity is created fresh rather than re-created by the
	 * platform.
	 */
	void onActivityCreated(Activity activity, Bundle savedInstanceState);

	void onActivityDestroyed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivitySaveInstanceState(Activity activity, Bundle outState);

	void onActivityStarted(Activity activity);

	void onActivityStopped(Activity activity);

	void onNewIntent(Intent intent);
}
