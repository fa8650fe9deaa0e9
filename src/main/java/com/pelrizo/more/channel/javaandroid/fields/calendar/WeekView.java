/*
 * Draws a swipeable week calendar: an outer layout with a month label, seven day labels and a row
 * of multi-day event bars, plus a ViewPager of week pages whose seven day columns hold tappable
 * hour slots and same-day event buttons. initViews builds the pages; WeekPageListener picks the
 * week for each selected page and calls showWeek, which fills the labels and binds that page's
 * columns, then layoutEvents, which places the events from calendar against weekDays. Week dates
 * come from getCalendar (now or the calendar's selected day) shifted by weekOffset. showWeek must
 * run before layoutEvents, since the column fields and weekDays it sets are what layoutEvents
 * uses.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

import java.text.DateFormatSymbols;
import java.util.Date;

public class WeekView extends View implements View.OnClickListener {

    /**
     * Seven day columns; getFloatingEventSize divides the width by this plus one.
     */
    private final int DAYS_IN_WEEK = 7;

    /**
     * At 60 dp per hour one dp equals one minute, which is why event offsets are plain minutes
     * since midnight.
     */
    private static final int HOUR_HEIGHT = 60; // In DPs

    /**
     * Seven formatted dates, Sunday first, of the week last passed to showWeek; while null, the
     * date tests fall back to getWeekDays.
     */
    String[] weekDays;

    ViewPager viewPager;
    /**
     * Root view from calendar_week_view holding the pager, day-name labels, month label and
     * multi-day row; getWeekLayout hands it out.
     */
    private LinearLayout weekLayout;

    /**
     * Event records (Dictionary2) taken from calendar at construction and replaced by setEvents.
     */
    protected Sequence events;

    /**
     * One inflated page view per pager position; starts at twelve and grows by one at either end
     * as WeekPageListener needs.
     */
    Sequence weekLayouts;
    /**
     * Same-day events collected by the current layoutEvents pass before they become buttons.
     */
    public Sequence dayEvents;
    /**
     * WeekEvents already turned into buttons in the current pass; createEventButton returns null
     * for any listed here.
     */
    public Sequence shownEvents = new ArrayList();

    /**
     * Day columns of the page last passed to showWeek, Sunday to Saturday, matching WeekEvent.day
     * 0 to 6.
     */
    private RelativeLayout sundayLayout;
    private RelativeLayout mondayLayout;
    private RelativeLayout tuesdayLayout;
    private RelativeLayout wednesdayLayout;
    private RelativeLayout thursdayLayout;
    private RelativeLayout fridayLayout;
    private RelativeLayout saturdayLayout;

    private DateFormatSymbols dateSymbols = new DateFormatSymbols();
    /**
     * Used only to look up short weekday names in showWeek.
     */
    private final java.util.Calendar javaCalendar;

    /**
     * Weeks away from the base week of getCalendar; getNextWeekDays adds one and getPrevWeekDays
     * subtracts one before computing dates.
     */
    public int weekOffset;

    /**
     * Once set by the Today button, getCalendar bases weeks on the current date instead of
     * calendar.selectedDay.
     */
    private boolean showingToday;
    /**
     * Saturday date of the shown week; onClick passes its month to calendar.resetToPage.
     */
    private String lastWeekDay;

    Button selectedButton = null;

    /**
     * Page view currently shown, set by WeekPageListener.
     */
    LinearLayout currentWeekLayout;
    /**
     * Row in the outer layout for events lasting more than one day; emptied and refilled by each
     * layoutEvents pass.
     */
    LinearLayout floatingEventsLayout;

    Calendar calendar;

    MonthPagerAdapter pagerAdapter;

    public OnClickListener eventClickListener = new CalendarLabelToastListener(this);

    public WeekView(Context context, Calendar calendar) {
        super(context);
        this.calendar = calendar;
        javaCalendar = java.util.Calendar.getInstance();
        events = calendar.events;
        initViews();
    }

    /**
     * Inflates the outer layout, wires the Today and day-view buttons to onClick, and puts twelve
     * fresh pages behind the pager with WeekPageListener attached. Starting at page 1 leaves one
     * page before it so a backward swipe works at once.
     */
    private void initViews()
    {
        weekLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(LayoutResourceIds.calendar_week_view, null);
        weekLayout.findViewById(IdRes.today_btn).setOnClickListener(this);
        weekLayout.findViewById(IdRes.day_view_btn).setOnClickListener(this);
        floatingEventsLayout = (LinearLayout) weekLayout.findViewById(IdRes.long_events);
        viewPager = (ViewPager) weekLayout.findViewById(IdRes.view_pager);
        Sequence weekLayouts = createWeekLayouts();
        pagerAdapter = new MonthPagerAdapter(weekLayouts);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new WeekPageListener(this));
        viewPager.setCurrentItem(1);
    }

    /**
     * Builds a new list of twelve page views and stores it in weekLayouts, emptying any existing
     * list first; callers hand the result to a new MonthPagerAdapter.
     */
    private Sequence createWeekLayouts()
    {
        if (weekLayouts !=null) {
            weekLayouts.clear();
        }

        weekLayouts = new ArrayList();

        for (int i=0; i < 12; ++i)
        {
            weekLayouts.add(createWeekLayout());
        }

        return weekLayouts;
    }

    /**
     * Inflates one empty week page, for the initial pages and when WeekPageListener extends the
     * list.
     */
    final  LinearLayout createWeekLayout()
    {
        LayoutInflater inflater =
                (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return (LinearLayout) inflater.inflate(LayoutResourceIds.week_view_item, null);
    }

    /**
     * Rebuilds what the shown week displays from events. Each record's start and end, preferring
     * the virtual keys when present, decide whether it overlaps weekDays. Records starting and
     * ending on the same date become WeekEvents in dayEvents and then buttons in that weekday's
     * column; longer ones become labels in floatingEventsLayout. Any exception ends the pass with
     * a log line, keeping what was already added and skipping the rest.
     */
    final void layoutEvents()
    {
        try {
            shownEvents.clear();
            dayEvents = new ArrayList();

            floatingEventsLayout.removeAllViews();

            Dictionary2 day_event;
            for (int i = 0; i < events.count(); ++i) {
                day_event = (Dictionary2) events.get(i);

                boolean virt_start = false;
                boolean virt_end = false;

                // String.valueOf turns a missing start into the text "null" rather than null,
                // whereas the end below is cast.
                String start_date = String.valueOf(day_event.get(calendar.startDateField));
                // A virtual start, when present, replaces the real one for the overlap test and
                // for the hour and minute.
                if (day_event.get(calendar.virtualStartDateKey) != null)
                {
                    virt_start = true;
                    start_date = (String)day_event.get(calendar.virtualStartDateKey);
                }

                String end_date = (String)day_event.get(calendar.endDateField);
                if (day_event.get(calendar.virtualEndDateKey) != null)
                {
                    virt_end = true;
                    end_date = (String)day_event.get(calendar.virtualEndDateKey);
                }

                // Hours and minutes are taken before the real dates are restored, so same-day
                // heights and offsets follow the virtual times when present.
                DateTime newDate = ValueUtils.toDateTime(start_date);
                DateTime endDate = ValueUtils.toDateTime(end_date);
                int start_h = newDate.hour();
                int start_m = newDate.minute();
                int end_h = endDate.hour();
                int end_m = endDate.minute();
                // Overlap with the shown week: start inside, end inside, or the whole week lying
                // strictly within the event.
                if (isInCurrentWeek(start_date) || isInCurrentWeek(end_date) || spansCurrentWeek(start_date, end_date)) {

                    // From here the real dates decide the weekday column and the number of days.
                    if (virt_start)
                    {
                        start_date = String.valueOf(day_event.get(calendar.startDateField));
                    }
                    if (virt_end) {
                        end_date = String.valueOf(day_event.get(calendar.endDateField));
                    }

                    java.util.Calendar c = java.util.Calendar.getInstance();
                    c.setTime(ValueUtils.toDateTime(start_date).getJavaDate());
                    // 0 = Sunday ... 6 = Saturday
                    int day = c.get(java.util.Calendar.DAY_OF_WEEK) - 1;
                    int height = 0;

                    // 0 means a same-day event: a Monday 9:00 to 10:30 event gets height
                    // getEventHeight(9, 0, 10, 30), offset 540, in column 1.
                    int daysBetween = CalendarUtil.daysBetweenStrings(start_date, end_date);
                    if (daysBetween == 0) {
                        height = calendar.getEventHeight(start_h, start_m, end_h, end_m);
                        // The offset uses the hour and the minutes. 14:30 is placed at 870 dp.
                        dayEvents.add(createEvent(day_event, day, calendar.getEventTitle(day_event), start_h * 60 + start_m, height));
                    } else {
                        // Multi-day events become one-line labels spanning several columns of the
                        // floating row.
                        int linePadding = UiHelper.dpToPxInt(2, getContext());
                        TextView label = new TextView(getContext());
                        label.setPadding(linePadding, linePadding, 0, linePadding);
                        label.setBackgroundColor(Color.TRANSPARENT);
                        label.setText(calendar.getEventTitle(day_event));
                        label.setTextColor(Color.WHITE);
                        label.setMaxLines(1);
                        label.setTag(day_event);
                        label.setEllipsize(TextUtils.TruncateAt.END);
                        int color = calendar.getEventColor(day_event);
                        label.setBackgroundDrawable(UiHelper.createStrokedDrawable(4, color, color, getContext()));
                        label.setOnClickListener(new CalendarTextClickListener(this, label));

                        // Column 0 of the row is skipped, so Sunday is column 1, and the span
                        // includes both ends: Sunday to Tuesday has daysBetween 2, drawn 3 columns
                        // wide starting one column in.
                        int startDay = day + 1;
                        daysBetween++;
                        int floatingEvSize = getFloatingEventSize();
                        int width = floatingEvSize * daysBetween;
                        // An event starting before the week is clipped to start at Sunday, its
                        // width counting days from weekDays[0] to the end, so one ending on
                        // Wednesday spans 3 + 1 = 4 columns.
                        if (!isInCurrentWeek(start_date)) {
                            startDay = 1;
                            daysBetween = CalendarUtil.daysBetweenStrings(ValueUtils.toDateTime(weekDays[0]).toString(), end_date) + 1;
                            width = floatingEvSize * daysBetween;
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.leftMargin = floatingEvSize * startDay;
                        floatingEventsLayout.addView(label, params);
                    }
                }
            }

            if (dayEvents.count() > 0) {
                for (int i=0; i < dayEvents.count(); ++i)
                {
                    WeekEvent evt = (WeekEvent) dayEvents.get(i);
                    // Each event's timestamp is the layout time, set just before its button is
                    // made.
                    evt.timestamp = System.currentTimeMillis();
                    Button eventButton = createEventButton(evt);

                    // null means this WeekEvent was already shown in this pass.
                    if (eventButton !=null) {
                        switch (evt.day) {

                            case 0:
                                // Skips the button if the column already holds a view tagged with
                                // the same event record, such as a button left from an earlier
                                // pass over the same page.
                                if (sundayLayout.findViewWithTag(eventButton.getTag()) == null) {
                                    sundayLayout.addView(eventButton);
                                }
                                break;
                            case 1:
                                if (mondayLayout.findViewWithTag(eventButton.getTag()) == null) {
                                    mondayLayout.addView(eventButton);
                                }
                                break;
                            case 2:
                                if (tuesdayLayout.findViewWithTag(eventButton.getTag()) == null) {
                                    tuesdayLayout.addView(eventButton);
                                }
                                break;
                            case 3:
                                if (wednesdayLayout.findViewWithTag(eventButton.getTag()) == null) {
                                    wednesdayLayout.addView(eventButton);
                                }
                                break;
                            case 4:
                                if (thursdayLayout.findViewWithTag(eventButton.getTag()) == null) {
                                    thursdayLayout.addView(eventButton);
                                }
                                break;
                            case 5:
                                if (fridayLayout.findViewWithTag(eventButton.getTag()) == null) {
                                    fridayLayout.addView(eventButton);
                                }
                                break;
                            case 6:
                                if (saturdayLayout.findViewWithTag(eventButton.getTag()) == null) {
                                    saturdayLayout.addView(eventButton);
                                }
                                break;

                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("WeekView",
                    "Error while creating events to weekView ");
        }
    }

    /**
     * Fills the month label and the seven day labels in the outer layout from days, records days
     * as weekDays and lastWeekDay, then binds the day columns of the given page. days must hold
     * seven dates, Sunday first, as the get...WeekDays methods return.
     */
    final void showWeek(String days[], View weekView) {
        TextView tv = (TextView) weekLayout.findViewById(IdRes.month_label);
        tv.setOnClickListener(this);

        TextView sunday = (TextView) weekLayout.findViewById(IdRes.textViewSun);
        TextView monday = (TextView) weekLayout.findViewById(IdRes.textViewMon);
        TextView tuesday = (TextView) weekLayout.findViewById(IdRes.textViewTue);
        TextView wednesday = (TextView) weekLayout.findViewById(IdRes.textViewWed);
        TextView thursday = (TextView) weekLayout.findViewById(IdRes.textViewThu);
        TextView friday = (TextView) weekLayout.findViewById(IdRes.textViewFri);
        TextView saturday = (TextView) weekLayout.findViewById(IdRes.textViewSat);

        // The month comes from Saturday, so a week spanning two months shows the later one.
        tv.setText(CalendarUtil.extractMonthName(days[6]));
        lastWeekDay =  days[6];

        this.weekDays = days;

        String shortWeekDayName[] = new String[7];

        // Names are read by DAY_OF_WEEK value (1 = Sunday ... 7 = Saturday), the index
        // getShortWeekdays uses, so shortWeekDayName[0] is Sunday's name in the default locale.
        for (int i=0; i < 7; ++i)
        {
            javaCalendar.set(java.util.Calendar.DAY_OF_WEEK, 1 + i);
            shortWeekDayName[i] = dateSymbols.getShortWeekdays()[javaCalendar.get(java.util.Calendar.DAY_OF_WEEK)];
        }

        sunday.setText(CalendarUtil.extractDayOfMonth(days[0]).concat("\n"+shortWeekDayName[0]));
        monday.setText(CalendarUtil.extractDayOfMonth(days[1]).concat("\n"+shortWeekDayName[1]));
        tuesday.setText(CalendarUtil.extractDayOfMonth(days[2]).concat("\n"+shortWeekDayName[2]));
        wednesday.setText(CalendarUtil.extractDayOfMonth(days[3]).concat("\n"+shortWeekDayName[3]));
        thursday.setText(CalendarUtil.extractDayOfMonth(days[4]).concat("\n"+shortWeekDayName[4]));
        friday.setText(CalendarUtil.extractDayOfMonth(days[5]).concat("\n"+shortWeekDayName[5]));
        saturday.setText(CalendarUtil.extractDayOfMonth(days[6]).concat("\n"+shortWeekDayName[6]));

        // Must come last, since layoutEvents places buttons into the columns bound here.
        setLayoutEvents(weekView);

    }

    /**
     * True only when the week's first and last dates both fall strictly after start and strictly
     * before end, so the event covers the whole week past both ends; partial overlaps are left to
     * isInCurrentWeek.
     */
    private boolean spansCurrentWeek(String start, String end)
    {
        String[] currentWeekDays ;

        if (weekDays != null) currentWeekDays = weekDays;
        else currentWeekDays = getWeekDays();

        DateTime initDate = ValueUtils.toDateTime(start);
        DateTime finalDate = ValueUtils.toDateTime(end);
        DateTime firstWeekDay = ValueUtils.toDateTime(currentWeekDays[0]);
        DateTime lastWeekDay = ValueUtils.toDateTime(currentWeekDays[6]);

        Date initDate_ = initDate.getJavaDate();
        Date finalDate_ = finalDate.getJavaDate();
        Date firstWeekDay_ = firstWeekDay.getJavaDate();
        Date lastWeekDay_ = lastWeekDay.getJavaDate();

        return firstWeekDay_.after(initDate_) && firstWeekDay_.before(finalDate_) && lastWeekDay_.after(initDate_) && lastWeekDay_.before(finalDate_);

    }

    /**
     * Fills a day column with one transparent "+" button per hour, tagged INVISIBLE;<formatted
     * hour>;<day> for CalendarSlotClickListener. Hour i sits at i × 60 dp plus 1.5 dp, e.g. hour 3
     * at 181.5 dp, each part converted to pixels separately.
     */
    private void addHourCells(RelativeLayout view, int day)
    {

        for (int i = 0; i < CalendarUtil.HOURS_PER_DAY; ++i) {

            Button btn = new Button(getContext());
            btn.setBackgroundColor(Color.TRANSPARENT);
            btn.setTextColor(Color.TRANSPARENT);
            btn.setText("+");
            btn.setTag("INVISIBLE;"+CalendarUtil.formatHour(i)+";"+day);
            btn.setOnClickListener(new CalendarSlotClickListener(this, btn));
            btn.setTextSize(14);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(HOUR_HEIGHT, getContext()));
            p.topMargin = UiHelper.dpToPxInt(HOUR_HEIGHT, getContext())*i+UiHelper.dpToPxInt(1.5f, getContext());
            view.addView(btn, p);

        }
    }

    /**
     * Base date for week computations: now when showingToday, else calendar.selectedDay keeping
     * the current time of day, else now when no day is selected.
     */
    @android.support.annotation.NonNull
    private java.util.Calendar getCalendar()
    {
        java.util.Calendar c;
        if (showingToday) {
            c = java.util.Calendar.getInstance();
        } else {
            CalendarDay date = calendar.selectedDay;
            if (date !=null) {
                c = java.util.Calendar.getInstance();
                c.set(date.getYear(), date.getMonth(), date.getDay());
            } else {
                c = java.util.Calendar.getInstance();
            }
        }
        return c;
    }

    /**
     * Column width in pixels for the floating row, split into DAYS_IN_WEEK + 1 columns. Phones
     * take 30% of the screen width in pixels over 8 and convert that number as dp: 1080 px gives
     * 40.5, rounded to 41 dp; above density 3 it loses 6 dp. Tablets use a fixed 72 dp in portrait
     * and 116 dp in landscape.
     */
    private int getFloatingEventSize()
    {

        double sizeInches = DeviceUtils.getScreenSizePx(getContext()).x * 0.3 / (DAYS_IN_WEEK + 1);
        int sizeDP = UiHelper.dpToPxInt(Math.round(sizeInches), getContext());
        float density = getContext().getResources().getDisplayMetrics().density;
        if (density > 3) sizeDP -= UiHelper.dpToPxInt(6, getContext());
        if (DeviceUtils.isTablet(getContext())) {
            if (DeviceUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT)
            {
                    sizeDP = UiHelper.dpToPxInt(72, getContext());
            }
            else
            {
                sizeDP = UiHelper.dpToPxInt(116, getContext());
            }

        }
        return sizeDP;
    }

    /**
     * True when the date falls strictly between the week's first and last dates, or on the same
     * calendar day as either, so any time on Sunday or Saturday counts whatever its hour.
     */
    private boolean isInCurrentWeek(String start)
    {
        String[] currentWeekDays;

        if (weekDays!=null) currentWeekDays  = weekDays;
        else
            currentWeekDays = getWeekDays();

        DateTime initDate = ValueUtils.toDateTime(start);
        DateTime firstWeekDay = ValueUtils.toDateTime(currentWeekDays[0]);
        DateTime lastWeekDay = ValueUtils.toDateTime(currentWeekDays[6]);

        Date initDate_ = initDate.getJavaDate();
        Date firstWeekDay_ = firstWeekDay.getJavaDate();
        Date lastWeekDay_ = lastWeekDay.getJavaDate();

        return (initDate_.after(firstWeekDay_) && initDate_.before(lastWeekDay_))
                || (initDate.day() == firstWeekDay.day() && initDate.month() == firstWeekDay.month() && initDate.year() == firstWeekDay.year())
                || (initDate.day() == lastWeekDay.day() && initDate.month() == lastWeekDay.month() && initDate.year() == lastWeekDay.year());

    }

    /**
     * Binds the seven day-column fields to this page's views and adds a fresh set of hour cells to
     * each, with day indexes 0 (Sunday) to 6 matching WeekEvent.day.
     */
    private void setLayoutEvents(View weekView) {

        sundayLayout = (RelativeLayout) weekView.findViewById(IdRes.relativeLayoutSunday);
        mondayLayout = (RelativeLayout) weekView.findViewById(IdRes.relativeLayoutMonDay);
        tuesdayLayout = (RelativeLayout) weekView.findViewById(IdRes.relativeLayoutTueDay);
        wednesdayLayout = (RelativeLayout) weekView.findViewById(IdRes.relativeLayoutWedDay);
        thursdayLayout = (RelativeLayout) weekView.findViewById(IdRes.relativeLayoutThuDay);
        fridayLayout = (RelativeLayout) weekView.findViewById(IdRes.relativeLayoutFriDay);
        saturdayLayout = (RelativeLayout) weekView.findViewById(IdRes.relativeLayoutSatDay);

        addHourCells(sundayLayout, 0);
        addHourCells(mondayLayout, 1);
        addHourCells(tuesdayLayout, 2);
        addHourCells(wednesdayLayout, 3);
        addHourCells(thursdayLayout, 4);
        addHourCells(fridayLayout, 5);
        addHourCells(saturdayLayout, 6);

    }

    /**
     * Builds the button for a same-day event, or returns null if that WeekEvent is already in
     * shownEvents. Height is used in pixels as given while topOffset is converted from dp; the tag
     * is the event record, which layoutEvents checks to avoid duplicates.
     */
    public Button createEventButton(WeekEvent weekEvent) {

        Button button = null;

        if (!shownEvents.contains(weekEvent)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, weekEvent.height);
            button = new Button(getContext());
            button.setLayoutParams(params);
            button.setBackgroundColor(Color.TRANSPARENT);
            int color = calendar.getEventColor(weekEvent.event);
            button.setBackgroundDrawable(UiHelper.createStrokedDrawable(4, color, color, getContext()));
            button.setText(weekEvent.label);
            button.setTextColor(Color.WHITE);
            button.setOnClickListener(eventClickListener);
            button.setTextSize(9);
            button.setEllipsize(TextUtils.TruncateAt.END);
            button.setAllCaps(false);
            button.setMaxLines(3);
            button.setTag(weekEvent.event);
            params.setMargins(0, UiHelper.dpToPxInt(weekEvent.topOffset, getContext()), 0, 0);
            shownEvents.add(weekEvent);
            // Replaces eventClickListener set above, since a view holds only one click listener.
            button.setOnClickListener(new CalendarButtonClickListener(this, button));

        }
        return button;

    }

    /**
     * timestamp stays null until layoutEvents sets it.
     */
    public WeekEvent createEvent(Dictionary2 event, int day, String label, int topOffset, int height) {
        WeekEvent ev = new WeekEvent();
        ev.day = day;
        ev.label = label;
        ev.topOffset = topOffset;
        ev.height = height;
        ev.event = event;

        return ev;
    }


    /**
     * Detaches the week UI from its parent and asks calendar to show the first day (Sunday) of the
     * shown week; weekDays must already be set by showWeek.
     */
    public void openDayView() {
        if (weekLayout!=null && weekLayout.getParent() != null) ((ViewGroup) weekLayout.getParent()).removeView(weekLayout);

        DateTime startOfWeek = ValueUtils.toDateTime(weekDays[0]);
        CalendarDay day = new CalendarDay(startOfWeek.getJavaDate().getTime());
        calendar.showDay(day);

    }

    /**
     * Advances weekOffset and returns that week's seven dates, Sunday first, relative to
     * getCalendar. firstDay steps back to Sunday: on a Wednesday DAY_OF_WEEK is 4, so firstDay is
     * -3; adding whole weeks first keeps the weekday.
     */
    public String[] getNextWeekDays() {
        weekOffset += 1;

        java.util.Calendar c = getCalendar();

        String days[] = new String[7];

        int firstDay = -c.get(java.util.Calendar.DAY_OF_WEEK) + 1;

        c.add(java.util.Calendar.WEEK_OF_YEAR, weekOffset);
        c.add(java.util.Calendar.DATE, firstDay);

        for (int i = 0; i < 7; ++i) {
            days[i] = CalendarUtil.DATE_FORMATTER.format(c.getTime());
            c.add(java.util.Calendar.DATE, 1);
        }

        return days;
    }

    /**
     * Same as getNextWeekDays but moves weekOffset back one week first.
     */
    public String[] getPrevWeekDays() {
        weekOffset -= 1;

        java.util.Calendar c = getCalendar();

        String days[] = new String[7];

        int firstDay = -c.get(java.util.Calendar.DAY_OF_WEEK) + 1;

        c.add(java.util.Calendar.WEEK_OF_YEAR, weekOffset);
        c.add(java.util.Calendar.DATE, firstDay);

        for (int i = 0; i < 7; ++i) {
            days[i] = CalendarUtil.DATE_FORMATTER.format(c.getTime());
            c.add(java.util.Calendar.DATE, 1);
        }

        return days;
    }

    /**
     * Dates of the base week only, Sunday first; weekOffset is not applied.
     */
    public String[] getWeekDays() {

        java.util.Calendar c = getCalendar();

        String days[] = new String[7];

        int firstDay = -c.get(java.util.Calendar.DAY_OF_WEEK) + 1;

        c.add(java.util.Calendar.DATE, firstDay);

        for (int i = 0; i < 7; ++i) {
            days[i] = CalendarUtil.DATE_FORMATTER.format(c.getTime());
            c.add(java.util.Calendar.DATE, 1);
        }

        return days;
    }


    public LinearLayout getWeekLayout() {
        return weekLayout;
    }


    /**
     * Month label: open the day view and return to the month page of the shown Saturday. Today:
     * base weeks on now, clear selectedPage and rebuild the pages and adapter so the next
     * selection draws the current week. Day view button: open the day view only.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == IdRes.month_label) {
            openDayView();
            calendar.resetToPage(ValueUtils.toDateTime(lastWeekDay).month());
        } else if (view.getId() == IdRes.today_btn) {
            showingToday = true;
            selectedPage = -1;
            Sequence weekLayouts = createWeekLayouts();
            pagerAdapter = new MonthPagerAdapter(weekLayouts);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(1);
        } else if (view.getId() == IdRes.day_view_btn)
        {
            openDayView();
        }
    }

    /**
     * -1 means no page has been drawn since creation or since Today; WeekPageListener then shows
     * the base week.
     */
    int selectedPage = -1;

    /**
     * Replaces the records and lays them out at once on the week shown now.
     */
    public void setEvents(Sequence events) {
        this.events = events;
        layoutEvents();
    }
}
