/*
 * A list field that shows its rows as horizontal pager cards and loads them page by page. setValue
 * appends each loaded page to rows, caches the page by number, sets needsRefresh and installs a
 * new PagedAdapter. In rule mode, each loaded row becomes a titled section over its 'entries'.
 * GatedViewPager acts on needsRefresh in its next draw, and onPageScrolled keeps a floating
 * section label in step with the visible section. onBeforeCreate creates rows and the cache that
 * setValue writes to.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.RowGridView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class PagedFieldView extends SearchableListField implements ViewPager.OnPageChangeListener {
	/**
	 * All rows loaded so far. setValue appends to it and reset replaces it; the adapter pages over
	 * this list.
	 */
	protected ArrayList rows;
	String actionKey;
	/**
	 * GatedViewPager reads and clears this flag on its next draw. It is set when new data arrives
	 * and when the configuration changes.
	 */
	boolean needsRefresh = true;
	/**
	 * Card size in dp. The width sets each page's fraction of the pager; the height sets each
	 * card's height and, plus 50dp, the pager's height.
	 */
	float pageWidthDp = 270;
	float pageHeightDp = 90;
	private boolean headerShown = true;
	/**
	 * GatedViewPager writes this after a refresh. It is false when all pages fit the width, which
	 * blocks drags.
	 */
	boolean enabled = true;
	protected LinearLayout emptyView;
	/**
	 * Key of the column flagged with the color property. When empty, every card strip is white.
	 */
	protected String colorField = "";

	private ViewPager pager;
	private TextView pageLabel;
	/**
	 * The last section title shown; onSetupExtra restores it.
	 */
	private String currentLabel;

	@Override
	public String getLabel() {
		return super.resolveKey("cnthztlist");
	}

	@Override
	protected Object createBody() {
		FrameLayout root = new FrameLayout(this.context2);
		FrameLayout.LayoutParams fill = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		root.setLayoutParams(fill);

		LinearLayout layout = new LinearLayout(this.context2);

		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setWeightSum(1);
		pager = new GatedViewPager (this, this.context2);
		int spacing = UiHelper.dpToPxInt(5, this.context2);
		pager.setPageMargin(spacing);
		pager.setPadding(spacing, 0, 0, 0);
		pager.setClipToPadding(false);

		layout.addView(pager, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pager.setOnPageChangeListener(this);

		// With the default 90dp cards, the pager area is 140dp high.
		FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(pageHeightDp + 50, this.getContext()));

		root.addView(layout, pagerParams);

		LinearLayout labelLayout = new LinearLayout(this.context2);

		pageLabel = new TextView(this.context2);

		labelLayout.setPadding(spacing, 0, 0, 0);
		labelLayout.addView(pageLabel);
		labelLayout.setBackgroundColor(Color.WHITE);

		// The floating label is attached only when rows are grouped by ruleLabel.
		if (!StringUtils.isNullOrEmpty(this.ruleLabel)) {
			FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			root.addView(labelLayout, labelParams);
		}
		return root;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		// If several columns carry the color flag, the last one wins.
		for (int i = 0; i < this.fields.count(); ++i) {
			FormField field = (FormField)this.fields.get(i);
			String id = field.getStringPropertyOr("codeField", field.getId());
			if (ValueUtils.toBoolean(field.getRawProperty("color")))
				this.colorField = id;
		}
		this.includeEntries = this.hasRules;
		this.actionKey = this.getProperty("action.inline");
		this.rows = new ArrayList();
		this.cacheMap = new Hashtable();
	}

	@Override
	protected void onSetupExtra() {
		super.onSetupExtra();

		PagedAdapter pagerAdapter = (PagedAdapter)pager.getAdapter();
		// One page needs no label. With more, the last section title is restored and brought
		// forward.
		if (pagerAdapter != null && pagerAdapter.getCount() > 1) {
			if (!StringUtils.isNullOrEmpty(currentLabel)) {
				pageLabel.setText(currentLabel);
			}
			pageLabel.bringToFront();
		}
	}

	public RowGridView createRowView() {
		return new ItemRowView(this, getContext());
	}

	@Override
	protected LinearLayout buildEmptyView() {
		int padding = UiHelper.dpToPxInt(10, getContext());
		final String noEntriesMessage = getStringPropertyOr("noEntriesMessage", translateMessage("no-entries"));
		final TextView textView = new TextView(getContext());
		textView.setText(noEntriesMessage);
		textView.setTextSize(TextSizes.getSmallMediumFontSize());
		textView.setTextColor(Color.rgb(102, 102, 102));
		textView.setPadding(padding, 0, padding, 0);
		final LinearLayout layout = new LinearLayout(getContext());
		layout.setBackgroundColor(Color.WHITE);
		layout.setGravity(Gravity.CENTER);
		// Starts hidden; setEmptyVisible shows it when no rows are loaded.
		layout.setVisibility(LinearLayout.GONE);
		layout.setPadding(0, padding, 0, padding);
		layout.setBackgroundDrawable(UiHelper.createStrokedDrawable(1, Color.WHITE, Color.LTGRAY, getContext()));
		layout.addView(textView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		return layout;
	}

	@Override
	public void reset() {
		super.reset();
		this.rows = new ArrayList();
	}

	@Override
	protected void onConfigChanged(Configuration newConfig) {
		// Set before the superclass call so the next draw recomputes the page fraction for the new
		// width.
		needsRefresh = true;
		super.onConfigChanged(newConfig);
	}

	public int getRowHeight() {
		return UiHelper.dpToPxInt(100f, this.context2);
	}

	protected ViewPager getPager() {
		return this.pager;
	}

	@Override
	public void create() {
		super.create();

		FrameLayout.LayoutParams emptyViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// getBodyView() must be a ViewGroup. The empty view is added as its sibling of the pager
		// and starts hidden.
		this.emptyView = buildEmptyView();
		((ViewGroup) getBodyView()).addView(this.emptyView, emptyViewParams);
	}

	protected void setEmptyVisible(boolean visible) {
		if (this.emptyView != null) {
			if (visible)
				this.emptyView.setVisibility(View.VISIBLE);
			else
				this.emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// The left padding is added so the next page counts as current once it covers the pager.
		// With a 1080px pager and 10px of padding, an offset of 1075px gives 1085, which is
		// greater than 1080, so the position advances. The last page never advances.
		int pos = positionOffsetPixels + pager.getPaddingLeft();

		PagedAdapter adapter = (PagedAdapter)pager.getAdapter();
		if (position < adapter.getCount() - 1 && pos > pager.getWidth())
			position++;

		if (adapter.isSectionStart(position)) {
			currentLabel = adapter.getSectionTitle(position);
			if (!StringUtils.isNullOrEmpty(currentLabel)) {
				pageLabel.setText(currentLabel);
			}
			// Below half a page, the label is brought to the front. Past 0.8, when the next page
			// starts a new section, the pager's layout is brought above the label so the old title
			// goes behind it. headerShown stops each switch from repeating.
			if (positionOffset < 0.5 && !headerShown) {
				((View)pageLabel.getParent()).bringToFront();
				headerShown = true;
			}
			else if (positionOffset > 0.8 && headerShown && adapter.isSectionStart(position + 1)) {
				((View)pager.getParent()).bringToFront();
				headerShown = false;
			}
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void setValue(Object value) {
	  // A null value leaves rows, the cache and the adapter unchanged.
	  if (value != null)
	  {
		Sequence newRows = (Sequence)value;
		this.cacheMap.put(this.getCurrentPage(), newRows);
		this.rows.addRange(newRows);
		super.setValue(this.rows);
		needsRefresh = true;
		// Shows the empty view only when no rows have been loaded across all pages.
		setEmptyVisible(rows.count() == 0);

		if (!StringUtils.isNullOrEmpty(ruleLabel)) {
			// Rule mode: each row of this call's page becomes one section. Its title is the
			// translated value under ruleLabel, and it pages over that row's 'entries' list.
			PagedAdapter mainAdapter = new PagedAdapter(this, this, rows);

			for (int i = 0; i < newRows.count(); i++) {
				Dictionary2 dict = (Dictionary2) newRows.get(i);
				mainAdapter.addSection(translateMessage("" + dict.get(ruleLabel)), new PagedAdapter(this, this, (Sequence) dict.get("entries")));
			}
			this.getPager().setAdapter(mainAdapter);
		}
		else {
			this.getPager().setAdapter(new PagedAdapter(this, this, rows));
		}
	  }
	}
}
