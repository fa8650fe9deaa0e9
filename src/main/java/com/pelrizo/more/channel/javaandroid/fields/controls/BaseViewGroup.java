/*
 * Abstract ViewGroup base that widens two protected ViewGroup methods to public, so other classes
 * can add children during layout and get default layout params; each override only delegates to
 * the superclass.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseViewGroup extends ViewGroup {

    public BaseViewGroup(Context context) {
        super(context);
    }

    /**
     * Exposes addViewInLayout( View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout).
     */
    @Override
    public boolean addViewInLayout( View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout ) {
            // When preventRequestLayout is true, the child is added without asking for a new
            // layout pass.
            return super.addViewInLayout( child, index, params, preventRequestLayout );
        }

    /**
     * Exposes generateDefaultLayoutParams().
     */
    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return super.generateDefaultLayoutParams();
    }
}
