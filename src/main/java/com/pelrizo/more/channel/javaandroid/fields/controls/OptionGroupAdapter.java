/*
 * Expandable-list adapter over FilterOptionsListView.filterItems: each group is a Dictionary2
 * holding an options Sequence, and each child is one option Dictionary2. getChildView builds a row
 * with a checkbox, or a date or text input for optionMinValue/optionMaxValue options, and both the
 * row click and the checkbox lead to onItemClick. onItemClick flips optionActive flags under
 * single-choice or all-option rules, then posts an invalidate and a refresh 500 ms later, while
 * input fields use scheduleRefresh. listView.pendingRefresh holds at most one scheduled refresh,
 * and each new one cancels the last.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.SessionResourceManager;
import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.util.java.ValueUtils;

import java.util.Enumeration;

public class OptionGroupAdapter extends GridAdapterBase {

	/**
	 * The owning view; its filterItems, loading, emptyView, dataSource and pendingRefresh are read
	 * and written here directly.
	 */
	final FilterOptionsListView listView;

	public OptionGroupAdapter(FilterOptionsListView listView, Context context, int defaultItemLayout,
							  ContainerGrid_legacy grid) {
		super(context, defaultItemLayout, grid);
		this.listView = listView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		View view;
		// While loading, every child is a plain progress spinner and no option is read.
		if (this.listView.loading) {
			view = new ProgressBar(this.listView.getContext(), null,
					android.R.attr.progressBarStyle);
		} else {
			Dictionary2 option = (Dictionary2) getChild(groupPosition, childPosition);
			FrameLayout layout = new FrameLayout(this.listView.getContext());
			// Rows are built fresh on every call, so the listener's captured positions always
			// match this row.
			layout.setOnClickListener(new RowClickListener(this, layout, groupPosition, childPosition));
			String text = (String) option.get("optionName");
			// Range bounds get a date picker when optionType is "date" and a text input otherwise;
			// their label becomes the localized date-from or date-to text.
			if (("optionMinValue".equals(text)) || ("optionMaxValue".equals(text))) {
				if (option.get("optionType").equals("date")) {
					DateTimeField dateField = new DateInputField(this, this.listView.getContext(), DateTimeField.MODE_DATE);
					dateField.create();
					dateField.buildLayout();
					dateField.setValue((String) option.get("optionValue"));
					layout.addView(dateField, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
				} else {
					layout.addView(new TextInputField(this, this.listView.getContext()), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
				}
				if ("optionMinValue".equals(text)) {
					text = SessionResourceManager.getText("date-from", null,
							this.listView.dataSource.getPage().getKernel());
				} else {
					text = SessionResourceManager.getText("date-to", null,
							this.listView.dataSource.getPage().getKernel());
				}
			}
			// Every option whose type is not date gets a checkbox, including a non-date range
			// bound that already has a text input.
			if ((option.get("optionType") == null) || (!option.get("optionType").equals("date"))) {
				CheckBox box = new CheckBox(this.listView.getContext());
				box.setClickable(true);
				layout.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
				// A missing flag shows as unchecked. The listener is attached after setChecked, so
				// setting the initial state does not fire onItemClick.
				box.setChecked(ValueUtils.toBoolean(option.get("optionActive"), false));
				box.setOnCheckedChangeListener(new CheckChangeListener(this, layout, groupPosition, childPosition));
			}
			TextLabel label = new TextLabel(this.listView.getContext(), text);
			// Controls sit at the right and the label at the left of the same FrameLayout.
			layout.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
			view = layout;
		}
		return view;
	}

	@Override
	public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
		LinearLayout layout = new LinearLayout(this.listView.getContext());
		layout.setBackgroundColor(ColorUtils.parseColor("#D5D5D5"));
		Dictionary2 data = (Dictionary2) getGroup(groupPosition);
		int options = ((Sequence) data.get("options")).count();
		if (options - 1 > 10) {
			new View(this.listView.getContext()).setBackgroundColor(ColorUtils.parseColor("#4D4D4D"));
		}
		TextLabel label = new TextLabel(this.listView.getContext(), (String) data.get("name"));
		label.setTextColor(ColorUtils.parseColor("#4D4D4D"));
		label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getMediumFontSize());
		layout.addView(label);
		return layout;
	}

	@Override
	public void onItemClick(AdapterView parent, View child, int groupPosition, int childPosition, long id) {
		// Positions index filterItems and the group's options Sequence directly.
		Dictionary2 data = (Dictionary2) this.listView.filterItems.get(groupPosition);
		Sequence options = (Sequence) data.get("options");
		Dictionary2 option = (Dictionary2) options.get(childPosition);
		String name = (String) option.get("optionName");
		Dictionary2 lastOption;
		// Range bound rows ignore clicks; their inputs trigger scheduleRefresh instead.
		if ("optionMaxValue".equals(name)) {
			return;
		}
		if ("optionMinValue".equals(name)) {
			return;
		}
		// A refresh still waiting is cancelled, so rapid toggles end in a single applyFilters call
		// 500 ms after the last one.
		if (this.listView.pendingRefresh != null) {
			this.listView.removeCallbacks(this.listView.pendingRefresh);
			this.listView.pendingRefresh = null;
		}
		Enumeration elements;
		if (data.get("allOption") != null) {
			Dictionary2 allOption = (Dictionary2) data.get("allOption");
			// Child 0 flips the all option and sets every other option to the opposite state: all
			// on becomes all off with the others on, and all off becomes all on with the others
			// off.
			if (childPosition == 0) {
				boolean invert;
				if (ValueUtils.toBoolean(allOption.get("optionActive"))) {
					allOption.put("optionActive", false);
					invert = true;
				} else {
					allOption.put("optionActive", true);
					invert = false;
				}
				elements = options.elements();
				while (elements.hasMoreElements()) {
					lastOption = (Dictionary2) elements.nextElement();
					if (lastOption != allOption) {
						lastOption.put("optionActive", invert);
					}
				}
			} else {
				// For example, with only B active, tapping B clears it; no other option is then
				// active, so the all option turns back on.
				if (ValueUtils.toBoolean(allOption.get("optionActive"))) {
					allOption.put("optionActive", false);
				}
				option.put("optionActive", !ValueUtils.toBoolean(option.get("optionActive")));
				boolean status = false;
				elements = options.elements();
				while (elements.hasMoreElements()) {
					lastOption = (Dictionary2) elements.nextElement();
					if ((lastOption != allOption) && (ValueUtils.toBoolean(lastOption.get("optionActive")))) {
						status = true;
						break;
					}
				}
				// sem outras opcoes ativas, a opcao "todas" volta a ficar ativa
				if (!status) {
					allOption.put("optionActive", true);
				}
			}
		} else {
			// Without an all option the group is single-choice: the tapped option flips and all
			// others clear, so tapping the active one leaves none active.
			option.put("optionActive", !ValueUtils.toBoolean(option.get("optionActive")));
			Enumeration elements2 = options.elements();
			while (elements2.hasMoreElements()) {
				Dictionary2 options2 = (Dictionary2) elements2.nextElement();
				if (options2 != option) {
					options2.put("optionActive", false);
				}
			}
		}
		// The invalidate runs on the main thread, and the refresh fires after 500 ms unless
		// another click or input cancels it first.
		DeviceUtils.runOnMainThread(new InvalidateTask(this));
		this.listView.pendingRefresh = new RefreshTask(this);
		this.listView.postDelayed(this.listView.pendingRefresh, 500L);
	}

	@Override
	public int getGroupCount() {
		return this.listView.filterItems.count();
	}

	/**
	 * The same delay pattern as onItemClick, but it posts DelayedRefreshTask and no invalidate.
	 * The inputs call it on each change, so typing refreshes once, 500 ms after the last
	 * keystroke.
	 */
	protected void scheduleRefresh() {
		if (this.listView.pendingRefresh != null) {
			this.listView.removeCallbacks(this.listView.pendingRefresh);
			this.listView.pendingRefresh = null;
		}
		this.listView.pendingRefresh = new DelayedRefreshTask(this);
		this.listView.postDelayed(this.listView.pendingRefresh, 500L);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Dictionary2 group = (Dictionary2) getGroup(groupPosition);
		Sequence options = (Sequence) group.get("options");
		return (Dictionary2) options.get(childPosition);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getSectionHeaderViewTypeCount() {
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Hidden groups have no children. An unexpanded group with an all option shows one child
		// while emptyView is null or empty. Otherwise all options show, minus the last two when
		// betweenOption exists but is inactive; e.g. 6 options give 4.
		int count = 0;
		Dictionary2 group = (Dictionary2) this.listView.filterItems.get(groupPosition);
		if (!ValueUtils.toBoolean(group.get("visible"))) {
			count = 0;
		} else if ((group.get("allOption") != null) && (!ValueUtils.toBoolean(group.get("expand"))) &&
				((this.listView.emptyView == null) || (this.listView.emptyView.getText().length() == 0))) {
			count = 1;
		} else {
			Sequence options = (Sequence) group.get("options");
			if ((group.get("betweenOption") != null) && (!ValueUtils.toBoolean(((Dictionary2) group
					.get("betweenOption")).get("optionActive"))))
			{
				count = options.count() - 2;
			} else {
				count = options.count();
			}
		}
		return count;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.listView.filterItems.get(groupPosition);
	}

	@Override
	public boolean isGroupSelectable(int groupPosition) {
		return true;
	}
}
