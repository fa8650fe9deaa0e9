/*
 * Feeds a Sequence of prebuilt month views to a ViewPager; setViews followed by
 * notifyDataSetChanged swaps in another year's pages.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.pelrizo.java.util.Sequence;

public class MonthPagerAdapter extends PagerAdapter {

    private Sequence views;

    public MonthPagerAdapter(Sequence views){
        this.views=views;
    }

    public void setViews(Sequence views) {
        this.views = views;
    }

    public Sequence getViews() {
        return views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.count();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and re-create every page after
        // notifyDataSetChanged, so a swapped Sequence is shown in full.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = (View) views.get(position);
        // A cached view may still sit in another container; it is detached first because a View
        // can have only one parent.
        if (v.getParent() != null)
            ((ViewGroup) v.getParent()).removeView(v);
        container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return v;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
