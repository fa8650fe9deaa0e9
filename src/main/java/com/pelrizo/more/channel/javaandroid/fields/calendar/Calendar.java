/*
 * Calendar list field: the rows loaded by AbstractListField become events, and their start and end
 * dates fill eventDays, which every DayPickerView reads to draw its dots. createContentView builds
 * the month picker and marks event days ten months either side of the current month. Tapping a day
 * hides the picker and shows a three-page pager of hour lists. From its header the user reaches
 * the week view, a month or today, and an hour row leads through a "+" button to submit. mode,
 * selectedDay and dayViewShown record the view on screen, and onRowsLoaded uses them to redraw it
 * after a reload.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.StyleableRes;
import com.pelrizo.more.channel.javaandroid.fields.AbstractListField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

import java.util.HashMap;

/**
 * Calendar field: the loaded rows are events with a start and an end date. It shows a month
 * picker with event dots, a year view of small months, a day view with one row per hour and a
 * week view. Tapping an hour offers a one-hour event there; submit opens the create action or the
 * editor for it.
 */
public class Calendar extends AbstractListField implements DayListener {

    public enum CalendarMode { MONTH_VIEW, YEAR_VIEW, WEEK_VIEW, DAY_VIEW }

    /**
     * showDay sets DAY_VIEW and resetToPage sets MONTH_VIEW. onRowsLoaded reads it to decide
     * whether fresh events go to the week view.
     */
    CalendarMode mode = CalendarMode.MONTH_VIEW;
    /** First day of the month the picker shows; shared with the month picker. */
    java.util.Calendar calendar;
    /**
     * The day shown in the day view; resetToPage clears it, and onRowsLoaded redraws it after a
     * reload.
     */
    CalendarDay selectedDay;
    /**
     * Holds the last event passed to onEventClick; submit creates this event.
     */
    Dictionary2 selectedEvent;
    /**
     * The loaded rows, each a Dictionary2 read through the configured attribute names. It is empty
     * until the first load.
     */
    Sequence events = new ArrayList();
    /** yyyy-MM-dd of the days inside the month range that have an event; the month views read it. */
    final Sequence eventDays = new ArrayList();
    /** Year pages of the year view, in year order. */
    Sequence monthGrids = new ArrayList();
    LinearLayout contentLayout;
    RelativeLayout headerLayout;
    YearCalendarView monthPicker;
    CalendarPager monthPager;
    ViewPager dayPager;
    View dayHeader;
    ListView eventList;
    View timeline;
    Button newEventButton;
    WeekView weekView;
    boolean dayViewShown;
    /**
     * Cleared after the first automatic scroll to an event, so later day pages open at the top.
     */
    boolean firstLoad = true;
    String startDateField;
    String endDateField;
    String virtualStartDateKey;
    String virtualEndDateKey;
    private String titleField;
    private String colorField;
    /**
     * Date strings set by setMonthRange; rangeStart is inclusive and rangeEnd is exclusive. Both
     * are null until the first call, and then updateEventDays marks nothing.
     */
    private String rangeStart;
    private String rangeEnd;

    @Override
    public String getLabel() {
        return resolveKey("calendar");
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        initialize();
    }

    /**
     * Reads the event attribute names. Runs after onBeforeCreate made hiddenHeaderItems, before the
     * header is built, so subclasses can hide header items here.
     */
    public void initialize() {
        // Each attribute name has a default, so when no titleField property is set, the title is
        // read from an event's "name" entry.
        startDateField = getStringPropertyOr("startDate", "startDate");
        endDateField = getStringPropertyOr("endDate", "endDate");
        virtualStartDateKey = getStringPropertyOr("virtualStartDate", "virtualStartDate");
        virtualEndDateKey = getStringPropertyOr("virtualEndDate", "virtualEndDate");
        titleField = getStringPropertyOr("titleField", "name");
        // This one has no default; when it is unset, getEventColor always uses the fixed fallback
        // color.
        colorField = getProperty("colorField");
        calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
    }

    @Override
    protected View createContentView() {
        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        int year = calendar.get(java.util.Calendar.YEAR);
        int month = calendar.get(java.util.Calendar.MONTH);
        monthPicker = new YearCalendarView(getContext(), calendar, this);
        // With wrap there are 14 pages: December of the year before at page 0 and January of the
        // year after at page 13.
        Sequence pages = buildMonthViews(null, year, true, false);
        monthPicker.monthViews.put(year, pages);
        monthPicker.viewPager.setAdapter(new MonthPagerAdapter(pages));
        // Month m (zero-based) sits at page m + 1, so March (2) opens page 3; false skips the
        // animation.
        monthPicker.viewPager.setCurrentItem(month + 1, false);
        monthPicker.getYearButton().setOnClickListener(new CalendarYearViewClickListener(this));
        contentLayout.addView(monthPicker.getMonthLayout(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // If no rows are loaded yet, eventDays stays empty until onRowsLoaded calls
        // updateEventDays again.
        setMonthRange(month, year, 10);
        return contentLayout;
    }

    @Override
    protected void updateViewsVisibility(boolean canLoadRows) {
        // The calendar stays visible without events.
        super.updateViewsVisibility(true);
    }

    @Override
    protected void onRowsLoaded(Sequence rows) {
        super.onRowsLoaded(rows);
        // The new rows replace events as a whole, so day pages and the week view built afterwards
        // show only this set.
        events = rows;
        updateEventDays();
        if (mode == CalendarMode.WEEK_VIEW && weekView != null) weekView.setEvents(events);
        else if (dayViewShown && selectedDay != null) showDay(selectedDay);
    }

    /**
     * One page per month of the year, each a DayPickerView. With wrap the pages are framed by
     * December of the year before and January of the year after (14 pages). Day taps go to
     * listener, or to this calendar's day view when it is null.
     */
    Sequence buildMonthViews(DayListener listener, int year, boolean wrap, boolean weekLetters) {
        Sequence views = new ArrayList();
        // With wrap, i runs from -1 to 12. (i + 12) % 12 maps -1 to 11 (December) and 12 to 0
        // (January), and the year steps back or forward by one at those two ends.
        for (int i = wrap ? -1 : 0; i < (wrap ? 13 : 12); i++) {
            // Every page shares the same eventDays sequence, so a change there shows up once the
            // page is invalidated.
            DayPickerView view = new DayPickerView(getContext(), getContext().obtainStyledAttributes(StyleableRes.DayPickerView), eventDays, weekLetters);
            HashMap params = new HashMap();
            params.put(DayPickerView.MONTH_KEY, (i + 12) % 12);
            params.put(DayPickerView.YEAR_KEY, i < 0 ? year - 1 : i > 11 ? year + 1 : year);
            view.setMonthParams(params);
            view.setOnDayClickListener(listener != null ? listener : this);
            views.add(view);
        }
        return views;
    }

    /**
     * Adds the year page of the year view: the twelve months in a grid; tapping one opens it in
     * the month picker.
     */
    void addYearGrid(int year, LinearLayout layout) {
        GridView grid = new GridView(getContext());
        grid.setNumColumns(3);
        // Year grids pass the picker's day listener and use week letters, without the wrap pages.
        grid.setAdapter(new ViewListAdapter(getContext(), buildMonthViews(monthPicker.createDayListener(layout), year, false, true)));
        // selectYearPage reads this year tag to fill the header text.
        grid.setTag(year);
        monthGrids.add(grid);
    }

    /**
     * Shows the year of the given year page in the header text.
     */
    void selectYearPage(int position, TextView yearText) {
        // A missing text view or an out-of-range position leaves the header text unchanged.
        if (yearText != null && position >= 0 && position < monthGrids.count())
            yearText.setText(String.valueOf(((View) monthGrids.get(position)).getTag()));
    }

    /**
     * Moves to the month (zero-based) and marks the event days from months months before it to
     * months months after it.
     */
    void setMonthRange(int month, int year, int months) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        // clear followed by set gives midnight on the 1st, which calendar then copies.
        c.set(year, month, 1);
        calendar.setTime(c.getTime());
        // For June (month 5) and 10 months, the range runs from the 1st of August of the year
        // before up to, but not including, the 1st of May of the year after, 21 months in all.
        c.add(java.util.Calendar.MONTH, -months);
        rangeStart = CalendarUtil.formatDate(c.getTime());
        c.add(java.util.Calendar.MONTH, 2 * months + 1);
        rangeEnd = CalendarUtil.formatDate(c.getTime());
        updateEventDays();
    }

    private void updateEventDays() {
        eventDays.clear();
        // With no range yet, the list is only cleared and no dots are kept.
        if (rangeStart == null) return;
        for (int i = 0; i < events.count(); i++) {
            Dictionary2 event = (Dictionary2) events.get(i);
            String day = CalendarUtil.normalizeDate(String.valueOf(event.get(startDateField)));
            String last = CalendarUtil.normalizeDate(String.valueOf(event.get(endDateField)));
            // Events whose start does not normalize are skipped; a missing end, or one before the
            // start, makes a one-day event.
            if (day == null) continue;
            if (last == null || last.compareTo(day) < 0) last = day;
            // every day the event covers inside the range gets a dot; strings compare as dates
            for (DateTime d = ValueUtils.toDateTime(day); day.compareTo(last) <= 0 && day.compareTo(rangeEnd) < 0; d = d.addDays(1), day = CalendarUtil.formatDate(d.getJavaDate())) {
                // The contains check keeps a day shared by overlapping events from being listed
                // twice.
                if (day.compareTo(rangeStart) >= 0 && !eventDays.contains(day)) eventDays.add(day);
            }
        }
        // Redraws the month pages so they pick up the new eventDays; this is skipped until
        // createContentView has set the adapter.
        if (monthPicker != null && monthPicker.viewPager.getAdapter() != null) {
            Sequence pages = ((MonthPagerAdapter) monthPicker.viewPager.getAdapter()).getViews();
            for (int i = 0; i < pages.count(); i++) ((View) pages.get(i)).invalidate();
        }
    }

    void setContentVisibility(int visibility) {
        monthPicker.getMonthLayout().setVisibility(visibility);
    }

    @Override
    public void onDateSelected(CalendarDay day) {
        showDay(day);
    }

    private void clearDetailViews() {
        // Removes whichever detail views exist, so switching views never stacks two of them; the
        // month picker is only hidden or shown.
        if (dayHeader != null) contentLayout.removeView(dayHeader);
        if (dayPager != null) contentLayout.removeView(dayPager);
        if (weekView != null) contentLayout.removeView(weekView.getWeekLayout());
        if (headerLayout != null) contentLayout.removeView(headerLayout);
        if (monthPager != null) contentLayout.removeView(monthPager);
    }

    /**
     * Day view: a header (month, date, week and today buttons) over a pager of the day before,
     * the day and the day after, each a list of 24 hour rows.
     */
    void showDay(CalendarDay day) {
        clearDetailViews();
        mode = CalendarMode.DAY_VIEW;
        selectedDay = day;
        dayViewShown = true;
        // Hides the month picker while the day view is shown.
        setContentVisibility(View.GONE);

        LinearLayout header = new LinearLayout(getContext());
        header.setGravity(Gravity.CENTER_VERTICAL);
        int padding = UiHelper.dpToPxInt(10, getContext());
        header.setPadding(padding, padding, padding, padding);
        TextView month = new TextView(getContext());
        month.setText(CalendarUtil.extractMonthName(CalendarUtil.formatDate(day.getDate())));
        month.setTag(day.getMonth());
        month.setOnClickListener(new CalendarNextMonthClickListener(this));
        header.addView(month);
        TextView title = new TextView(getContext());
        title.setText(CalendarUtil.formatDate(day.getDate()));
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setGravity(Gravity.CENTER);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView week = new TextView(getContext());
        week.setText(resolveKey("Week"));
        week.setPadding(padding, 0, padding, 0);
        week.setOnClickListener(new CalendarWeekViewClickListener(this));
        header.addView(week);
        ImageView today = createTodayButton();
        today.setOnClickListener(new CalendarTodayClickListener(this));
        header.addView(today);
        dayHeader = header;
        contentLayout.addView(dayHeader);

        Sequence pages = new ArrayList();
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(day.getDate());
        // The calendar steps -1 and then +2 around the chosen day, so the neighbour pages roll
        // correctly over month and year ends.
        c.add(java.util.Calendar.DAY_OF_MONTH, -1);
        pages.add(createDayPage(new CalendarDay(c.getTimeInMillis()), false));
        // Only the middle page is built as shown, so eventList points at the chosen day's list.
        pages.add(createDayPage(day, true));
        c.add(java.util.Calendar.DAY_OF_MONTH, 2);
        pages.add(createDayPage(new CalendarDay(c.getTimeInMillis()), false));
        dayPager = new ViewPager(getContext());
        dayPager.setAdapter(new MonthPagerAdapter(pages));
        // Page 1 is the chosen day; the page listener takes care of swipes to its neighbours.
        dayPager.setCurrentItem(1, false);
        dayPager.addOnPageChangeListener(new CalendarMonthPageListener(this));
        contentLayout.addView(dayPager, LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(400, getContext()));
    }

    /**
     * The list of hour rows of one day; the shown day's list becomes eventList and, on the first
     * load, scrolls towards its first event.
     */
    private View createDayPage(CalendarDay day, boolean shown) {
        String date = CalendarUtil.formatDate(day.getDate());
        Sequence rows = new ArrayList();
        int firstHour = -1;
        // Builds one row per hour, and each row checks every event, so the work grows with hours
        // times events.
        for (int hour = 0; hour < CalendarUtil.HOURS_PER_DAY; hour++) {
            RelativeLayout row = new RelativeLayout(getContext());
            row.setMinimumHeight(UiHelper.dpToPxInt(48, getContext()));
            TextView label = new TextView(getContext());
            label.setText(CalendarUtil.formatHour(hour));
            row.addView(label);
            LinearLayout slot = new LinearLayout(getContext());
            slot.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.leftMargin = UiHelper.dpToPxInt(56, getContext());
            row.addView(slot, p);
            for (int i = 0; i < events.count(); i++) {
                Dictionary2 event = (Dictionary2) events.get(i);
                String start = String.valueOf(event.get(startDateField));
                String startDay = CalendarUtil.normalizeDate(start);
                String endDay = CalendarUtil.normalizeDate(String.valueOf(event.get(endDateField)));
                // Keeps events whose start-to-end span covers this date; the comparison is done on
                // the normalized date strings.
                if (startDay == null || date.compareTo(startDay) < 0 || date.compareTo(endDay != null ? endDay : startDay) > 0) continue;
                // events that began on an earlier day sit in the first row
                int eventHour = date.equals(startDay) ? ValueUtils.toDateTime(start).hour() : 0;
                // An event starting at 09:30 appears in row 9 on its first day and in row 0 on
                // each later day.
                if (eventHour != hour) continue;
                if (firstHour < 0) firstHour = hour;
                LinearLayout tag = new LinearLayout(getContext());
                TextView text = new TextView(getContext());
                text.setText(getEventTitle(event));
                text.setTextColor(Color.WHITE);
                tag.addView(text);
                int color = getEventColor(event);
                // Fill and stroke both use the event's color.
                tag.setBackgroundDrawable(UiHelper.createStrokedDrawable(4, color, color, getContext()));
                tag.setTag(event);
                tag.setOnClickListener(new CalendarTagClickListener(this, tag));
                slot.addView(tag);
            }
            row.setOnClickListener(new CalendarPopupClickListener(this, row, hour));
            rows.add(row);
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ViewListAdapter(getContext(), rows));
        if (shown) {
            eventList = list;
            timeline = list;
            // Only the shown page scrolls, and only on the first load that has an event; post
            // queues the scroll until the list is attached.
            if (firstLoad && firstHour >= 0) {
                firstLoad = false;
                list.post(new CalendarScrollRunnable(this, String.valueOf(firstHour)));
            }
        }
        return list;
    }

    /**
     * Puts the new-event button into the tapped hour row; its tag holds the hour.
     */
    void showNewEventButton(RelativeLayout layout, int index) {
        newEventButton = new Button(getContext());
        newEventButton.setText("+");
        newEventButton.setTag(CalendarUtil.formatHour(index));
        newEventButton.setOnClickListener(new CalendarTimeSelectClickListener(this, layout));
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pins the button to the right edge of the hour row.
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(newEventButton, p);
    }

    void showWeekView() {
        clearDetailViews();
        // mode is left as it was; dayViewShown false stops onRowsLoaded from redrawing a day.
        dayViewShown = false;
        setContentVisibility(View.GONE);
        weekView = new WeekView(getContext(), this);
        contentLayout.addView(weekView.getWeekLayout(), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Back to the month picker, at the given page (1 to 12 are the months of the shown year).
     */
    void resetToPage(int page) {
        clearDetailViews();
        mode = CalendarMode.MONTH_VIEW;
        dayViewShown = false;
        // With no selected day, later reloads do not reopen the day view.
        selectedDay = null;
        setContentVisibility(View.VISIBLE);
        monthPicker.viewPager.setCurrentItem(page, false);
    }

    ImageView createTodayButton() {
        ImageView today = new ImageView(getContext());
        today.setImageResource(DrawableIds.ic_today);
        return today;
    }

    void onEventClick(Dictionary2 event) {
        selectedEvent = event;
        // Hands the event to the list field's row selection, so tapping an event acts like
        // selecting its row.
        handleRowSelect(event);
    }

    /**
     * Creates the event in selectedEvent: through the create action when there is one, otherwise
     * in the editor, whose result comes back to onCallbackResult.
     */
    void submit() {
        // A configured create action comes first, and the event is selected beforehand so the
        // action sees it. Otherwise the editor opens only when hasPermission(2) allows it; failing
        // both, submit does nothing.
        if (!StringUtils.isNullOrEmpty(getCreateAction())) {
            selectItem(selectedEvent);
            fireCreateAction();
        } else if (hasPermission(2)) {
            openEditorDialog(selectedEvent, true, new CalendarDateCallback(this));
        }
    }

    void onCallbackResult(Dictionary2 result) {
        // The event returned by the editor is added as a new row.
        addRow(result);
    }

    /**
     * Height in pixels of an event in the week view: one dp per minute, at least 15 minutes.
     */
    int getEventHeight(int startHour, int startMinute, int endHour, int endMinute) {
        // 9:00 to 10:30 gives 90 minutes, so 90 dp. 9:00 to 9:05, or an end before the start, is
        // raised to 15 dp.
        int minutes = (endHour * 60 + endMinute) - (startHour * 60 + startMinute);
        return UiHelper.dpToPxInt(Math.max(15, minutes), getContext());
    }

    String getEventTitle(Dictionary2 event) {
        Object title = event.get(titleField);
        // A missing title shows as empty text instead of "null".
        return title == null ? "" : String.valueOf(title);
    }

    int getEventColor(Dictionary2 event) {
        Object color = colorField == null ? null : event.get(colorField);
        // Uses the fixed default color when there is no colorField or the event's value is null or
        // empty; otherwise ColorUtils parses the value's text.
        return color == null || StringUtils.isNullOrEmpty(String.valueOf(color)) ? Color.parseColor("#4174FF") : ColorUtils.parseColor(String.valueOf(color));
    }
}
