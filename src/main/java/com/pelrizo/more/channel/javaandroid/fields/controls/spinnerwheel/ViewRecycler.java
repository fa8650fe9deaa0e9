package com.pelrizo.more.channel.javaandroid.fields.controls.spinnerwheel;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Recycler stores views that are out of wheel items.
 * 
 * The idea is to reuse previously used view used for wheel item, instead of
 * creating new one which is a relatively long operation.
 * Recycler use two different logic pools to store existing views.
 * <ul>
 * <li>first - value views pool used to store views that currently refer to
 * existing item data</li>
 * <li>second - empty views pool used to store views that currently are empty
 * </li>
 * </ul>
 */
public class ViewRecycler {

    /** The Constant LOG_TAG. */
    private static final String LOG_TAG = ViewRecycler.class.getName();

    /**
     * The wheel whose item views are recycled.
     */
    private AbstractWheel wheel;

    /** Values container instances. */
    private List itemViews;

    /** Empty container instances. */
    private List spareViews;

    /**
     * Constructor.
     * 
     * @param container
     *            parent container
     */
    public ViewRecycler(AbstractWheel container) {
        wheel = container;
    }

    /**
     * Pops view from specified pool. Pool list is stored as a stack.
     * 
     * @param list
     *            pool
     * @return view.
     */
    private View pollView(List list) {
        // Takes from the head while appendToList adds at the tail, so views come back in the order
        // they were stored. Returns null when the pool is empty or was never created.
        View view = null;
        if (list != null && list.size() > 0) {
            view = (View) list.get(0);
            list.remove(0);
        }
        return view;
    }

    /**
     * Appends view to stack.
     * 
     * @param view
     *            view
     * @param list
     *            pool
     * @return pool reference.
     */
    private List appendToList(View view, List list) {
        // Pools are created on first use, so callers must store the returned list back into their
        // field.
        if (list == null) {
            list = new LinkedList();
        }
        list.add(view);
        return list;
    }

    /**
     * Removes from the item layout the children whose positions the callback
     * does not accept and stores them in the pools.
     * 
     * @param itemLayout
     *            container
     * @param newFirstPos
     *            the first visible position
     * @param callback
     *            decides which item positions keep their views
     * @return the new first visible position
     **/
    public int recycleViews(LinearLayout itemLayout, int newFirstPos,
            RecycleFilter callback) {
        /* New first visible position */
        int changed = newFirstPos;

        // i only advances when a child is kept, because removeViewAt shifts the next child into
        // slot i. newFirstPos advances on every pass so it always holds the item position of the
        // child being examined.
        for (int i = 0; i < itemLayout.getChildCount();) {
            if (!callback.isInRange(newFirstPos)) {
                recycleView(itemLayout.getChildAt(i), newFirstPos);
                itemLayout.removeViewAt(i);
                // Only removals at the front move the first visible position. Example: first
                // position 5 with children 0 and 1 rejected; both are removed at slot 0, so 7 is
                // returned.
                if (i == 0) { // first item
                    changed++;
                }
            } else {
                i++;
            }
            newFirstPos++;
        }

        return changed;

    }

    /**
     * Recycle view for specified item. If view cannot be recycled just puts it
     * to 'empty" queue.
     * 
     * @param view
     *            the view to recycle
     * @param index
     *            the index of recycled item
     */
    private void recycleView(View view, int index) {
        int count = wheel.getViewAdapter().getItemsCount();

        // On a non-cyclic wheel a position outside 0..count-1 has no data, so its view goes to the
        // spare pool. On a cyclic wheel every position maps to an item.
        if ((index < 0 || index >= count) && !wheel.isCyclic()) {
            // view is empty or should be cached
            spareViews = appendToList(view, spareViews);
        } else {
            // view holds item data
            while (index < 0) {
                // Wraps negative positions onto the item range. Example: count 5, index -7 becomes
                // -2, then 3.
                index = count + index;
            }
            index %= count;
            itemViews = appendToList(view, itemViews);
        }
    }

    /**
     * Returns first value view or null. Value views holds specific value that
     * can be tracked through wheel rotation.
     * 
     * @return the item view
     */
    public View getItemView() {
        return pollView(itemViews);
    }

    /**
     * Returns first empty view or null. Empty view means that it already used
     * but currently empty and can store any value.
     * 
     * @return the empty view
     */
    public View getSpareView() {
        return pollView(spareViews);
    }

    /**
     * Clears all views.
     */
    public void clearAll() {
        // Either pool may still be null if nothing was ever recycled.
        if (itemViews != null) {
            itemViews.clear();
        }
        if (spareViews != null) {
            spareViews.clear();
        }
    }
}
