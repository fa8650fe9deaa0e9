// Stand-in for Play Services maps' obfuscated view class av, which MapViewWrapper extends; it
// stands here as a MapView.
package com.google.android.gms.maps;

import android.content.Context;

public class av extends MapView {
    public av(Context context) {
        super(context);
    }
}
