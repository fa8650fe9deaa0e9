package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.RowGridView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

/**
 * Row of a compact list. When the list has a swipe action, a sideways swipe marks the row as
 * selected; the next tap on it submits the swipe action (see ContainerCompactList.onItemClick).
 */
class SwipeRow extends RowGridView {

    final ContainerCompactList owner;
    private float downX;

    SwipeRow(ContainerCompactList owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                && !StringUtils.isNullOrEmpty(owner.getSwipeAction())
                && Math.abs(event.getRawX() - downX) > UiHelper.dpToPxInt(48, getContext())) {
            if (owner.selectedView != null) {
                owner.selectedView.setBackgroundColor(Color.TRANSPARENT);
            }
            owner.selectedView = this;
            setBackgroundColor(Color.parseColor("#22000000"));
            return true;
        }
        return super.onTouchEvent(event);
    }
}
