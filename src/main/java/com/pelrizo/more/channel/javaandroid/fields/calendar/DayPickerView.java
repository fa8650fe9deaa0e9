/*
 * Draws one month: a month-name header, a row of weekday names and a grid of day numbers laid out
 * from weekStart, with today circled in the accent color and a dot under each day whose yyyy-MM-dd
 * string is in dayLookup. The constructor reads colors and sizes from the TypedArray.
 * setMonthParams must run before drawing to fix the month, its first-day column, its day count and
 * today's selection. onSizeChanged supplies the width that both drawing and getDayAtPosition use.
 * A finger lift is mapped back to a CalendarDay and passed to the DayListener.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DimenRes;
import com.pelrizo.more.channel.javaandroid.StyleableRes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.security.InvalidParameterException;
import java.text.DateFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

public class DayPickerView extends View {

    protected static int DEFAULT_HEIGHT = 32;
    /**
     * These text sizes and the header height are static, so all instances share them and each
     * constructor overwrites the values set by the previous one.
     */
    protected static int textSizeDayName;
    protected static int headerMonthHeight;
    private static final String TYPEFACE_NAME = "sans-serif";
    protected static int textSizeDay;
    protected static int textSizeMonth;
    protected static int selectedDayRadius;

    public static final String HEIGHT_KEY = "height";
    public static final String WEEK_START_KEY = "week_start";
    public static final String MONTH_KEY = "month";
    public static final String YEAR_KEY = "year";
    public static final String SELECTED_LAST_DAY_KEY = "selected_last_day";
    public static final String SELECTED_LAST_MONTH_KEY = "selected_last_month";
    public static final String SELECTED_LAST_YEAR_KEY = "selected_last_year";

    protected static int textBaselineOffset = 1;
    protected static int MIN_HEIGHT = 10;

    protected Paint dayNamePaint;
    protected Paint dayPaint;
    protected Paint monthPaint;
    protected Paint highlightPaint;

    protected int mWidth;
    private Sequence dayLookup;
    private boolean weekLetters;
    protected int edgePadding = 0;
    protected boolean hasSelected = false;
    protected int lastSelectedDay = -1;
    protected int lastSelectedMonth = -1;
    protected int lastSelectedYear = -1;

    public int maxDay;
    public int minDay;
    protected int selectedDay = -1;
    /**
     * Uses java.util.Calendar weekday numbering, where 1 is Sunday.
     */
    protected int weekStart = 1;
    protected int daysInWeek = 7;
    protected int daysInCurrentMonth = daysInWeek;
    /**
     * DAY_OF_WEEK of the month's first day, from 1 to 7; set by setMonthParams.
     */
    private int firstDayOffset = 0;
    protected int currentMonth;
    protected int currentYear;
    protected int rowHeight = DEFAULT_HEIGHT;
    private DateFormatSymbols dateSymbols = new DateFormatSymbols();
    private DayListener onDayClickListener;
    private final java.util.Calendar weekdayCalendar;
    private final java.util.Calendar monthCalendar;
    protected int accentColor;
    protected int monthNameColor;
    protected int dayNameColor;
    protected int normalDayColor;
    protected int selectedDayBackgroundColor;
    protected Boolean drawRoundRect;
    private final StringBuilder monthBuilder;
    final Time todayTime;

    public DayPickerView(Context context, TypedArray ta, Sequence dayLookup, boolean weekLetters) {
        super(context);
        this.dayLookup = dayLookup;
        this.weekLetters = weekLetters;

        Resources res = context.getResources();

        // initialize calendars for time calculations
        weekdayCalendar = java.util.Calendar.getInstance();
        // weekdayCalendar only turns weekday numbers into names; monthCalendar holds the displayed
        // month for the first-day lookup and the header text.
        monthCalendar = java.util.Calendar.getInstance();
        todayTime = new Time(Time.getCurrentTimezone());
        // Captured once, so the day marked as today stays the construction day even if the view
        // lives past midnight.
        todayTime.setToNow();

        // process format data
        accentColor = res.getColor(ColorIds.splash_screen_background_start);
        monthNameColor = ta.getColor(StyleableRes.DayPickerView_colorMonthName, 0xFF000000);
        dayNameColor = ta.getColor(StyleableRes.DayPickerView_colorDayName, 0xFF000000);
        normalDayColor = ta.getColor(StyleableRes.DayPickerView_colorNormalDay, 0xFF000000);
        selectedDayBackgroundColor = ta.getColor(StyleableRes.DayPickerView_colorSelectedDayBackground, 0xFFCCCCCC);
        drawRoundRect = ta.getBoolean(StyleableRes.DayPickerView_drawRoundRect, false);

        monthBuilder = new StringBuilder(50);
        textSizeDay = ta.getDimensionPixelSize(StyleableRes.DayPickerView_textSizeDay, res
                .getDimensionPixelSize(DimenRes.text_size_day));
        textSizeMonth = ta.getDimensionPixelSize(StyleableRes.DayPickerView_textSizeMonth, res
                .getDimensionPixelSize(DimenRes.text_size_month));
        textSizeDayName = ta.getDimensionPixelSize(StyleableRes.DayPickerView_textSizeDayName, res
                .getDimensionPixelSize(DimenRes.text_size_day_name));
        headerMonthHeight = ta.getDimensionPixelOffset(StyleableRes.DayPickerView_headerMonthHeight,
			res.getDimensionPixelOffset(DimenRes.header_month_height));
        selectedDayRadius = ta.getDimensionPixelSize(StyleableRes.DayPickerView_selectedDayRadius, res
                .getDimensionPixelOffset(DimenRes.selected_day_radius));
        // Six rows of days share the height left under the header: a 300 px height with a 60 px
        // header gives 40 px rows.
        rowHeight = ((ta.getDimensionPixelSize(StyleableRes.DayPickerView_calendarHeight,
			res.getDimensionPixelOffset(DimenRes.calendar_height))) - headerMonthHeight) / 6;

        initPaints();
    }

    /**
     * Gives the column of the month's first day, counted from weekStart. With weekStart 1 and a
     * Wednesday first (4), the result is 3. With weekStart 2 and a Sunday first (1), 1 is below 2,
     * so 7 is added and the result is 6, the last column.
     */
    private int getWeekdayOffset() {
        int offsetDays = firstDayOffset;
        if (firstDayOffset < weekStart) {
            offsetDays += daysInWeek;
        }
        return offsetDays - weekStart;
    }

    /**
     * Handles callbacks to the {@link DayListener} if
     * one is set.
     *
     * @param day The CalendarDay that was clicked.
     */
    private void notifyDayClick(CalendarDay day) {
        if (onDayClickListener != null) {
            onDayClickListener.onDateSelected(day);
        }
    }

    private boolean isTodayDay(int day, Time today) {
        return this.currentYear == today.year
                && this.currentMonth == today.month
                && day == today.monthDay;
    }

    private void drawWeekdays(Canvas canvas) {
        int y = headerMonthHeight - textSizeDayName / 2;
        // This is half the width of one column, and column i is centred at an odd multiple of it:
        // with 700 px and no padding, the centres fall at 50, 150 and so on up to 650.
        int dayWidthHalf = (mWidth - edgePadding * 2) / (daysInWeek * 2);

        for (int i = 0; i < daysInWeek; i++) {
            // With weekStart 1 the last column gives 0; the lenient calendar rolls that to
            // Saturday, so reading DAY_OF_WEEK back yields 7, a valid index into getShortWeekdays,
            // whose slot 0 holds no day name.
            final int dayOfWeek = (weekStart + i) % daysInWeek;
            int x = dayWidthHalf * (1 + i * 2) + edgePadding;
            weekdayCalendar.set(java.util.Calendar.DAY_OF_WEEK, dayOfWeek);
            String dayString = dateSymbols.getShortWeekdays()[weekdayCalendar.get(java.util.Calendar.DAY_OF_WEEK)];
            if (weekLetters)
                dayString = String.valueOf(dayString.charAt(0));
            canvas.drawText(dayString, x, y, dayNamePaint);
        }
    }

    private void drawMonthName(Canvas canvas) {
        int x = (mWidth + 2 * edgePadding) / 2;
        int y = (headerMonthHeight - textSizeDayName) / 2 + (textSizeMonth / 3);
        // Only the first space-separated word of the lowercased month text is drawn.
        canvas.drawText(getMonthString().toLowerCase().split(" ")[0], x, y, monthPaint);
    }

    private String getMonthAndYearString() {
        monthBuilder.setLength(0);
        long millis = monthCalendar.getTimeInMillis();
        return DateUtils.formatDateRange(getContext(), millis, millis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }

    private String getMonthString() {
        monthBuilder.setLength(0);
        long millis = monthCalendar.getTimeInMillis();
        return DateUtils.formatDateRange(getContext(), millis, millis, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_NO_MONTH_DAY);
    }

    /**
     * dayLookup must hold dates formatted by CalendarUtil.formatDate, since membership is tested
     * on that exact string.
     */
    private boolean hasEvent(int day) {
        String full = CalendarUtil.formatDate(
                new CalendarDay(currentYear, currentMonth, day).getDate());
        return dayLookup.contains(full);
    }

    /**
     * Returns the day of the shown month at the given position, or null if there is none.
     */
    public CalendarDay getDayAtPosition(float x, float y) {
        if (x < edgePadding || x > mWidth - edgePadding) {
            return null;
        }

        // The row comes from y below the header; the column comes from x scaled to seven columns,
        // and both are then shifted by the first-day offset into a day number. With width 700, no
        // padding, offset 3 and a tap at x 420 in row 1: 420 * 7 / 700 = 4.2 truncates to 4, and 4
        // - 3 + 1 + 7 gives day 9.
        int row = (int) (y - headerMonthHeight) / rowHeight;
        int col = (int) (((x - edgePadding) * daysInWeek) / (mWidth - edgePadding - edgePadding))
                - getWeekdayOffset() + 1 + (row * daysInWeek);

        // Cells before day 1 or after the month's last day return null.
        if (currentMonth <= 11 && currentMonth >= 0 && CalendarUtil.daysInMonth(currentMonth,
                currentYear) >= col && col >= 1) {
            return new CalendarDay(currentYear, currentMonth, col);
        }

        return null;
    }

    protected void initPaints() {
        monthPaint = new Paint();
        monthPaint.setFakeBoldText(true);
        monthPaint.setAntiAlias(true);
        monthPaint.setTextSize(textSizeMonth);
        monthPaint.setTypeface(Typeface.create(TYPEFACE_NAME, Typeface.BOLD));
        monthPaint.setColor(monthNameColor);
        monthPaint.setTextAlign(Paint.Align.CENTER);
        monthPaint.setStyle(Paint.Style.FILL);

        highlightPaint = new Paint();
        highlightPaint.setFakeBoldText(true);
        highlightPaint.setAntiAlias(true);
        highlightPaint.setColor(accentColor);
        highlightPaint.setTextAlign(Paint.Align.CENTER);
        highlightPaint.setStyle(Paint.Style.FILL);

        dayNamePaint = new Paint();
        dayNamePaint.setAntiAlias(true);
        dayNamePaint.setTextSize(textSizeDayName);
        dayNamePaint.setColor(dayNameColor);
        dayNamePaint.setTypeface(Typeface.create(TYPEFACE_NAME, Typeface.NORMAL));
        dayNamePaint.setStyle(Paint.Style.FILL);
        dayNamePaint.setTextAlign(Paint.Align.CENTER);
        dayNamePaint.setFakeBoldText(true);

        dayPaint = new Paint();
        dayPaint.setAntiAlias(true);
        dayPaint.setTextSize(textSizeDay);
        dayPaint.setStyle(Paint.Style.FILL);
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setFakeBoldText(false);
    }

    public void refresh() {
        // Force the new height
        requestLayout();
    }

    protected void drawDays(Canvas canvas) {
        // Places the baseline so the first row of numbers is vertically centred, less
        // textBaselineOffset.
        int y = headerMonthHeight + (rowHeight + textSizeDay) / 2 - textBaselineOffset;
        final int paddingDay = (mWidth - 2 * edgePadding) / (2 * daysInWeek);
        int dayOffset = getWeekdayOffset();
        int day = 1;
        while (day <= daysInCurrentMonth) {
            int x = paddingDay * (1 + dayOffset * 2) + edgePadding;
            // Decide on whether to draw or not this is a selected day
            if (hasSelected
                    && selectedDay == day) {
                // The circle is drawn with dayPaint, so the color switches to white for the number
                // and has to be set again for every other day.
                dayPaint.setColor(accentColor);
                canvas.drawCircle(x, y - (textSizeDay / 3), selectedDayRadius, dayPaint);
                dayPaint.setColor(Color.WHITE);
            } else {
                dayPaint.setColor(normalDayColor);
            }
            dayPaint.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            canvas.drawText(String.format(Locale.getDefault(),"%d",day), x, y, dayPaint);

            // Event dots sit 12 dp below the baseline with a 3 dp radius, and are left out in
            // single-letter mode.
            if (hasEvent(day) && !weekLetters) {
                canvas.drawCircle(x, y + UiHelper.dpToPxInt(12F, getContext()),
                        UiHelper.dpToPxInt(3F, getContext()), highlightPaint);
            }
            dayOffset++;
            // After the seventh column, the next day moves to the first column of the next row.
            if (dayOffset == daysInWeek) {
                dayOffset = 0;
                y += rowHeight;
            }
            day++;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        drawMonthName(canvas);
        drawWeekdays(canvas);
        drawDays(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses seven rows in normal mode and six in single-letter mode, plus the header; the width
        // is taken from the spec whatever its mode.
        int height = rowHeight * (weekLetters ? 6 : 7) + headerMonthHeight;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Drawing and hit testing use this width, which stays 0 until the first size change.
        mWidth = w;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                final float x = event.getX();
                final float y = event.getY();
                CalendarDay day = getDayAtPosition(x, y);
                if (day != null)
                    notifyDayClick(day);
                break;
        }
        // Returning true for every event, ACTION_DOWN included, keeps the rest of the gesture
        // coming, so ACTION_UP reaches this method.
        return true;
    }

    public void setMonthParams(HashMap params) {
        // Throws only when both keys are absent; if just one is missing, unboxing its null value
        // below throws NullPointerException.
        if (!params.containsKey(MONTH_KEY) && !params.containsKey(YEAR_KEY)) {
            throw new InvalidParameterException("You must specify month and year for this view");
        }
        setTag(params);


        if (params.containsKey(HEIGHT_KEY)) {
            rowHeight = (Integer) params.get(HEIGHT_KEY);
            if (rowHeight < MIN_HEIGHT) {
                rowHeight = MIN_HEIGHT;
            }
        }

        if (params.containsKey(SELECTED_LAST_DAY_KEY)) {
            lastSelectedDay = (Integer) params.get(SELECTED_LAST_DAY_KEY);
        }

        if (params.containsKey(SELECTED_LAST_MONTH_KEY)) {
            lastSelectedMonth = (Integer) params.get(SELECTED_LAST_MONTH_KEY);
        }


        if (params.containsKey(SELECTED_LAST_YEAR_KEY)) {
            lastSelectedYear = (Integer) params.get(SELECTED_LAST_YEAR_KEY);
        }

        // The month is zero-based, matching java.util.Calendar and the Time fields used for today.
        currentMonth = (Integer) params.get(MONTH_KEY);
        currentYear = (Integer) params.get(YEAR_KEY);

        // Selection is cleared on every call and set again below only if today falls in the new
        // month.
        hasSelected = false;
        selectedDay = -1;
        // Day 1 of the month gives firstDayOffset, the weekday that positions the whole grid.
        monthCalendar.set(java.util.Calendar.MONTH, currentMonth);
        monthCalendar.set(java.util.Calendar.YEAR, currentYear);
        monthCalendar.set(java.util.Calendar.DAY_OF_MONTH, 1);
        firstDayOffset = monthCalendar.get(java.util.Calendar.DAY_OF_WEEK);

        daysInCurrentMonth = CalendarUtil.daysInMonth(currentMonth, currentYear);


        // Marks today when the displayed month and year match the time captured in the
        // constructor.
        for (int dayNumber = 0; dayNumber < daysInCurrentMonth; dayNumber++) {
            final int day = dayNumber + 1;
            if (isTodayDay(day, todayTime)) {
                hasSelected = true;
                selectedDay = day;
            }
        }
    }

    /**
     * Set the listener to handle events when a day is selected.
     *
     * @param dayClickListener Listener to set.
     */
    public void setOnDayClickListener(DayListener dayClickListener) {
        onDayClickListener = dayClickListener;
    }

}
