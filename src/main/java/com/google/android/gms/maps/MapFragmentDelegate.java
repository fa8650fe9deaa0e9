/*
 * Defers creating a fragment's map delegate until both the host activity and the lifecycle
 * listener are known. setActivity and createDelegate each store their input and then call
 * initializeMap. initializeMap acts only when both are present and no delegate exists yet: it
 * initializes Maps, asks the CreatorLoader creator for an IMapFragmentDelegate, and reports a
 * MapFragmentImpl through the listener. OnMapReadyCallbacks added before that point wait in
 * pendingCallbacks and are replayed afterwards; later ones go straight to getMapAsync.
 * forwardEvent and forwardBundle do nothing until a delegate exists.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.CreatorLoader;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

class MapFragmentDelegate extends DeferredLifecycleHelper {
    protected OnDelegateCreatedListener delegate;
    private final Fragment fragment;
    private Activity mActivity;
    /**
     * Queue of OnMapReadyCallback objects added before a delegate exists.
     */
    private final List pendingCallbacks;

    MapFragmentDelegate(Fragment fragment) {
        this.pendingCallbacks = new ArrayList();
        this.fragment = fragment;
    }

    /**
     * The activity and the listener can arrive in either order; whichever comes second triggers
     * creation.
     */
    final void setActivity(Activity activity) {
        this.mActivity = activity;
        this.initializeMap();
    }

    @Override
    protected void createDelegate(OnDelegateCreatedListener listener) {
        this.delegate = listener;
        this.initializeMap();
    }

    public void addCallback(OnMapReadyCallback callback) {
        if(this.getDelegate() != null) {
            ((MapFragmentImpl)this.getDelegate()).getMapAsync(callback);
        }
        else {
            this.pendingCallbacks.add(callback);
        }
    }

    public void forwardEvent() {
        if(this.getDelegate() != null) {
            ((MapFragmentImpl)this.getDelegate()).forwardEvent();
        }
    }

    public void initializeMap() {
        if(this.mActivity != null) {
            if(this.delegate != null) {
                LifecycleDelegate currentDelegate = this.getDelegate();
                try {
                    // The existing-delegate check makes repeated calls harmless, so at most one
                    // delegate is created.
                    if(currentDelegate == null) {
                        MapsInitializer.initialize(this.mActivity);
                        IMapFragmentDelegate fragmentDelegate = CreatorLoader.getCreator(this.mActivity).newMapFragmentDelegate(ObjectWrapper.wrap(this.mActivity));
                        // If the creator returns null, the queued callbacks stay queued for a
                        // later attempt.
                        if(fragmentDelegate != null) {
                            this.delegate.onDelegateCreated(new MapFragmentImpl(this.fragment, fragmentDelegate));
                            // Replays the queued callbacks in the order they were added, through
                            // the delegate the listener was just given.
                            for(Object callback: this.pendingCallbacks) {
                                ((MapFragmentImpl)this.getDelegate()).getMapAsync(((OnMapReadyCallback)callback));
                            }

                            // Clearing after the replay ensures a later pass cannot deliver the
                            // same callbacks twice.
                            this.pendingCallbacks.clear();
                        }
                    }
                }
                catch(RemoteException remoteException) {
                    // Remote failures are rethrown unchecked as RuntimeRemoteException.
                    throw new RuntimeRemoteException(remoteException);
                }
                catch(GooglePlayServicesNotAvailableException ignored) {
                    // Without Play services the map simply stays uncreated.
                }
            }
        }
    }

    public void forwardBundle(Bundle bundle) {
        if(this.getDelegate() != null) {
            ((MapFragmentImpl)this.getDelegate()).forwardBundle(bundle);
        }
    }
}
