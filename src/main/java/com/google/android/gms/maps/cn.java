/*
 * Follows the same order as cj for a.v delegates. setActivity and a(s) each store a value and call
 * oh. Once both values are present and jd() is null, oh asks ao.af(...).k for a delegate and
 * passes a cl, wrapping it and the fragment, to Fq. bb callbacks registered earlier wait in FM,
 * are handed over right after, and are then cleared.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;
import android.support.v4.app.Fragment;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

class cn extends com.google.android.gms.dynamic.b {
    private Activity mActivity;
    protected com.google.android.gms.dynamic.s Fq;
    private final Fragment rM;
    /**
     * Callbacks are handed over in the order they were registered.
     */
    private final List<bb> FM = new ArrayList();

    cn(Fragment fragment) {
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

    public void a(bb callback) {
        if (jd() != null) {
            ((cl) jd()).a(callback);
        } else {
            this.FM.add(callback);
        }
    }

    public void oh() {
        if (this.mActivity != null && this.Fq != null && jd() == null) {
            try {
                az.ae(this.mActivity);
                com.google.android.gms.maps.a.v svDelegate = com.google.android.gms.maps.a.ao.af(this.mActivity).k(com.google.android.gms.dynamic.r.s(this.mActivity));
                this.Fq.a(new cl(this.rM, svDelegate));
                // hand the callbacks queued before the delegate existed to it
                for (bb it : this.FM) {
                    ((cl) jd()).a(it);
                }
                this.FM.clear();
            } catch (RemoteException exception) {
                // The RuntimeRemoteException escapes from whichever of setActivity or a(s)
                // triggered oh. A missing-services failure is swallowed and FM stays queued.
                throw new RuntimeRemoteException(exception);
            } catch (GooglePlayServicesNotAvailableException e) {
                // no delegate is created when Google Play services is missing
            }
        }
    }
}
