/*
 * Creates a view object from StreetViewPanoramaOptions through ao.af(...).a on demand, and holds
 * bb callbacks until that can happen. The constructor only stores the view group, context and
 * options. Creation runs in oh, which the overridden a(s) calls once Fq is set. a(bb) passes a
 * callback to jd() cast to cd when jd() is non-null; otherwise it queues the callback in FM, and
 * oh drains FM after handing the new cd to Fq.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

class cf extends com.google.android.gms.dynamic.b {
    protected com.google.android.gms.dynamic.s Fq;
    private final ViewGroup Fx;
    private final Context mContext;
    private final StreetViewPanoramaOptions FY;
    /**
     * Callbacks received while jd() was null, kept in registration order.
     */
    private final List<bb> FM = new ArrayList();

    cf(ViewGroup viewGroup, Context context, StreetViewPanoramaOptions options) {
        this.Fx = viewGroup;
        this.mContext = context;
        this.FY = options;
    }

    @Override
    protected void a(com.google.android.gms.dynamic.s onDelegateCreatedListener) {
        this.Fq = onDelegateCreatedListener;
        oh();
    }

    public void a(bb callback) {
        if (jd() != null) {
            ((cd) jd()).a(callback);
        } else {
            this.FM.add(callback);
        }
    }

    public void oh() {
        // Nothing happens until Fq is set, and creation is skipped while jd() is non-null.
        if (this.Fq != null && jd() == null) {
            try {
                com.google.android.gms.maps.a.y delegate = com.google.android.gms.maps.a.ao.af(this.mContext).a(com.google.android.gms.dynamic.r.s(this.mContext), this.FY);
                this.Fq.a(new cd(this.Fx, delegate));
                // hand the callbacks queued before the delegate existed to it
                for (bb it : this.FM) {
                    ((cd) jd()).a(it);
                }
                this.FM.clear();
            } catch (RemoteException exception) {
                // A remote failure escapes as the unchecked RuntimeRemoteException. A
                // missing-services failure is swallowed before FM is cleared, so the queued
                // callbacks stay.
                throw new RuntimeRemoteException(exception);
            } catch (GooglePlayServicesNotAvailableException e) {
                // no delegate is created when Google Play services is missing
            }
        }
    }
}
