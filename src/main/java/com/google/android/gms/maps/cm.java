/*
 * Relays a reply to a caller's bb: a(s) wraps the received a.s in a bp and passes it to FK.
 */
package com.google.android.gms.maps;

class cm extends com.google.android.gms.maps.a.ai {
    final cl Gc;
    final bb FK;

    cm(cl outer, bb callback) {
        this.Gc = outer;
        this.FK = callback;
    }

    @Override
    public void a(com.google.android.gms.maps.a.s streetViewPanoramaViewDelegate) {
        this.FK.a(new bp(streetViewPanoramaViewDelegate));
    }
}
