/*
 * Relays a reply to a caller's ba: a(d) wraps the received a.d in a c and passes it to Fo.
 */
package com.google.android.gms.maps;

class ci extends com.google.android.gms.maps.a.cd {
    final ch Ga;
    final ba Fo;

    ci(ch outer, ba callback) {
        this.Ga = outer;
        this.Fo = callback;
    }

    @Override
    public void a(com.google.android.gms.maps.a.d googleMapDelegate) {
        this.Fo.a(new c(googleMapDelegate));
    }
}
