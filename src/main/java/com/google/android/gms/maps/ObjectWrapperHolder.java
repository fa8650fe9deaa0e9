/*
 * Holds one IObjectWrapper, which Preconditions.checkNotNull rejects at construction if it is
 * null, and returns that same reference from getWrappedObject.
 */
package com.google.android.gms.maps;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;

public final class ObjectWrapperHolder {
    private final IObjectWrapper wrappedObject;

    ObjectWrapperHolder(IObjectWrapper obj) {
        wrappedObject = (IObjectWrapper) Preconditions.checkNotNull(obj);
    }

    public IObjectWrapper getWrappedObject() {
        return wrappedObject;
    }
}
