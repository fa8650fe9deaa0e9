/*
 * Creator callbacks that rebuild CtrlPager.SavedState from a Parcel with a given class loader and
 * build arrays of it. The untyped interface methods delegate to typed helpers, so callers get
 * SavedState instances and SavedState arrays.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.os.Parcel;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;

final class SavedStateCreator implements ParcelableCompatCreatorCallbacks {
	
    public CtrlPager.SavedState createState(Parcel in, ClassLoader loader) {
        return new CtrlPager.SavedState(in, loader);
    }
    
    @Override
    public Object createFromParcel(Parcel in, ClassLoader loader) {
        return createState(in, loader);
    }
    
    public CtrlPager.SavedState[] newStateArray(int size) {
        return new CtrlPager.SavedState[size];
    }
    
    @Override
    public Object[] newArray(int size) {
        return newStateArray(size);
    }
    
}
