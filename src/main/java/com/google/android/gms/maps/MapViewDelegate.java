/*
 * Defers creating a map view's delegate until the lifecycle listener arrives through
 * createDelegate, then builds it from the context and options given at construction. initializeMap
 * acts only when the listener is set and no delegate exists yet. It initializes Maps, asks the
 * CreatorLoader creator for an IMapViewDelegate with those options, and reports a MapViewImpl
 * wrapping the container through the listener. OnMapReadyCallbacks added earlier wait in
 * pendingCallbacks and are replayed once the delegate exists; later ones go straight to
 * getMapAsync. forwardEvent and forwardBundle are ignored while there is no delegate.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.LifecycleDelegate;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.CreatorLoader;
import com.google.android.gms.maps.internal.IMapViewDelegate;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

class MapViewDelegate extends DeferredLifecycleHelper {
    protected OnDelegateCreatedListener delegate;
    private final ViewGroup container;
    private final Context mContext;
    /**
     * Queue of OnMapReadyCallback objects added before a delegate exists.
     */
    private final List pendingCallbacks;
    /**
     * Passed as given to newMapViewDelegate on each creation attempt.
     */
    private final GoogleMapOptions options;

    MapViewDelegate(ViewGroup viewGroup, Context context, GoogleMapOptions googleMapOptions) {
        this.pendingCallbacks = new ArrayList();
        this.container = viewGroup;
        this.mContext = context;
        this.options = googleMapOptions;
    }

    @Override
    protected void createDelegate(OnDelegateCreatedListener listener) {
        this.delegate = listener;
        this.initializeMap();
    }

    public void addCallback(OnMapReadyCallback callback) {
        if(this.getDelegate() != null) {
            ((MapViewImpl)this.getDelegate()).getMapAsync(callback);
        }
        else {
            this.pendingCallbacks.add(callback);
        }
    }

    public void forwardEvent() {
        if(this.getDelegate() != null) {
            ((MapViewImpl)this.getDelegate()).forwardEvent();
        }
    }

    public void initializeMap() {
        if(this.delegate != null) {
            LifecycleDelegate currentDelegate = this.getDelegate();
            try {
                // An existing delegate short-circuits creation, so repeated initializeMap calls
                // create at most one.
                if(currentDelegate == null) {
                    MapsInitializer.initialize(this.mContext);
                    IMapViewDelegate viewDelegate = CreatorLoader.getCreator(this.mContext).newMapViewDelegate(ObjectWrapper.wrap(this.mContext), this.options);
                    // If the creator returns null, the queued callbacks remain queued for a later
                    // attempt.
                    if(viewDelegate != null) {
                        this.delegate.onDelegateCreated(new MapViewImpl(this.container, viewDelegate));
                        // Replays the queued callbacks in the order they were added, through the
                        // delegate the listener was just given.
                        for(Object callback: this.pendingCallbacks) {
                            ((MapViewImpl)this.getDelegate()).getMapAsync(((OnMapReadyCallback)callback));
                        }

                        // Clearing after the replay ensures a later pass cannot deliver the same
                        // callbacks twice.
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

    public void forwardBundle(Bundle bundle) {
        if(this.getDelegate() != null) {
            ((MapViewImpl)this.getDelegate()).forwardBundle(bundle);
        }
    }
}
