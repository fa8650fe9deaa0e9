/*
 * Static helpers that attach an activity listener to the application's lifecycle callbacks through
 * a wrapper and also record it in the shared ActivityListenerHub; unregistering asks both places
 * to drop it in the same order.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.app.Application;

public class LifecycleRegistrar {
    public static void registerListener(Application application, ActivityCallbacks listener) {
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacksWrapper(listener));
        ActivityListenerHub.getInstance().addListener(listener);
    }

    public static void unregisterListener(Application application, ActivityCallbacks listener) {
        application.unregisterActivityLifecycleCallbacks(new LifecycleCallbacksWrapper(listener));
        ActivityListenerHub.getInstance().removeListener(listener);
    }
}
