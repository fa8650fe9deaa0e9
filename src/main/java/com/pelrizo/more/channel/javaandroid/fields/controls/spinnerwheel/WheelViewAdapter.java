package com.pelrizo.more.channel.javaandroid.fields.controls.spinnerwheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter.
 */
public interface WheelViewAdapter {

    /**
     * Register an observer that is called when changes happen to the data used
     * by this adapter.
     * 
     * @param observer
     *            the observer to be registered.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via registerDataSetObserver(DataSetObserver).
     * 
     * @param observer
     *            the observer to be unregistered.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Returns the number of view items available.
     * 
     * @return the total number of view items available in this adapter
     */
    public int getItemsCount();

    /**
     * Returns a view item [layout parent].
     * 
     * @param index
     *            the item index
     * @param convertView
     *            the old view to reuse if possible
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the view item, or null if the index is invalid.
     */
    public View getItemView(int index, View convertView, ViewGroup parent);

    /**
     * Returns a void view.
     * 
     * @param convertView
     *            the old view to reuse if possible
     * @param parent
     *            the parent that this view will eventually be attached to
     * @return the void view
     */
    public View getEmptyItemView(View convertView, ViewGroup parent);

}
