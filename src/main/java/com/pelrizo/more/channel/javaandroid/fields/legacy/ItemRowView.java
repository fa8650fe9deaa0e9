/*
 * Draws one PagedAdapter row as a bordered card. setRowValue stores the RequestState and works out
 * the accent color from the owner's colorField. refreshRow then builds the card and fills its text
 * views from the row's item strings, or shows a spinner instead. PagedAdapter.createRowView calls
 * setRowValue before refreshRow, and refreshRow needs that order to use the stored color.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.RowGridView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

public class ItemRowView extends RowGridView {
	/**
	 * Accent color for the strip with id 0. setRowValue writes it and refreshRow reads it.
	 */
	int color;
	final PagedFieldView owner;

	public ItemRowView(PagedFieldView outer, Context context) {
		super(context);
		owner = outer;
	}

	@Override
	public void refreshRow() {
		// Only a row that is neither selectable nor empty gets the card. Any other row gets a
		// centered, indeterminate spinner in its place.
		if (!isSelectable() && !isEmpty()) {
			ViewGroup frame = createCellLayout();
			this.addView(frame, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			RequestState rs = (RequestState) this.getValue();
			Sequence row = rs.items;

			// The lookups search only the frame just built, so ids 0 to 3 always find this row's
			// own views.
			frame.findViewById(0).setBackgroundColor(color);

			// Item i fills the text view with id i + 1: item 0 goes to the header, item 1 to the
			// subheader and item 2 to the detail line. From the fourth item on, no view has a
			// matching id, so the lookup returns null and the item is skipped.
			for (int i = 0; i < row.count(); ++i) {
				String item = (String) row.get(i);
				TextView view = (TextView) frame.findViewById(i + 1);

				if (view != null) {
					// An empty item hides its line so the card closes up around the remaining
					// text.
					if (item.isEmpty())
						view.setVisibility(View.GONE);
					// Items are parsed as HTML, so tags in the column text show as formatting.
					view.setText(Html.fromHtml(item));
				}
			}
		} else {
			this.addView(new ProgressBar(this.getContext(), (AttributeSet) null, android.R.attr.progressBarStyle));
			setGravity(Gravity.CENTER);
		}
	}

	@Override
	public void setRowValue(Object value) {
		this.setValue(value);
		RequestState row = (RequestState) value;
		Dictionary2 colorDict = row.data;
		String colorStr = null;

		// colorField stays empty unless onBeforeCreate found a column flagged with the color
		// property. When it is empty there is no lookup and the strip is white.
		if (!StringUtils.isNullOrEmpty(this.owner.colorField))
			colorStr = (String) colorDict.get(this.owner.colorField);
		if (!StringUtils.isNullOrEmpty(colorStr)) {
			// A bare hex value gets a '#' in front, so 'FF8800' becomes '#FF8800' before
			// Color.parseColor. parseColor throws IllegalArgumentException on a string it cannot
			// read.
			if (!colorStr.startsWith("#")) colorStr = "#" + colorStr;
			color = Color.parseColor(colorStr);
		} else
			color = Color.WHITE;
	}

	/**
	 * Builds the nested card. A light gray outer layout uses 1dp of padding as the border and
	 * holds a white horizontal cell. Inside the cell, a 5dp color strip (id 0) sits beside a
	 * column of three single-line, end-ellipsized text views with ids 1, 2 and 3, which refreshRow
	 * looks up.
	 */
	private LinearLayout createCellLayout() {
		int padding = UiHelper.dpToPxInt(5, this.getContext());
		int borderWidth = UiHelper.dpToPxInt(1, this.getContext());
		LinearLayout borderLayout = new LinearLayout(this.getContext());
		borderLayout.setOrientation(LinearLayout.HORIZONTAL);
		borderLayout.setBackgroundColor(Color.LTGRAY);
		borderLayout.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
		LinearLayout colorLayout = new LinearLayout(this.getContext());
		colorLayout.setId(0);
		LinearLayout contentLayout = new LinearLayout(this.getContext());
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setBackgroundColor(Color.WHITE);
		contentLayout.setGravity(Gravity.START);
		contentLayout.setPadding(padding, padding, padding, padding);
		contentLayout.setWeightSum(1.0F);
		TextView headerTextView = new TextView(this.getContext());
		headerTextView.setEllipsize(TextUtils.TruncateAt.END);
		headerTextView.setTextSize(TextSizes.getMediumFontSize());
		headerTextView.setSingleLine(true);
		headerTextView.setId(1);
		TextView subheaderTextView = new TextView(this.getContext());
		subheaderTextView.setEllipsize(TextUtils.TruncateAt.END);
		subheaderTextView.setTextColor(Color.GRAY);
		subheaderTextView.setSingleLine(true);
		subheaderTextView.setTextSize(TextSizes.getSmallMediumFontSize());
		subheaderTextView.setId(2);
		TextView detailTextView = new TextView(this.getContext());
		detailTextView.setEllipsize(TextUtils.TruncateAt.END);
		detailTextView.setSingleLine(true);
		detailTextView.setTextColor(Color.GRAY);
		detailTextView.setTextSize(TextSizes.getSmallMediumFontSize());
		detailTextView.setId(3);
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentLayout.addView(headerTextView, textViewParams);
		textViewParams.topMargin = UiHelper.dpToPxInt(2, this.getContext());


		contentLayout.addView(subheaderTextView, textViewParams);
		contentLayout.addView(detailTextView, textViewParams);
		// The strip fills the cell's height and is inset 3dp at the top, left and bottom.
		LinearLayout.LayoutParams colorLayoutParams = new LinearLayout.LayoutParams(UiHelper.dpToPxInt(5, this.getContext()), LinearLayout.LayoutParams.MATCH_PARENT);
		int margin = UiHelper.dpToPxInt(3, this.getContext());
		colorLayoutParams.topMargin = margin;
		colorLayoutParams.leftMargin = margin;
		colorLayoutParams.bottomMargin = margin;
		LinearLayout cellLayout = new LinearLayout(this.getContext());
		cellLayout.setOrientation(LinearLayout.HORIZONTAL);
		cellLayout.setBackgroundColor(Color.WHITE);
		cellLayout.addView(colorLayout, colorLayoutParams);
		cellLayout.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		borderLayout.addView(cellLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return borderLayout;
	}
}
