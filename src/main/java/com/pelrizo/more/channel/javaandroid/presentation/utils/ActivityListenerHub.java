/*
 * Keeps one shared registry of ActivityCallbacks listeners and passes each activity lifecycle,
 * menu, key, back-press and new-intent event on to every one of them. Listeners are added and
 * removed while holding a lock on the list. Each dispatch method copies the list into an array
 * under that lock, then calls the listeners after the lock is released, so a listener can add or
 * remove listeners during a callback without changing the current loop. Boolean callbacks combine
 * all results with OR, and void callbacks just forward the event in registration order.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

public class ActivityListenerHub implements ActivityCallbacks {

	/**
	 * Created eagerly when the class loads; the private constructor makes this the only instance.
	 */
	private static final ActivityListenerHub INSTANCE = new ActivityListenerHub();

	/**
	 * Raw list that also serves as the lock object; add does not check for duplicates, so a
	 * listener added twice is called twice per event.
	 */
	private ArrayList listeners = new ArrayList();

	private ActivityListenerHub() {
	}

	public static ActivityListenerHub getInstance() {
		return INSTANCE;
	}

	/**
	 * A null listener is stored as given; the dispatch loops skip null entries.
	 */
	void addListener(ActivityCallbacks listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Removes only the first matching entry; removing a listener that was never added does
	 * nothing.
	 */
	void removeListener(ActivityCallbacks listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Returns null instead of an empty array when nothing is registered, which is why every
	 * dispatch method checks for null before looping.
	 */
	private Object[] snapshotListeners() {
		Object[] listenerArray = null;
		synchronized (listeners) {
			if (listeners.size() > 0) {
				listenerArray = listeners.toArray();
			}
		}

		return listenerArray;
	}

	@Override
	public void onFragmentAttached(Activity activity, Fragment fragment) {
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				// Null entries are skipped rather than cast and called.
				if (listener != null)
					((ActivityCallbacks) listener).onFragmentAttached(activity, fragment);
			}
		}
	}

	@Override
	public boolean onKeyEvent(Activity activity, KeyEvent keyEvent) {
		// Stays false when no listener is registered, so the event counts as unhandled.
		boolean handled = false;
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				// The non-short-circuit |= still calls every later listener after one returns
				// true; with results true then false, both listeners run and the method returns
				// true.
				if (listener != null)
					handled |= ((ActivityCallbacks) listener).onKeyEvent(activity, keyEvent);
			}
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(Activity activity, MenuItem item) {
		boolean handled = false;
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				// Same OR rule as key events: any listener returning true makes the hub return
				// true.
				if (listener != null)
					handled |= ((ActivityCallbacks) listener)
							.onOptionsItemSelected(activity, item);
			}
		}
		return handled;
	}

	@Override
	public boolean onPrepareMenu(Activity activity, Menu menu) {
		boolean handled = false;
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				if (listener != null)
					handled |= ((ActivityCallbacks) listener).onPrepareMenu(activity, menu);
			}
		}

		return handled;
	}

	@Override
	public boolean onActivityBackPressed(Activity activity) {
		boolean handled = false;
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				// Every listener sees the back press, even after an earlier one has consumed it.
				if (listener != null)
					handled |= ((ActivityCallbacks) listener).onActivityBackPressed(activity);
			}
		}

		return handled;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				if (listener != null)
					((ActivityCallbacks) listener).onActivityCreated(activity, savedInstanceState);
			}
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				if (listener != null)
					((ActivityCallbacks) listener).onActivityDestroyed(activity);
			}
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				if (listener != null)
					((ActivityCallbacks) listener).onActivityPaused(activity);
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				if (listener != null)
					((ActivityCallbacks) listener).onActivityResumed(activity);
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				if (listener != null)
					((ActivityCallbacks) listener).onActivitySaveInstanceState(activity, outState);
			}
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				if (listener != null)
					((ActivityCallbacks) listener).onActivityStarted(activity);
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				if (listener != null)
					((ActivityCallbacks) listener).onActivityStopped(activity);
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		Object[] snapshot = snapshotListeners();
		if (snapshot != null) {
			for (Object listener : snapshot) {
				if (listener != null)
					((ActivityCallbacks) listener).onNewIntent(intent);
			}
		}
	}

}
