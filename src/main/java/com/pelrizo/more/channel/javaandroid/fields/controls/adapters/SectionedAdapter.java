/*
 * Combines several ContainerGridAdapters into one sectioned list, each section being a title
 * paired by index with its adapter in two parallel sequences filled by addSection. Child counts,
 * items and views are delegated to that section's adapter, while every section gets a header built
 * by createSectionHeader from Settings values. Clicks are translated to whole-list positions
 * before being passed to the container.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.GridAdapterBase;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;

public class SectionedAdapter extends GridAdapterBase {

	protected Sequence sectionTitles = new ArrayList();
	protected Sequence sectionAdapters = new ArrayList();
	protected int currentSection = -1;
	protected Dictionary2 sectionData = new Hashtable();
	public static final int SECTION_VIEW_TYPE = 0;
	protected int headerPadding;

	public SectionedAdapter(Context context, int viewType,
			ContainerGrid_legacy container) {
		// Headers default to 10dp of horizontal padding.
		this(context, viewType, container, UiHelper.dpToPxInt(10, context));
	}

	public SectionedAdapter(Context context, int viewType,
			ContainerGrid_legacy container, int headerPadding) {
		super(context, viewType, container);
		this.headerPadding = headerPadding;

		// Both stripe colours are white, so the alternating backgrounds from
		// ContainerGridAdapter.getView look the same on every row this adapter renders.
		this.evenRowBackground = Color.WHITE;
		this.oddRowBackground = Color.WHITE;
	}

	/**
	 * Title and adapter are added together so that section i uses the i-th entry of each sequence.
	 */
	public void addSection(String caption, ContainerGridAdapter adapter) {
		sectionTitles.add(caption);
		sectionAdapters.add(adapter);
	}

	@Override
	public int getChildItemViewType(int section, int itemOffset) {
		return 0;
	}

	@Override
	public int getSectionCount() {
		return sectionTitles.count();
	}

	@Override
	public int getChildrenCount(int section) {
		ContainerGridAdapter sectionAdapter = (ContainerGridAdapter) sectionAdapters
				.get(section);
		return sectionAdapter.getCount();
	}

	@Override
	public Object getChild(int section, int index) {
		ContainerGridAdapter sectionAdapter = (ContainerGridAdapter) sectionAdapters
				.get(section);
		return sectionAdapter.getItem(index);
	}

	@Override
	public boolean isChildSelectable(int section, int itemOffset) {
		return true;
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	@Override
	public int getSectionItemViewType(int section) {
		return SECTION_VIEW_TYPE;
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		return true;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {

		String sectionTitle = (String) sectionTitles.get(section);

		LinearLayout sectionHeader = null;
		if (convertView != null) {
			sectionHeader = (LinearLayout) convertView;
		} else {
			sectionHeader = createSectionHeader(context, headerPadding);
		}

		// Empty titles and the literal "null" leave the label as it is.
		if (!StringUtils.isNullOrEmpty(sectionTitle) && !"null".equals(sectionTitle)) {
			TextLabel contentView = (TextLabel) sectionHeader.getChildAt(0);
			contentView.setText(sectionTitle);
		}
		return sectionHeader;
	}

	@Override
	public View getChildView(int section, int index, View convertView,
			ViewGroup parent) {
		ContainerGridAdapter sectionAdapter = (ContainerGridAdapter) sectionAdapters
				.get(section);
		// The section's adapter renders the row, which must be a LinearLayout for the cast below;
		// the container's row height is then applied as the minimum height.
		convertView = sectionAdapter.getView(index, convertView, parent);

		LinearLayout layout = (LinearLayout) convertView;

		layout.setMinimumHeight(this.container.getRowHeight());
		return layout;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int section,
			int index, long id) {
		// Convert the section-relative index into a position in the whole list
		index = getSectionStartPosition(section) + index
				+ (hasSectionHeaderView(section) ? 1 : 0);
		// Every section has a header, so one extra slot is added: a section starting at position 5
		// with index 2 gives 8.
		this.container.onItemClick(parent, view, index, id);
	}

	/**
	 * Label colour and background come from Settings keys with defaults #4D4D4D and #f5f5f5; the
	 * label is bold, small, single-line unless the multiline setting is true, and padded left and
	 * right. It is child 0, where getSectionHeaderView expects it.
	 */
	public static LinearLayout createSectionHeader(Context context, int padding) {
		TextLabel labelLabel = new TextLabel(context, "");

		labelLabel.setTextColor(ColorUtils.parseColor(Settings
				.getString("field.list.groupHeader.color", "#4D4D4D")));

		labelLabel.setSingleLine(!Settings
				.getBoolean("field.list.groupHeader.multiline"));
		labelLabel.setTypeface(null, Typeface.BOLD);
		labelLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				TextSizes.getSmallFontSize());

		labelLabel.setPadding(padding, 0, padding, 0);

		LinearLayout sectionHeader = new LinearLayout(context);
		sectionHeader.setOrientation(LinearLayout.VERTICAL);
		sectionHeader.addView(labelLabel, FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		sectionHeader.setBackgroundColor(ColorUtils.parseColor(Settings
				.getString("field.list.groupHeader.backgroundColor",
						"#f5f5f5")));

		return sectionHeader;
	}

	public String getSectionTitle(int currentSection) {
		// String.valueOf turns a null title into "null", which is then returned as an empty
		// string.
		String result = String.valueOf(this.sectionTitles.get(currentSection));
		if ("null".equals(result))
			result = "";
		return result;
	}
}
