/*
 * Adapter that builds its rows from the owning SectionedListBase: counts and row data come from
 * the owner, views come from its factory methods, and every bound view is recorded in
 * owner.rowViews. A single view type is used, and each bind swaps a built view into the holder's
 * container.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * Adapter of a SectionedListBase: one row per entry (grouped lists with entries also get a header
 * row per group), then a load trigger while the server has more rows.
 */
class FieldsAdapter extends RecyclerView.Adapter {

    final SectionedListBase owner;

    FieldsAdapter(SectionedListBase owner) {
        this.owner = owner;
    }

    private boolean hasMorePages() {
        // Example: level 1 with 20 of 55 entries loaded gives true, so 21 items; at level 0 there
        // is never a trigger row.
        return owner.getLevel() > 0 && owner.getEntryCount() < owner.getTotalCount();
    }

    @Override
    public int getItemCount() {
        return owner.getEntryCount() + (hasMorePages() ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return owner.createViewHolder();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FieldViewHolder rowHolder = (FieldViewHolder) holder;
        // Positions past the entries are the trigger slot, and there is at most one because
        // getItemCount adds only one.
        if (position >= owner.getEntryCount()) {
            rowHolder.setSelectedView(owner.createLoadTrigger());
            return;
        }

        Dictionary2 row = owner.getRow(position);
        View view;
        // A row whose entries value is a Sequence is a group header and gets no check, arrow or
        // click listener.
        if (row.get("entries") instanceof Sequence) {
            view = owner.createGroupHeader(row);
        } else {
            LinearLayout layout = new LinearLayout(owner.getContext());
            layout.setGravity(android.view.Gravity.CENTER_VERTICAL);
            // The row dictionary is passed as both event and params.
            View item = owner.createItemView(position, row, row);
            // A row field kept for its index still sits in the wrapper of the row that showed it before.
            if (item.getParent() != null) ((ViewGroup) item.getParent()).removeView(item);
            // Zero width with weight 1 lets the item fill the space the 24dp check and arrow views
            // leave.
            layout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            int size = UiHelper.dpToPxInt(24, owner.getContext());
            if (owner.isSelectionEnabled()) {
                layout.addView(owner.createCheckView(owner.isItemSelected(row)), size, size);
            }
            if (owner.hasActionIndicator()) {
                layout.addView(owner.createArrowView(), size, size);
            }
            // The listener keeps the position at bind time; a recycled holder is rebound and gets
            // a new listener.
            layout.setOnClickListener(new RowClickListener(owner, position));
            view = layout;
        }
        // A view is added only once, however often it is bound.
        if (!owner.rowViews.contains(view)) {
            owner.rowViews.add(view);
        }
        rowHolder.setSelectedView(view);
    }
}
