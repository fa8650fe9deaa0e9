/*
 * RecyclerView holder whose item view is a bare LinearLayout; each bind swaps the real row view
 * into it, so one row view can move between holders.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Row holder of a SectionedListBase: a LinearLayout container that shows one row view at a time.
 */
public class FieldViewHolder extends RecyclerView.ViewHolder {

    protected final LinearLayout container;

    protected FieldViewHolder(SectionedListBase owner) {
        super(new LinearLayout(owner.getContext()));
        container = (LinearLayout) itemView;
        // Called from the constructor, so a subclass override runs before that subclass's own
        // fields are initialised.
        configureContainer();
    }

    /**
     * Vertical lists give each row the full width.
     */
    protected void configureContainer() {
        container.setOrientation(LinearLayout.VERTICAL);
        // The parent is the RecyclerView, hence its LayoutParams type.
        container.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the view in this row, taking it from the row that showed it before.
     */
    public void setSelectedView(View view) {
        // Emptied first, so the container never holds two rows.
        container.removeAllViews();
        // A view can have only one parent, and addView throws if it is still attached elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
