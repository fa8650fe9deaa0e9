/*
 * Turns week-pager swipes into the week WeekView should draw on the newly selected page. It reads
 * and writes WeekView's selectedPage and weekLayouts, moves weekOffset through the next/prev
 * helpers, and adds a page at either end so scrolling can continue.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

class WeekPageListener implements ViewPager.OnPageChangeListener {

    final WeekView weekView;

    WeekPageListener(WeekView weekView)
    {
        this.weekView = weekView;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {

        if (weekView.floatingEventsLayout!=null && weekView.currentWeekLayout != null)
        {
            weekView.currentWeekLayout.removeView(weekView.floatingEventsLayout);
        }

        String days[] = weekView.getWeekDays();

        // With selectedPage at -1 (first display or after Today) the base week is shown; an index
        // equal to the previous one counts as a step back.
        if (weekView.selectedPage !=-1) {
            if (i > weekView.selectedPage) {
                days = weekView.getNextWeekDays();
                // Reaching the last page appends one so a further forward swipe is possible.
                if (i == weekView.weekLayouts.count() - 1) {
                    weekView.weekLayouts.add(weekView.createWeekLayout());
                    weekView.pagerAdapter.notifyDataSetChanged();
                }
            } else {
                // Inserting at the front shifts every page up one, so page 1 is reselected and
                // drawing is left to that selection.
                if (i == 0) {
                    weekView.weekLayouts.insert(0, weekView.createWeekLayout());
                    weekView.pagerAdapter.notifyDataSetChanged();
                    weekView.viewPager.setCurrentItem(1);
                    return;
                } else {
                    days = weekView.getPrevWeekDays();
                }
            }
        }
        weekView.selectedPage = i;
        weekView.currentWeekLayout  = ((LinearLayout)weekView.weekLayouts.get(i));
        weekView.showWeek(days, weekView.currentWeekLayout);
        weekView.layoutEvents();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
