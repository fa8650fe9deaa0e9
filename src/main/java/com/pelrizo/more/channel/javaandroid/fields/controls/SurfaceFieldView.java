/*
 * A SurfaceView subclass that adds only a constructor taking a context.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.SurfaceView;

public class SurfaceFieldView extends SurfaceView {
	
    public SurfaceFieldView(Context context) {
        super(context);
	}
}
