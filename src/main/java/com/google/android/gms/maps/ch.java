/*
 * Adapts a fragment's lifecycle to the a.j delegate held in Fn. Each lifecycle call is forwarded
 * to Fn, and any RemoteException is rethrown as the unchecked RuntimeRemoteException; onStart and
 * onStop forward nothing. onCreate copies the fragment's "MapOptions" argument into the saved
 * state before forwarding, while a(Activity, Bundle, Bundle) reads the options from the attrs
 * bundle. Ready callbacks are wrapped in ci, so Fn's reply reaches the caller's ba.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.RuntimeRemoteException;

class ch implements com.google.android.gms.maps.a.ae {
    private final com.google.android.gms.maps.a.j Fn;
    private final Fragment rM;

    public ch(Fragment fragment, com.google.android.gms.maps.a.j delegate) {
        this.Fn = (com.google.android.gms.maps.a.j) com.google.android.gms.common.internal.br.r(delegate);
        this.rM = (Fragment) com.google.android.gms.common.internal.br.r(fragment);
    }

    @Override
    public void a(Activity activity, Bundle attrs, Bundle bundle) {
        // attrs must be non-null here. A missing "MapOptions" entry yields null options, which are
        // passed on as they are.
        GoogleMapOptions options = (GoogleMapOptions) attrs.getParcelable("MapOptions");
        try {
            this.Fn.a(com.google.android.gms.dynamic.r.s(activity), options, bundle);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        try {
            // A null saved state is replaced by a fresh Bundle, so the copied options have a
            // target and Fn.onCreate never receives null.
            if (bundle == null) {
                bundle = new Bundle();
            }
            Bundle arguments = this.rM.getArguments();
            // The options are copied only when the fragment has arguments containing the key;
            // otherwise the bundle goes on unchanged.
            if (arguments != null && arguments.containsKey("MapOptions")) {
                com.google.android.gms.maps.a.an.a(bundle, "MapOptions", arguments.getParcelable("MapOptions"));
            }
            this.Fn.onCreate(bundle);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        try {
            // The inflater and parent pass through r.s for the call, and the returned object
            // passes through r.c and is cast to View.
            return (View) com.google.android.gms.dynamic.r.c(this.Fn.a(com.google.android.gms.dynamic.r.s(layoutInflater), com.google.android.gms.dynamic.r.s(viewGroup), bundle));
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    @Override
    public void onDestroy() {
        try {
            this.Fn.onDestroy();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    @Override
    public void onDestroyView() {
        try {
            this.Fn.onDestroyView();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    /**
     * w is not an interface override, and neither is og; cj calls both on jd() after casting it to
     * ch.
     */
    public void w(Bundle bundle) {
        try {
            this.Fn.w(bundle);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    @Override
    public void onLowMemory() {
        try {
            this.Fn.onLowMemory();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    @Override
    public void onPause() {
        try {
            this.Fn.onPause();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    @Override
    public void onResume() {
        try {
            this.Fn.onResume();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        try {
            this.Fn.onSaveInstanceState(bundle);
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    /**
     * Both onStart and onStop are empty, so Fn receives no start or stop call.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    public com.google.android.gms.maps.a.j of() {
        return this.Fn;
    }

    @Override
    public void a(ba onMapReadyCallback) {
        try {
            // ci keeps the ba, so Fn's later reply is turned into a c and handed to it.
            this.Fn.a(new ci(this, onMapReadyCallback));
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }

    public void og() {
        try {
            this.Fn.og();
        } catch (RemoteException exception) {
            throw new RuntimeRemoteException(exception);
        }
    }
}
