/*
 * Thin marker view placed in a horizontal list cell: each time it draws, it stores its cell's
 * adapter position as its tag and moves the wrapped floating item view to the cell's x.
 * HorizontalScrollListener reads that tag.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

class PositionTagView extends View {

    final HorizontalViewHolder viewHolder;
    final View wrapped;

    PositionTagView(HorizontalViewHolder viewHolder, Context context, View wrapped) {
        super(context);
        this.viewHolder = viewHolder;
        this.wrapped = wrapped;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Assumes the tag sits in a cell the layout manager can resolve to an adapter position.
        setTag(viewHolder.owner.getRecyclerView().getLayoutManager().getPosition((View)getParent()));
        wrapped.setX(((View)getParent()).getX());
    }
}
