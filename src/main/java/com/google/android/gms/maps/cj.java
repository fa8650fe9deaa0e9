/*
 * Creates a ch for a support fragment once both an Activity and the listener Fq are known, queuing
 * ba callbacks until then. setActivity and the overridden a(s) may arrive in either order. Each
 * stores its value and calls oh, which proceeds only when both are set and jd() is null. While
 * jd() is null, og and w do nothing, whereas a(ba) queues its callback in Fr.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

class cj extends com.google.android.gms.dynamic.b {
    private Activity mActivity;
    protected com.google.android.gms.dynamic.s Fq;
    private final Fragment rM;
    private final List<ba> Fr = new ArrayList();

    cj(Fragment fragment) {
        this.rM = fragment;
    }

    final void setActivity(Activity activity) {
        this.mActivity = activity;
        oh();
    }

    @Override
    protected void a(com.google.android.gms.dynamic.s onDelegateCreatedListener) {
        this.Fq = onDelegateCreatedListener;
        oh();
    }

    public void a(ba callback) {
        if (jd() != null) {
            ((ch) jd()).a(callback);
        } else {
            this.Fr.add(callback);
        }
    }

    public void og() {
        if (jd() != null) {
            ((ch) jd()).og();
        }
    }

    public void w(Bundle bundle) {
        if (jd() != null) {
            ((ch) jd()).w(bundle);
        }
    }

    public void oh() {
        if (this.mActivity != null && this.Fq != null && jd() == null) {
            try {
                // If a GooglePlayServicesNotAvailableException reaches the catch below, no ch is
                // made and Fr keeps its callbacks.
                az.ae(this.mActivity);
                com.google.android.gms.maps.a.j googleMapDelegate = com.google.android.gms.maps.a.ao.af(this.mActivity).j(com.google.android.gms.dynamic.r.s(this.mActivity));
                // A null delegate is skipped without error, leaving Fr queued for a later oh call.
                if (googleMapDelegate != null) {
                    this.Fq.a(new ch(this.rM, googleMapDelegate));
                    // hand the callbacks queued before the delegate existed to it
                    for (ba it : this.Fr) {
                        ((ch) jd()).a(it);
                    }
                    this.Fr.clear();
                }
            } catch (RemoteException exception) {
                throw new RuntimeRemoteException(exception);
            } catch (GooglePlayServicesNotAvailableException e) {
                // no delegate is created when Google Play services is missing
            }
        }
    }
}
