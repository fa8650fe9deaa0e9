package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.SectionField;

/**
 * Presents an interface that turns a FieldContainer into a ListAdapter
 */
public class FieldListAdapter extends SectionField
        implements
            AdapterView.OnItemClickListener,
            AdapterView.OnItemLongClickListener,
            ListAdapter {

    /** The data set observers. */
    protected final ObserverRegistry dataSetObservers;

    /** Initialisation for adapters */
    {
        // An instance initializer runs before every constructor body, so the registry exists
        // however the adapter is built.
        dataSetObservers = new ObserverRegistry();
    }

    /**
     * Sets the visibility mode of a sub item that is not itself a list adapter
     * 
     * @param field
     *            the sub item
     * @param visibilityMode
     *            the visibility mode
     */
    protected void initItem(FieldControl field, int visibilityMode) {

        // Nested adapters keep their own visibility mode; only plain fields get the mode passed
        // in.
        if (!(field instanceof FieldListAdapter))
            field.setVisibilityMode(visibilityMode);
    }

    /**
     * gets the first position for this fields items in a flat and baked list
     * 
     * @return the flat position
     */
    public int getFlatPosition() {

        // Flat position is the parent's flat position plus this field's index among the parent's
        // fields. Example: parent at 3 and this field at index 1 gives 4. A top-level adapter is
        // at 0.
        if (getParentField() instanceof FieldListAdapter) {

            FieldListAdapter parent = (FieldListAdapter) getParentField();

            int position = parent.getFlatPosition();

            for (int i = 0; i < parent.getFields().count(); i++) {

                if (this.equals(parent.getFields().get(i)))
                    return position + i;
            }

            // When this field is not among the parent's fields, the parent's position is used.
            return position;
        }
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListAdapter#areAllItemsEnabled()
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Rows are never clickable; isEnabled returns false for every position.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The only row this adapter provides is its header, so the count is 1 or 0.
        return this.hasHeader()
                ? 1
                : 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        // These are AdapterView's reserved types: -2 marks a header or footer and -1 tells the
        // list not to recycle the view.
        return position == 0
                ? -2
                : -1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The same container view is returned for every position, and convertView is ignored.
        return (View) this.container;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {

        // One type is counted for this adapter. Each ContainerGrid_legacy child gets the next id
        // from 1 upward, and its own type count is added. Example: two grids with 2 types each
        // give ids 1 and 2 and a total of 5. Calling this reassigns those ids.
        int viewTypes = 1;
        int currentView = 1;

        for (int i = 0; i < this.fields.count(); i++) {

            FormField thisField = (FormField) this.fields.get(i);

            if (thisField instanceof ContainerGrid_legacy) {
                ((ContainerGrid_legacy) thisField).setViewType(currentView);
                currentView++;
                viewTypes += ((ContainerGrid_legacy) thisField).getViewTypeCount();
            }
        }

        return viewTypes;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#isEmpty()
     */
    @Override
    public boolean isEmpty() {
        return this.getCount() == 0;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.ListAdapter#isEnabled(int)
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Checks if a given row can be selected
     * 
     * @param row
     *            the row we are checking
     * @return true if the item can be selected
     */
    public boolean isItemSelectable(int row) {
        return false;
    }

    /**
     * Creates a view item
     * 
     * @param viewType
     *            the view type to create or -1 for a group view
     * @return the view item
     */
    public View createItemView(int viewType) {
        return null;
    }

    /**
     * Forwards the notification to the parent adapter, or starts a worker
     * thread when this is the top-level adapter.
     */
    public void notifyDataSetChanged() {
        // Notifications climb to the top-level adapter, and each one that reaches it starts a new
        // WorkerThread.
        if (this.getParentField() instanceof FieldListAdapter)
            ((FieldListAdapter) this.getParentField()).notifyDataSetChanged();
        else
            new WorkerThread(this, "ContainerAndroid_legacy").start();
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView
     * , android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget
     * .AdapterView, android.view.View, int, long)
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position,
            long id) {
        // Returning false leaves the long click unconsumed.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.Adapter#registerDataSetObserver(android.database.DataSetObserver
     * )
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        this.dataSetObservers.registerObserver(observer);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.Adapter#unregisterDataSetObserver(android.database.DataSetObserver
     * )
     */
    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // Unregistering an observer that is not registered is a no-op here.
        if (this.dataSetObservers.hasObserver(observer))
            this.dataSetObservers.unregisterObserver(observer);
    }
}
