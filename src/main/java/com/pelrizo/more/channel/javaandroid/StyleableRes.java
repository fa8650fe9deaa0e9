/*
 * Copies the DayPickerView styleable from the generated R class: the attribute array passed when
 * obtaining a view's styled attributes, and the indexes that read each value back from the result.
 */
package com.pelrizo.more.channel.javaandroid;

/** The DayPickerView styleable: its attribute array and the index of each attribute in it, from R. */
public final class StyleableRes {
	/**
	 * Each index constant below is a position in this array, not a resource ID, so both must come
	 * from the same R to line up.
	 */
	public static final int[] DayPickerView = R.styleable.DayPickerView;
	public static final int DayPickerView_calendarHeight = R.styleable.DayPickerView_calendarHeight;
	public static final int DayPickerView_colorDayName = R.styleable.DayPickerView_colorDayName;
	public static final int DayPickerView_colorMonthName = R.styleable.DayPickerView_colorMonthName;
	public static final int DayPickerView_colorNormalDay = R.styleable.DayPickerView_colorNormalDay;
	public static final int DayPickerView_colorSelectedDayBackground = R.styleable.DayPickerView_colorSelectedDayBackground;
	public static final int DayPickerView_drawRoundRect = R.styleable.DayPickerView_drawRoundRect;
	public static final int DayPickerView_headerMonthHeight = R.styleable.DayPickerView_headerMonthHeight;
	public static final int DayPickerView_selectedDayRadius = R.styleable.DayPickerView_selectedDayRadius;
	public static final int DayPickerView_textSizeDay = R.styleable.DayPickerView_textSizeDay;
	public static final int DayPickerView_textSizeDayName = R.styleable.DayPickerView_textSizeDayName;
	public static final int DayPickerView_textSizeMonth = R.styleable.DayPickerView_textSizeMonth;
}
