/*
 * Supplies the GatedViewPager's pages, one data row per page. buildRow turns each row into a
 * RequestState of column texts, which the owner's row view displays. After addSection the adapter
 * delegates to its section adapters. Positions run across the sections in order, getItem maps a
 * flat position to a section and an offset, and each section's first page carries its title. The
 * last position shows either the inline action button or, when the owner reports more rows than
 * are loaded, a progress bar while the next page is requested.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.RowView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

public class PagedAdapter extends PagerAdapter {
	/**
	 * Parallel lists that only addSection fills: label k titles sub-adapter k. A non-empty labels
	 * list switches the adapter into section mode.
	 */
	protected Sequence labels = new ArrayList();
	protected Sequence subAdapters = new ArrayList();

	private PagedFieldView host;
	private Sequence data;

	final PagedFieldView owner;

	public PagedAdapter(PagedFieldView outer, PagedFieldView host, Sequence data) {
		super();
		owner = outer;
		this.host = host;
		this.data = data;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof ViewPager)
			container.removeView((ViewPager) object);
		else if (object instanceof ProgressBar)
			container.removeView((ProgressBar) object);
		else
			container.removeView((FrameLayout) object);
	}

	@Override
	public int getCount() {
		// In section mode the adapter's own data is ignored. Sections of sizes [3, 2, 4] give 9
		// pages.
		int result;
		result = data.count();
		if (hasSubAdapters()) {
			result = 0;
			for (int i = 0; i < subAdapters.count(); i++)
				result += ((PagerAdapter) subAdapters.get(i)).getCount();
		}
		return result;
	}

	/**
	 * Builds a new RequestState on every call.
	 */
	public Object getItem(int i) {
		Object requestState;
		if (hasSubAdapters()) {
			int subAdapter = findSubAdapterIndex(i);
			int subPosition = findSubPosition(i);
			requestState = ((PagedAdapter) subAdapters.get(subAdapter)).getItem(subPosition);
		} else {
			requestState = buildRow((Dictionary2) data.get(i));
		}
		return requestState;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and re-create every page on notifyDataSetChanged, so
		// GatedViewPager's refresh rebuilds all pages.
		return POSITION_NONE;
	}

	@Override
	public float getPageWidth(int position) {
		// The result is the page width as a fraction of the body view. 270dp at density 2 is
		// 540px, and a 1080px body gives 0.5. The division is done in double, so a body of width 0
		// gives Infinity.
		double width = ((FrameLayout) this.host.getBodyView()).getWidth();
		return (float) (UiHelper.dpToPxInt(this.host.pageWidthDp, this.owner.getContext()) / width);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FrameLayout frame = new FrameLayout(this.owner.getContext());
		LinearLayout linearLayout2 = new LinearLayout(this.owner.getContext());

		linearLayout2.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		int margin = UiHelper.dpToPxInt(10, owner.context2);
		// 10dp at the sides, 50dp above and 30dp below the content column.
		frameParams.setMargins(margin, margin * 5, margin, margin * 3);

		frame.addView(linearLayout2, frameParams);

		// The first page of each section shows the section title above its content.
		if (isSectionStart(position)) {
			TextView sectionLabel = new TextView(owner.context2);

			sectionLabel.setText(getSectionTitle(position));
			linearLayout2.addView(sectionLabel);
			linearLayout2.setBackgroundColor(Color.WHITE);
			linearLayout2.setPadding(0, 0, UiHelper.dpToPxInt(20, owner.context2), 0);
		}

		// The action button takes the last position only when an inline action is set, the field
		// has no rules, and the owner's visible count exceeds this adapter's rows by more than
		// one.
		if (isLastPosition(position) && !StringUtils.isNullOrEmpty(owner.actionKey) && !owner.hasRules && owner.getVisibleCount() > (data.count() + 1)) {
			LinearLayout addRowLayout = new LinearLayout(owner.getContext());
			View rowView = createHeaderRow();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UiHelper.dpToPxInt(host.pageWidthDp, owner.getContext()) / 2, UiHelper.dpToPxInt(host.pageHeightDp, owner.context2));
			addRowLayout.addView(rowView, params);
			FrameLayout.LayoutParams addRowParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			frame.addView(addRowLayout, addRowParams);
			container.addView(frame);
			return frame;
		} else if (isLastPosition(position) && owner.getVisibleCount() > getCount()) {
			// The last loaded page, with more rows on the server: the next page is requested and
			// a progress bar stands in until it comes.
			owner.setPage(owner.getCurrentPage() + 1);
			owner.getPage().convert(owner.getId());
			ProgressBar progress = new ProgressBar(owner.getContext());
			container.addView(progress);
			return progress;
		} else {
			LinearLayout rowLayout = new LinearLayout(owner.getContext());
			View rowView = createRowView(position);
			rowLayout.addView(rowView, LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(host.pageHeightDp, owner.context2));
			FrameLayout.LayoutParams rowLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			frame.addView(rowLayout, rowLayoutParams);
			container.addView(frame);
			// Only ordinary row pages respond to clicks.
			setItemClick(frame, position);
			return frame;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * Finds the section that holds a flat position by adding up section sizes. With sizes [3, 2,
	 * 4], position 4 passes the first end (3) and stops before the second (5), so the result is
	 * section 1.
	 */
	private int findSubAdapterIndex(int position) {
		int result = 0;
		int start = 0;
		for (int i = 0; i < subAdapters.count(); i++) {
			start += ((PagerAdapter) subAdapters.get(i)).getCount();
			if (position >= start) {
				result++;
			} else {
				break;
			}
		}
		return result;
	}

	/**
	 * Gives the offset inside that section by subtracting the size of each section already passed:
	 * position 4 with sizes [3, 2, 4] becomes 4 - 3 = 1.
	 */
	private int findSubPosition(int position) {
		int start = 0;
		int result = position;
		for (int i = 0; i < subAdapters.count(); i++) {
			int count = ((PagerAdapter) subAdapters.get(i)).getCount();
			start += count;
			if (position >= start)
				result -= count;
			else
				break;
		}
		return result;
	}

	/**
	 * For each column, reads the row value under the field's codeField property, or under the
	 * field id when that property is missing, and formats it with toText. Null text becomes an
	 * empty string, so items holds one entry per column, in column order.
	 */
	public RequestState buildRow(Dictionary2 dict) {
		RequestState row = new RequestState(dict);
		Sequence fields = host.getColumnFields();
		for (int i = 0; i < fields.count(); ++i) {
			FormField field = (FormField) fields.get(i);

			// Column key: codeField, falling back to the field id.
			String fieldId = field.getProperty("codeField");
			if (fieldId == null)
				fieldId = field.getId();

			String item = field.toText(dict.get(fieldId));
			if (item == null)
				item = "";
			row.items.add(item);
		}
		return row;
	}

	/**
	 * Fields and flags are set before bind. setRowValue stores the row and its color before
	 * refreshRow builds the content from them.
	 */
	private View createRowView(int position) {
		RequestState row = (RequestState) (this.getItem(position));
		Sequence fields = host.getColumnFields();

		View view = this.owner.createRowView();
		RowView refreshableView = (RowView) view;
		refreshableView.setFields(fields);
		// Marker keys in the row data: 'loading' marks the row as loading, and 'bogusitem' marks
		// it as empty, which makes ItemRowView show a spinner.
		refreshableView.setLoading(row.data.contains("loading"));
		refreshableView.setEmpty(row.data.contains("bogusitem"));

		refreshableView.bind(this.host, false);
		refreshableView.setRowValue(row);

		view.setMinimumHeight(UiHelper.dpToPxRounded(view.getContext(), this.host.getRowHeight()));

		refreshableView.refreshRow();

		// layoutName is either a row key that holds a color or, when the row lacks that key, a
		// color string itself.
		if (this.host.layoutName != null) {
			if (row.data.contains(host.layoutName))
				view.setBackgroundColor(ColorUtils.parseColor((String) row.data.get(host.layoutName)));
			else
				view.setBackgroundColor(ColorUtils.parseColor(host.layoutName));
		}
		view.setMinimumHeight(host.getRowHeight());

		return view;
	}

	public void addSection(String label, PagedAdapter sectionAdapter) {
		labels.add(label);
		subAdapters.add(sectionAdapter);
	}

	private boolean isLastPosition(int position) {
		return getCount() == position + 1;
	}

	private boolean hasSubAdapters() {
		return labels.count() != 0;
	}

	public String getSectionTitle(int position) {
		int subAdapter = findSubAdapterIndex(position);
		return (String) labels.get(subAdapter);
	}

	/**
	 * For sizes [3, 2, 4] this tests positions 0, 3 and 5, because each section's start is checked
	 * before its size is added.
	 */
	public boolean isSectionStart(int position) {
		boolean result = false;
		if (hasSubAdapters()) {
			int start = 0;
			for (int i = 0; i < subAdapters.count(); i++) {
				if (position == start) {
					result = true;
					break;
				} else {
					start += ((PagerAdapter) subAdapters.get(i)).getCount();
				}
			}
		}
		return result;
	}

	/**
	 * Builds the gray action button. Its text is the owner's property named actionKey plus
	 * '.name', so an actionKey of 'add' reads 'add.name'.
	 */
	private LinearLayout createHeaderRow() {
		int borderWidth = UiHelper.dpToPxInt(1, owner.getContext());

		LinearLayout rowLayout = new LinearLayout(owner.getContext());
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setBackgroundColor(ColorUtils.parseColor("#F2F2F2"));
		rowLayout.setGravity(Gravity.CENTER);

		int padding = UiHelper.dpToPxInt(15, owner.getContext());
		rowLayout.setPadding(padding, borderWidth, padding, borderWidth);
		final TextView button = new TextView(owner.getContext());
		button.setEllipsize(TextUtils.TruncateAt.END);
		button.setText(owner.getStringProperty(owner.actionKey + ".name"));
		button.setGravity(Gravity.CENTER);
		button.setTextColor(ColorUtils.parseColor("#4C4C4C"));
		button.setTextSize(TextSizes.getMediumFontSize());

		rowLayout.addView(button);
		rowLayout.setOnClickListener(new HeaderClickListener(this));

		return rowLayout;
	}

	private void setItemClick(View frame, int position) {
		frame.setOnClickListener(new ItemClickListener(this, position));
	}
}
