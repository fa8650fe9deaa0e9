/*
 * Builds the month-browsing layout that callers embed through getMonthLayout: a header with the
 * year button on the left and a today button on the right, above a CalendarPager. monthViews
 * caches one Sequence of month pages per year, and showCachedMonth and loadNewMonth swap these
 * into the pager's MonthPagerAdapter. PageChangeListener, TodayClickListener and
 * MonthDayClickListener share state through the package-visible fields currentYear, pageMonth,
 * firstPage, todayYear, yearButton and calendar. The View itself draws nothing.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.util.HashMap;

public class YearCalendarView extends View {

    /**
     * Keyed by year as a boxed Integer, each entry holds the Sequence built for that year.
     */
    public HashMap monthViews;
    private static final int MIN_PAGE = 0;
    private static final int MAX_PAGE = 13;
    private LinearLayout monthLayout;
    Button yearButton;
    java.util.Calendar calendar;
    Calendar monthSource;
    public CalendarPager viewPager;
    /**
     * A value of -1 means firstPage, todayYear or pageMonth has not been set yet.
     */
    public int currentYear, firstPage = -1, todayYear = -1, pageMonth = -1;

    /**
     * This constructor skips init, so the layout, pager and cache stay null.
     */
    public YearCalendarView(Context context) {
        super(context);
    }

    public YearCalendarView(Context context, java.util.Calendar calendar, Calendar monthSource) {
        super(context);
        this.calendar = calendar;
        this.monthSource = monthSource;
        init();
    }

    private void initMonthLayout() {
        monthLayout = new LinearLayout(getContext());
        monthLayout.setOrientation(LinearLayout.VERTICAL);
        //todays button
        ImageView todayButton = new ImageView(getContext());
        todayButton.setId(IdRes.ic_today);
        todayButton.setImageResource(DrawableIds.ic_today);
        todayButton.setOnClickListener(new TodayClickListener(this));
        //headerlayout
        RelativeLayout headerLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams headerParams1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // yearButton must already exist, which is why init builds it before this layout.
        headerLayout.addView(yearButton, headerParams1);
        RelativeLayout.LayoutParams todayParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        todayParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        todayParams.topMargin = UiHelper.dpToPxInt(12F, getContext());
        todayParams.rightMargin = UiHelper.dpToPxInt(15F, getContext());
        headerLayout.addView(todayButton, todayParams);
        monthLayout.addView(headerLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        //init monthViewPager
        viewPager = new CalendarPager(getContext());
        // Taken from the calendar passed to the constructor.
        currentYear = calendar.get(java.util.Calendar.YEAR);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        monthLayout.addView(viewPager, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    private void initYearButton() {
        yearButton = new Button(getContext());
        yearButton.setBackgroundColor(Color.TRANSPARENT);
        yearButton.setText(String.valueOf(calendar.get(java.util.Calendar.YEAR)));
        yearButton.setTextSize(18);
        yearButton.setTextColor(getContext().getResources().getColor(ColorIds.splash_screen_background_start));
    }

    /**
     * Takes the year first, unlike loadNewMonth. The pager's adapter must already be a
     * MonthPagerAdapter for the cast to succeed.
     */
    final void showCachedMonth(int currentYear, int currentMonth) {
        ((MonthPagerAdapter)viewPager.getAdapter()).setViews((Sequence) monthViews.get(currentYear));
        viewPager.getAdapter().notifyDataSetChanged();
        // Jumps without animation; this fires onPageSelected when the page changes.
        viewPager.setCurrentItem(currentMonth, false);
    }

    final void loadNewMonth(int currentMonth, int currentYear) {
        // Builds the year's pages, installs them and caches them under the year so later visits go
        // through showCachedMonth, then jumps to the month's page.
        Sequence monthViews = monthSource.buildMonthViews(null, currentYear, true, false);
        ((MonthPagerAdapter)viewPager.getAdapter()).setViews(monthViews);
        viewPager.getAdapter().notifyDataSetChanged();
        this.monthViews.put(currentYear, monthViews);
        viewPager.setCurrentItem(currentMonth, false);
        monthSource.setMonthRange(currentMonth, currentYear, 10);
    }

    private void init() {
        monthViews = new HashMap();
        initYearButton();
        initMonthLayout();
    }

    /**
     * The given layout is the one MonthDayClickListener removes monthSource's pager and header
     * from.
     */
    public DayListener createDayListener(LinearLayout profileWrapper) {
        return new MonthDayClickListener(this, profileWrapper);
    }

    public LinearLayout getMonthLayout() {
        return monthLayout;
    }

    public Button getYearButton() {
        return yearButton;
    }
}
