/*
 * View holder for HorizontalSectionList: each cell holds only a 1dp position tag plus an empty
 * filler, while the item view itself is registered once in the owner's itemsContainer. The tag and
 * the scroll listener then move that floating view to match the cell's x position.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class HorizontalViewHolder extends FieldViewHolder {

    final HorizontalSectionList owner;
    protected HorizontalViewHolder(HorizontalSectionList owner) {
        super(owner);
        this.owner = owner;
    }

    /**
     * Cells wrap their width, fill the list's height and centre their content vertically.
     */
    @Override
    protected void configureContainer() {
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setSelectedView(View view) {
        // First sighting of a view: a tag is made for it, the view goes into itemsContainer, and
        // both are appended at the same index; the first view registered becomes the initial
        // header.
        if(!owner.itemViews.contains(view)) {
            View tag = new PositionTagView(this, owner.getContext(), view);
            tag.setBackgroundColor(owner.defaultColor);
            owner.itemsContainer.addView(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            owner.itemViews.add(view);
            owner.positionTagViews.add(tag);
            if(owner.headerView == null) {
                owner.headerView = view;
            }
        }

        container.removeAllViews();
        // A view can have only one parent, so the tag is detached from the cell it was last bound
        // to before being added here.
        View tag = (View)owner.positionTagViews.get(owner.itemViews.indexOf(view));
        if(tag.getParent() != null) {
            ((ViewGroup)tag.getParent()).removeView(tag);
        }

        container.addView(tag, UiHelper.dpToPxInt(1, owner.getContext()), ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(new FrameLayout(owner.getContext()));
    }
}
