/*
 * Switches the calendar into year view. It hides the current content, resets the day state and
 * adds one grid per year around the displayed year. It then builds a header with the year label
 * and a today button, and adds a pager positioned on the displayed year. The label, the today
 * button and the pager listener all share one TextView whose tag tracks the last page.
 */
package com.pelrizo.more.channel.javaandroid.fields.calendar;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

class CalendarYearViewClickListener implements View.OnClickListener {

	final Calendar calendar;

	CalendarYearViewClickListener(Calendar calendar) {
		this.calendar = calendar;
	}

	@Override
	public void onClick(View v) {
		// These resets happen before the monthPicker check, so with no picker the calendar stays
		// hidden and in YEAR_VIEW with nothing added.
		calendar.setContentVisibility(View.GONE);
		calendar.monthGrids.clear();
		calendar.dayViewShown = false;
		calendar.selectedDay = null;
		calendar.mode = Calendar.CalendarMode.YEAR_VIEW;

		if (calendar.monthPicker == null) {
			return;
		}

		// Counts loop passes. The code uses it as the pager index of year y.
		int currentPage = 0;
		// Builds year pages. For displayed year Y, they cover Y-10 to Y+10, widened to include
		// today's year.
		int startYear = Math.min(calendar.monthPicker.currentYear - 10, calendar.monthPicker.todayYear);
		// Example: with the displayed year C and today's year C+15, the years run from C-10 to
		// C+15. That gives 26 passes, so startYearPos is 10 and todayYearPos is 25.
		int stopYear = Math.max(calendar.monthPicker.currentYear + 10, calendar.monthPicker.todayYear);
		// Always set by the loop, because the displayed year lies inside the range.
		int startYearPos = -1;
		// todayYearPos is always set by the loop, since the range includes today's year, and it
		// is given to the today button.
		int todayYearPos = -1;

		for (int y = startYear; y <= stopYear; y++) {
			calendar.addYearGrid(y, calendar.contentLayout);
			if (calendar.monthPicker.currentYear == y) {
				startYearPos = currentPage;
			}

			if (calendar.monthPicker.todayYear == y) {
				todayYearPos = currentPage;
			}

			currentPage++;
		}

		final TextView yearText = new TextView(calendar.getContext());
		yearText.setText(String.valueOf(calendar.monthPicker.currentYear));
		yearText.setTextSize(18);
		yearText.setTypeface(Typeface.DEFAULT_BOLD);

		ImageView today = calendar.createTodayButton();

		// The today button jumps the pager to today's year and selects it with the same label.
		today.setOnClickListener(new CalendarYearClickListener(this, yearText, todayYearPos));

		calendar.headerLayout = new RelativeLayout(calendar.getContext());

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT);
		calendar.headerLayout.addView(yearText, p);

		p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p.topMargin = UiHelper.dpToPxInt(6, calendar.getContext());
		p.rightMargin = UiHelper.dpToPxInt(15, calendar.getContext());
		calendar.headerLayout.addView(today, p);

		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				UiHelper.dpToPxInt(30,
						calendar.getContext()));
		p1.bottomMargin = p1.topMargin = UiHelper.dpToPxInt(10, calendar.getContext());
		p1.gravity = Gravity.CENTER;
		calendar.contentLayout.addView(calendar.headerLayout, p1);

		calendar.monthPager = new CalendarPager(calendar.getContext());
		// The label's tag starts null, so the first page selection only records a position and
		// does not change the year.
		calendar.monthPager.addOnPageChangeListener(new CalendarYearPageListener(this, yearText));

		calendar.monthPager.setAdapter(new MonthPagerAdapter(
				calendar.monthGrids));

		calendar.contentLayout.addView(calendar.monthPager,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

		// Positions the pager on the displayed year.
		calendar.monthPager.setCurrentItem(startYearPos);

		// Passes null rather than yearText for the label.
		calendar.selectYearPage(startYearPos, null);
		calendar.contentLayout.requestLayout();

	}
}
