/*
 * On each horizontal scroll, walks the floating item views that HorizontalViewHolder put in
 * itemsContainer, using the parallel positionTagViews list and the adapter positions
 * PositionTagView.onDraw stores as tags. Each floating view is moved to its cell's x and shown
 * only while its cell is fully visible. A view whose cell has scrolled off the left becomes
 * headerView. The header is then placed just left of a visible item view that overlaps its width,
 * so that view pushes it out.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

// Keeps the header of the leftmost visible group pinned while the list scrolls horizontally
class HorizontalScrollListener extends RecyclerView.OnScrollListener {

    final HorizontalSectionList owner;
    HorizontalScrollListener(HorizontalSectionList owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        int firstCompleteVisible = ((LinearLayoutManager)owner.getRecyclerView().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        int lastCompleteVisible = ((LinearLayoutManager)owner.getRecyclerView().getLayoutManager()).findLastCompletelyVisibleItemPosition();
        int position = 0;
        View bound = null;

        // itemViews and positionTagViews are appended together, so index i refers to the same
        // entry in both.
        for(int i = 0; i < owner.positionTagViews.size(); i++) {
            View v = (View)owner.itemViews.get(i);
            View tag = (View)owner.positionTagViews.get(i);

            // A tag stays null until its view has drawn once; such entries are skipped.
            if(tag.getTag() != null) {
                // The current header is positioned after the loop, not here.
                if (v == owner.headerView) {
                    continue;
                }

                position = (Integer) tag.getTag();

                if(tag.getParent() != null) {
                    v.setX(((View) tag.getParent()).getX());
                }

                if(position >= firstCompleteVisible && position <= lastCompleteVisible) {
                    v.setVisibility(View.VISIBLE);
                    // bound ends up as the last such view in list order that overlaps the header's
                    // width.
                    if(v.getX() < owner.headerView.getWidth()) {
                        bound = v;
                    }
                }
                else {
                    v.setVisibility(View.GONE);
                    // The old header is hidden and replaced; if several entries are off to the
                    // left, the last one in list order wins.
                    if(position < firstCompleteVisible) {
                        owner.headerView.setVisibility(View.GONE);
                        owner.headerView = v;
                    }
                }
            }
        }

        owner.headerView.setVisibility(View.VISIBLE);
        if(bound != null) {
            // With a 100px header and bound at x = 60, the header sits at x = -40, its right edge
            // touching bound.
            owner.headerView.setX(bound.getX() - owner.headerView.getWidth());
        }
        else {
            owner.headerView.setX(0);
        }

        if(owner.itemsContainer.getHeight() == 0) {
            owner.itemsContainer.requestLayout();
        }
    }
}
