/*
 * On each vertical scroll, finds the group of the first visible row and, when it differs from
 * currentGroup, replaces the pinned headerView in the owner's body with a newly built header.
 * Otherwise it slides the existing header up when a rowViews entry comes within one header height
 * of the list top, so the next header appears to push it out. bringToFront keeps the header drawn
 * above the RecyclerView in the FrameLayout body.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelrizo.java.util.Dictionary2;

// Keeps the header of the topmost visible group pinned while the list scrolls vertically
class StickyHeaderScrollListener extends RecyclerView.OnScrollListener {

    final SectionedListBase owner;
    final LinearLayoutManager layoutManager;

    StickyHeaderScrollListener(SectionedListBase owner, LinearLayoutManager layoutManager) {
        this.owner = owner;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int position = layoutManager.findFirstVisibleItemPosition();
        int group = owner.getGroupIndex(position);
        View view;

        int offset = 0;
        // relY is the list's top on screen; row positions below are measured from it.
        int relY = owner.getScreenLocation(owner.getRecyclerView())[1];
        int headerHeight = owner.headerView != null ? owner.headerView.getHeight() : 0;
        // Takes the first entry in rowViews order lying below the list top; offset is set only if
        // it is closer than the header's height, e.g. 15 with a 40px header.
        for(int i = 0; i < owner.rowViews.size(); i++) {
            view = (View)owner.rowViews.get(i);
            int current = owner.getScreenLocation(view)[1] - relY;

            if(current <= 0) {
                continue;
            }

            if(current < headerHeight) {
                offset = current;
            }
            break;
        }

        // group must be a valid index into groups for the first visible position.
        Dictionary2 groupDetails = (Dictionary2) owner.groups.get(group);
        if(!groupDetails.equals(owner.currentGroup)) {
            owner.currentGroup = groupDetails;
            if (owner.headerView != null) {
                ((ViewGroup) owner.getBodyView()).removeView(owner.headerView);
            }
            // A new header is built on each group change; its y is not adjusted until a later
            // scroll.
            owner.headerView = owner.createGroupHeader(groupDetails);
            ((ViewGroup) owner.getBodyView()).addView(owner.headerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        else if(offset > 0) {
            // With a 40px header and offset 15, y becomes -25, so the header's bottom meets that
            // row's top.
            owner.headerView.setY(offset - owner.headerView.getHeight());
        }
        else {
            owner.headerView.setY(0);
        }

        owner.headerView.bringToFront();
    }
}
