/*
 * Turns each page swipe into a selection by passing the item at the newly selected page to the
 * list pager field's onSelect.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.support.v4.view.ViewPager;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final ListPagerField owner;

    PageChangeListener(ListPagerField owner) {
        this.owner = owner;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        Sequence value = (Sequence)(owner.getValue());
        // A null value, or a position past the end of the value, selects nothing.
        if (value != null && position < value.count()) {
            owner.onSelect((Dictionary2) value.get(position));
        }
    }
}
