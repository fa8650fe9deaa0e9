/*
 * Lays out one or two non-typing text views holding a date, a time or both, and opens Android date
 * and time picker dialogs when they are tapped. Callers set the mode (through the mode constructor
 * or setInputMode) and the enabled state, then call create to build the child views, buildLayout
 * to attach them and setValue to fill them. getValue joins their texts back into one string. Taps
 * reach showDatePicker through DatePickerClickListener, and the dialog listeners receive this
 * field and the parsed starting date. The mode, the error message and the current dialogs are
 * state shared by buildLayout, setErrorMessage and onConfigurationChanged.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateTimeField extends LinearLayout
{
	/**
	 * The mode constants select which child views create, buildLayout, getValue and setValue
	 * touch; the FormField constructor leaves the mode at MODE_DATE_TIME.
	 */
	public static final int MODE_DATE_TIME = 0;
	public static final int MODE_DATE = 1;
	public static final int MODE_TIME = 2;

	private String errorMessage;
	private int mode;
	protected boolean hasError;
	protected DateTime dateTime;
	private boolean vertical;

	TextView dateField;
	TextView timeField;
	public Date minDate = null;
	public Date maxDate = null;

	/**
	 * Step in minutes used by restrictMinutes; it is cast to int there, so any fraction is
	 * dropped.
	 */
	public double minuteInterval;

	DatePickerDialog datePicker = null;
	TimePickerDialog timePicker = null;
	FormField source;

	public DateTimeField(Context context, int mode)
	{
		this(context,null);

		this.setInputMode(mode);
	}

	public DateTimeField(Context context, FormField f)
	{
		super(context);

		this.source = f;
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
	}

	final void showDatePicker()
	{
		// set the current date as the date in the date picker
		DateTime date = DateTime.now();

		if (this.dateField.getText().length() > 0)
		{
			String value = this.dateField.getText().toString();

			if (this.timeField != null && this.timeField.getText().length() > 0)
			{
				value += " " + this.timeField.getText().toString();
			}

			// The date and time texts are joined with a space so ValueUtils.toDateTime sees both
			// parts; with no date text the picker starts at now.
			date = ValueUtils.toDateTime(value);
		}

		// DatePickerDialog months count from 0, so month 3 from DateTime is passed as 2.
		this.datePicker = new DateTimeFieldDatePickerDialog(this, this.getContext(), new DateTimeFieldDateSetListener(this,date), date.year(), date.month() - 1, date.day());
		this.datePicker.setCancelable(false);

		// getDatePicker and its range setters are used only above HONEYCOMB; on older levels the
		// picker gets no range limit.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB)
		{
			if (this.minDate != null)
			{
				this.datePicker.getDatePicker().setMinDate(this.minDate.getTime());
			}

			if (this.maxDate != null)
			{
				this.datePicker.getDatePicker().setMaxDate(this.maxDate.getTime());
			}
		}

		this.datePicker.show();

		// On API levels from ICE_CREAM_SANDWICH through KITKAT, the dialog's title divider is
		// found by its framework resource name and recolored; this must run after show, once the
		// dialog's views exist.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
			{
				final Resources resources = this.datePicker.getContext().getResources();

				int titleDividerId = resources.getIdentifier("android:id/titleDivider", null, null);
				View titleDivider = this.datePicker.findViewById(titleDividerId);

				int color = this.getResources().getColor(ColorIds.dialog_title_divider);

				titleDivider.setBackgroundColor(color);
			}
		}
	}

	final void showTimePicker()
	{
		// set the current date as the date in the date picker
		DateTime date = DateTime.now();

		if (this.timeField.getText().length() > 0)
		{
			String value = this.timeField.getText().toString();

			if (this.dateField != null && this.dateField.getText().length() > 0)
			{
				// The date text goes in front so the parsed value carries both date and time.
				value = this.dateField.getText().toString() + " " + value;
			}

			date = ValueUtils.toDateTime(value);
		}

		// An existing time dialog is reused and keeps the hour, minute and listener it was first
		// built with; only onConfigurationChanged discards it.
		if (this.timePicker == null)
		{
			this.timePicker = new DateTimeFieldTimePickerDialog(this, this.getContext(), new DateTimeFieldTimeSetListener(this,date), date.hour(), date.minute(), true);
		}

		this.timePicker.setCancelable(false);
		this.timePicker.show();
	}

	final void restrictMinutes()
	{
		try
		{
			// the minute picker is found through the internal resource id
			@SuppressWarnings("rawtypes")
			Class internalResources = Class.forName("com.android.internal.R$id");
			Field minute = internalResources.getField("minute");
			NumberPicker minutePicker = (NumberPicker) this.timePicker.findViewById(minute.getInt(null));

			minutePicker.setMinValue(0);
			// The picker holds indexes rather than minutes: with an interval of 15 the range is 0
			// to 3 and the loop below shows 00, 15, 30, 45. An interval of 0 throws at this
			// division and is caught below before the loop runs.
			minutePicker.setMaxValue((60 / (int) this.minuteInterval) - 1);

			List<String> displayedValues = new ArrayList<String>();

			for (int i = 0; i < 60; i += (int) this.minuteInterval)
			{
				displayedValues.add(String.format("%02d", i));
			}

			minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public void buildLayout()
	{
		// Vertical orientation is applied only here, so setVertical must be called before
		// buildLayout.
		if(this.vertical)
		{
			this.setOrientation(LinearLayout.VERTICAL);
		}
		
		switch (this.mode)
		{
			case MODE_DATE_TIME:

				// The parent check lets buildLayout run again without adding a child twice, which
				// ViewGroup.addView rejects; create must have run first because the fields are not
				// null-checked here.
				if (this.dateField.getParent() == null)
				{
					int width = ViewGroup.LayoutParams.WRAP_CONTENT;
					int height = ViewGroup.LayoutParams.FILL_PARENT;

					LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(width, height, 1);
					this.addView(this.dateField, dateParams);
				}
				
				// The stored error is reapplied on every build, so a message set before layout
				// still shows.
				this.dateField.setError(this.errorMessage);

				if (this.timeField.getParent() == null)
				{
					int width = ViewGroup.LayoutParams.WRAP_CONTENT;
					int height = ViewGroup.LayoutParams.FILL_PARENT;

					LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(width, height, 1);
					timeParams.leftMargin = UiHelper.dpToPxInt(25, this.getContext());
					this.addView(this.timeField, timeParams);
				}

				// Both children carry weight 1, so with a sum of 2 the remaining width is split
				// evenly between date and time.
				this.setWeightSum(2);
				break;
			case MODE_DATE:

				if (this.dateField.getParent() == null)
				{
					// Width 0 with weight 1 lets the date field take the whole row.
					int width = 0;
					int height = ViewGroup.LayoutParams.FILL_PARENT;

					LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(width, height, 1);
					this.addView(this.dateField, dateParams);
				}
				
				this.dateField.setError(this.errorMessage);

				this.setWeightSum(1);
				break;
			case MODE_TIME:

				if (this.timeField.getParent() == null)
				{
					int width = ViewGroup.LayoutParams.MATCH_PARENT;
					int height = ViewGroup.LayoutParams.MATCH_PARENT;

					LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(width, height, 1);
					this.addView(this.timeField, timeParams);
				}

				this.setWeightSum(1);
				
				this.timeField.setError(this.errorMessage);
				
				break;
		}
		
		// Reapplying the current enabled state pushes it down to the child fields, which
		// setEnabled now finds non-null.
		this.setEnabled(this.isEnabled());
	}

	@SuppressLint("NewApi")
	protected void createDateField()
	{
		// A disabled field gets a display-only AutoFitTextView with no listeners, so the enabled
		// state must be set before create.
		if (!this.isEnabled())
		{
			this.dateField = new AutoFitTextView(this.getContext());
		}
		else
		{
			this.dateField = new LimitedEditText(this.getContext());
			// The editable field loses its background, focus and key listener, so a tap never
			// opens a keyboard and instead reaches the click listener that shows the picker.
			this.dateField.setBackgroundDrawable(null);

			this.dateField.setOnClickListener(new DatePickerClickListener(this));

			this.dateField.setOnCreateContextMenuListener(new DateTimeFieldContextMenuListener(this));
			this.dateField.setClickable(true);
			this.dateField.setFocusable(false);
			this.dateField.setKeyListener(null);
			this.dateField.setSingleLine();
		}

		this.dateField.setPadding(0,0,0,0);
	}

	protected void createTimeField()
	{
		if (!this.isEnabled())
		{
			this.timeField = new AutoFitTextView(this.getContext());
		}
		else 
		{
			this.timeField = new LimitedEditText(this.getContext());
			this.timeField.setBackgroundDrawable(null);

			this.timeField.setOnClickListener(new DateTimeFieldClickListener(this));
			
			this.timeField.setOnCreateContextMenuListener(new DateTimeFieldMenuListener(this));
			this.timeField.setClickable(true);
			this.timeField.setFocusable(false);
			this.timeField.setKeyListener(null);
			this.timeField.setSingleLine();
		}

		this.timeField.setPadding(0,0,0,0);
	}

	public void create()
	{
		switch (this.mode)
		{
			case MODE_DATE_TIME:
				this.createDateField();
				this.createTimeField();
				break;
			case MODE_DATE:
				this.createDateField();
				break;
			case MODE_TIME:
				this.createTimeField();
				break;
		}

		// The Delete context menu is offered only for enabled fields whose source is not required,
		// since that item clears the value.
		if (this.isEnabled() && this.source != null && !this.source.isRequired()) 
		{
			this.setOnCreateContextMenuListener(new FieldContextMenuListener(this));
		}
	}

	public void setVertical(boolean vertical)
	{
		this.vertical  = vertical; 
	}
	
	public String getValue()
	{
		String date = null;
		String time = null;

		switch (this.mode)
		{
			case MODE_DATE_TIME:
				if (this.dateField != null)
				{
					date = this.dateField.getText().toString();
				}

				if (this.timeField != null)
				{
					time = this.timeField.getText().toString();
				}

				break;
			case MODE_DATE:
				if (this.dateField != null)
				{
					date = this.dateField.getText().toString();
				}

				break;
			case MODE_TIME:
				if (this.timeField != null)
				{
					time = this.timeField.getText().toString();
				}

		}

		// Both parts are joined by a space when present, a single non-empty part is returned
		// alone, and an empty string comes back when neither has text.
		if (!StringUtils.isNullOrEmpty(date) && !StringUtils.isNullOrEmpty(time))
		{
			return date + " " + time;
		}
		else if (!StringUtils.isNullOrEmpty(date))
		{
			return date.toString();
		}
		else if (!StringUtils.isNullOrEmpty(time))
		{
			return time.toString();
		}
		else
		{
			return "";
		}
	}

	public void notifyValueChanged(String value)
	{
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// An existing dialog is dismissed and rebuilt so it is laid out for the new configuration;
		// the date dialog takes precedence if both are set.
		if (this.datePicker != null)
		{
			this.datePicker.dismiss();
			this.datePicker = null;
			this.showDatePicker();
		}
		else if (this.timePicker != null)
		{
			this.timePicker.dismiss();
			this.timePicker = null;
			this.showTimePicker();
		}
	}

	@Override
	public void setEnabled(boolean value)
	{
		super.setEnabled(value);

		if (this.dateField != null)
		{
			this.dateField.setEnabled(value);
		}

		if (this.timeField != null)
		{
			this.timeField.setEnabled(value);
		}
	}

	public void setErrorMessage(String value)
	{
		// hasError stays true after this call, and the message is kept so buildLayout can reapply
		// it.
		this.hasError = true;
		this.errorMessage = value;
		
		switch(this.mode)
		{
			case MODE_DATE_TIME:
			case MODE_DATE:
					if(this.dateField != null)
					{ 
						// createDateField made the field non-focusable; focus is re-enabled so
						// requestFocus succeeds and the error popup can show.
						this.dateField.setFocusable(true);
						this.dateField.setFocusableInTouchMode(true);
						this.dateField.requestFocus();
						
						CharSequence cs = value;
						// The message also becomes the content description so accessibility
						// services read it.
						this.dateField.setContentDescription(cs);
						this.dateField.setError(value);
					}
					
					break;
			case MODE_TIME:
					if(this.timeField != null)
					{ 
						this.timeField.setFocusable(true);
						this.timeField.setFocusableInTouchMode(true);
						this.timeField.requestFocus();
						
						CharSequence cs = value;
						this.timeField.setContentDescription(cs);
						this.timeField.setError(value);
					}
					break;
		}
	}

	public void setFontWeight(int fontWeight)
	{
		if (this.dateField != null)
		{
			this.dateField.setTypeface(null,fontWeight);
		}

		if (this.timeField != null)
		{
			this.timeField.setTypeface(null,fontWeight);
		}
	}

	public void setGravityChildren(int gravity)
	{
		if (this.dateField != null)
		{
			this.dateField.setGravity(gravity);
		}

		if (this.timeField != null)
		{
			this.timeField.setGravity(gravity);
		}
	}

	public void setHint(CharSequence value)
	{
		// There are no null checks, so create must run first or this throws.
		switch(this.mode)
		{
			case MODE_DATE_TIME:
					this.dateField.setHint(value);
					break;
			case MODE_DATE:
					this.dateField.setHint(value);
					break;
			case MODE_TIME:
					this.timeField.setHint(value);
					break;
		}
	}

	public void setHintTextColor(int color)
	{
		if (this.dateField != null)
		{
			this.dateField.setHintTextColor(color);
		}

		if (this.timeField != null)
		{
			this.timeField.setHintTextColor(color);
		}
	}

	public void setInputMode(int value)
	{
		this.mode = value;
		// Removing the children means create and buildLayout must be called again after a mode
		// change.
		this.removeAllViews();
	}

	public void setLevel(int value)
	{
		// The null checks skip fields without a background, such as editable ones whose background
		// create cleared.
		if (this.dateField != null && this.dateField.getBackground() != null)
		{
			this.dateField.getBackground().setLevel(value);
		}

		if (this.timeField != null && this.timeField.getBackground() != null)
		{
			this.timeField.getBackground().setLevel(value);
		}
	}

	public void setTextColor(int textColor)
	{
		if (this.dateField != null)
		{
			this.dateField.setTextColor(textColor);
		}

		if (this.timeField != null)
		{
			this.timeField.setTextColor(textColor);
		}
	}

	public void setTextSize(int unit, float size)
	{
		if (this.dateField != null)
		{
			this.dateField.setTextSize(unit, size);
		}

		if (this.timeField != null)
		{
			this.timeField.setTextSize(unit, size);
		}
	}

	public void setValue(String value)
	{
		if (this.dateField != null)
		{
			// Both fields are cleared first, so a null or empty value leaves them blank.
			this.dateField.setText("");
		}

		if (this.timeField != null)
		{
			this.timeField.setText("");
		}

		switch (this.mode)
		{
			case MODE_DATE_TIME:

				String datePattern = "yyyy-MM-dd";
				String timePattern = "HH:mm:ss";

				if (!StringUtils.isNullOrEmpty(value))
				{
					if(this.source instanceof com.pelrizo.more.channel.javaandroid.fields.DateTimeField)
					{
						String fmt = ((com.pelrizo.more.channel.javaandroid.fields.DateTimeField)source).getFormat();
						
						if(fmt != null)
						{ 
							// Example: the format "dd/MM/yyyy HH:mm" splits into a date token
							// containing '/' and a time token containing ':'. A token with neither
							// marker is ignored, and a missing side keeps its default pattern.
							String[] parts = StringUtils.split(fmt, ' ');
							
							String datePart = null;
							String timePart = null;
							
							for(int i = 0; i < parts.length; i++)
							{
								if((parts[i].indexOf('-') > -1) || (parts[i].indexOf('/') > -1))
								{
									datePart = parts[i];
								}
								else if(parts[i].indexOf(':') > -1)
								{
									timePart = parts[i];
								}
							}
							
							if(datePart == null)
							{
								datePart =  datePattern;
							}
							
							if(timePart == null) 
							{
								timePart =  timePattern;
							}
							
							datePattern = datePart;
							timePattern = timePart;
						}
					}
					
					// Editable sources get the value parsed and reformatted into each field;
					// otherwise the raw text goes into the date field and the time field is
					// hidden.
					if (this.source == null || this.source.isEditable())
					{
						if (this.dateField != null)
						{
							this.dateField.setText(StringUtils.format(ValueUtils.toDateTime(value), null, datePattern));
						}

						if (this.timeField != null)
						{
							this.timeField.setText(StringUtils.format(ValueUtils.toDateTime(value), null, timePattern));
						}
					}
					else
					{
						if (this.dateField != null)
						{
							this.dateField.setText(value);
							if(this.timeField != null)
							{ 
								this.timeField.setVisibility(GONE);
							}
						}
					}
				}
				break;
			case MODE_DATE:

				// Date-only and time-only modes show the value as given, without parsing or
				// reformatting.
				if (this.dateField != null && !StringUtils.isNullOrEmpty(value))
				{
					this.dateField.setText(value);
				}
				break;
			case MODE_TIME:

				if (this.timeField != null && !StringUtils.isNullOrEmpty(value))
				{
					this.timeField.setText(value);
				}
				break;
		}
	}
}
