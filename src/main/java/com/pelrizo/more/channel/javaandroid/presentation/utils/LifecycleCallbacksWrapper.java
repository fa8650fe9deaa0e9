/*
 * Adapts an ActivityCallbacks object to the platform's Application.ActivityLifecycleCallbacks
 * interface, forwarding every lifecycle event to the delegate with the same arguments and nothing
 * added. Equality and hash code follow the delegate, so two wrappers built around the same
 * delegate are interchangeable in collections and in lookups that rely on equals.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * A wrapper for ActivityCallbacks
 */
@TargetApi(14)
public class LifecycleCallbacksWrapper implements Application.ActivityLifecycleCallbacks
{
    /** An instance of the callbacks **/
    private ActivityCallbacks delegate;

    /**
     * Constructor.
     *
     * @param delegate
     */
    public LifecycleCallbacksWrapper(final ActivityCallbacks delegate)
    {
        super();
        // The delegate is set only here and the class has no setter, so a wrapper's hash code
        // never changes while it is held in a collection.
        this.delegate = delegate;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj)
    {
        // A wrapper is equal to itself and to another wrapper holding the identical delegate
        // instance. The delegate's own equals is not used, so two distinct delegates that compare
        // equal still give unequal wrappers.
        boolean equals = true;

        if (this != obj)
        {
            equals = obj instanceof LifecycleCallbacksWrapper;

            if (equals)
            {
                equals &= ((LifecycleCallbacksWrapper) obj).delegate == this.delegate;
            }
        }

        return equals;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Hashes the delegate so that wrappers equal by delegate identity share a hash; the
        // delegate must be non-null for this call.
        return delegate.hashCode();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Application.ActivityLifecycleCallbacks#onActivityCreated(android.app.Activity, android.os.Bundle)
     */
    @Override
    public void onActivityCreated(final Activity activity, final Bundle savedInstanceState)
    {
        // Every callback from here on passes its arguments straight to the delegate without any
        // check, so the delegate must be non-null whenever the platform delivers an event.
        this.delegate.onActivityCreated(activity, savedInstanceState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityDestroyed(android.app.Activity)
     */
    @Override
    public void onActivityDestroyed(final Activity activity)
    {
        this.delegate.onActivityDestroyed(activity);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityPaused(android.app.Activity)
     */
    @Override
    public void onActivityPaused(final Activity activity)
    {
        this.delegate.onActivityPaused(activity);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityResumed(android.app.Activity)
     */
    @Override
    public void onActivityResumed(final Activity activity)
    {
        this.delegate.onActivityResumed(activity);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Application.ActivityLifecycleCallbacks#onActivitySaveInstanceState(android.app.Activity,
     * android.os.Bundle)
     */
    @Override
    public void onActivitySaveInstanceState(final Activity activity, final Bundle outState)
    {
        this.delegate.onActivitySaveInstanceState(activity, outState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityStarted(android.app.Activity)
     */
    @Override
    public void onActivityStarted(final Activity activity)
    {
        this.delegate.onActivityStarted(activity);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Application.ActivityLifecycleCallbacks#onActivityStopped(android.app.Activity)
     */
    @Override
    public void onActivityStopped(final Activity activity)
    {
        this.delegate.onActivityStopped(activity);
    }

}
