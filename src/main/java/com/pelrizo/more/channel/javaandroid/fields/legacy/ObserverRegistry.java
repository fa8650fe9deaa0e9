/*
 * DataSetObservable that can report whether a given observer is registered, by checking the
 * inherited observer list.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

public class ObserverRegistry extends DataSetObservable
{
    protected ObserverRegistry()
    {
    }

    public boolean hasObserver(DataSetObserver observer)
    {
        return this.mObservers.contains(observer);
    }
}
