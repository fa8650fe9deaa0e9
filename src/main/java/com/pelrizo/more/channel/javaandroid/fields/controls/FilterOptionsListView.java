/*
 * Builds a vertical list of filter groups from the sub-fields of a form field, one group per
 * sub-field; reference sub-fields get their options by running their query. setActiveFilters posts
 * a main-thread task that turns the incoming ControlData list into a map keyed by attribute, then
 * rebuildItems builds the groups, marks options that match those values through applyActiveValues,
 * and refreshes or creates the adapter. collectSelectedFilters reads the active flags back into
 * ControlData objects, and applyFilters hands them to the delegate. The loading flag is set while
 * the items are rebuilt, and filterItems is replaced only once the new list is complete.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.SessionResourceManager;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.RefField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

public class FilterOptionsListView extends MultipleOrientationListView {

	/**
	 * Keys read and written in each option dictionary inside a group's options list.
	 */
	protected static final String optionValueKey = "optionValue";
	protected static final String optionActiveKey = "optionActive";
	protected static final String optionMinValueKey = "optionMinValue";
	protected static final String optionMaxValueKey = "optionMaxValue";
	protected static final String optionTypeKey = "optionType";
	protected static final String visibleKey = "visible";
	protected static final String optionParentOptionKey = "optionParentOption";
	
	/**
	 * Option value of the "All" option, which is added only when a query returns more than
	 * maxVisibleOptions records.
	 */
	protected static final String showAllValue = "____SHOW_ALL____";
	/**
	 * Placeholders replaced in a formula option's value: FILTER by the field's filter property,
	 * MIN and MAX by the range bounds.
	 */
	protected static final String filterPlaceholder = "FILTER";
	protected static final String minPlaceholder = "MIN";
	protected static final String maxPlaceholder = "MAX";
	
	/**
	 * A query that returns 11 or more records gets an "All" option that is active by default, and
	 * its group starts collapsed.
	 */
	protected static final int maxVisibleOptions = 10;
	
	/**
	 * Keys read and written in each group dictionary held in filterItems.
	 */
	protected static final String fieldKey = "field";
	protected static final String nameKey = "name";
	protected static final String codeKey = "code";
	protected static final String optionsKey = "options";
	protected static final String expandKey = "expand";
	protected static final String allOptionKey = "allOption";
	protected static final String betweenOptionKey = "betweenOption";
	
	protected static final String optionNameKey = "optionName";
	protected static final String optionDetailKey = "optionDetail";
	
	protected ControlListener delegate;
	protected GridAdapterBase adapter;
	
	protected boolean loading = false;
	
	protected TextView emptyView = null;
	
	/**
	 * One group dictionary per sub-field of dataSource, in field order; rebuildItems replaces the
	 * whole sequence rather than editing it.
	 */
	protected Sequence filterItems = new ArrayList();
	/**
	 * Previous filter values keyed by attribute code; applyActiveValues reads this map to mark
	 * options active after a rebuild.
	 */
	protected Dictionary2 filterValues = new Hashtable();
	
	/**
	 * Runnable that calls applyFilters; clear removes any posted copy from the view's queue and
	 * then sets this field to null.
	 */
	protected Runnable pendingRefresh = new ApplyFiltersRunnable(this);
	
	protected FormField dataSource;
	
	/**
	 * Marks options active where they match the stored value for the group's code. The stored
	 * label is matched if set, else the value. A Dictionary2 value (multi-select) matches every
	 * option whose value is one of its keys, and any other value must equal the option value. E.g.
	 * a stored map {5:5, 7:7} for a group marks the options with values 5 and 7 active and
	 * switches All off. Min and max options take the stored extraA and extraB. Options are only
	 * ever switched on here, apart from All.
	 */
	private void applyActiveValues(Sequence items) {
		Dictionary2 item;
		for (Enumeration e = items.elements(); 
				e.hasMoreElements(); ) {
			item = (Dictionary2) e.nextElement();		
			String key = (String)item.get(codeKey);
			if (filterValues.get(key) != null) {
				ControlData prevValue = (ControlData)filterValues.get(key);
				Object pValue = prevValue.getValue();
				if (prevValue.getLabel() != null) {
					pValue = prevValue.getLabel();
				}
				Dictionary2 all = (Dictionary2)item.get(allOptionKey);
				Sequence options = (Sequence)item.get(optionsKey);
				boolean activeFound = false;
				for (Enumeration e2 = options.elements(); 
						e2.hasMoreElements(); ) {
					Dictionary2 opt = (Dictionary2) e2.nextElement();
					if (all != null && opt == all)
						continue;
					String optionName = (String)opt.get(optionNameKey);
					Object optionValue = opt.get(optionValueKey);
					if (pValue instanceof Dictionary2) {
						if (((Dictionary2)pValue).get(optionValue) != null) {
							opt.put(optionActiveKey, true);
							activeFound = true;
						}
					} else if (pValue.equals(optionValue)) {
						opt.put(optionActiveKey, true);
						activeFound = true;
					}
					if (optionMinValueKey.equals(optionName) && prevValue.getExtraA() != null) {
						opt.put(optionValueKey, prevValue.getExtraA());
					} else if (optionMaxValueKey.equals(optionName) && prevValue.getExtraB() != null) {
						opt.put(optionValueKey, prevValue.getExtraB());
					}
				}
				if (all != null && activeFound) {
					all.put(optionActiveKey, false);
				}
			}
		}
	}
	
	/**
	 * Indexes the given ControlData list by attribute into a fresh map; a null list gives an empty
	 * map, so no option is marked active afterwards.
	 */
	protected void rebuildFilterValues(Sequence filters) {
		if (filters == null) {
			filters = new ArrayList();
		}
		Dictionary2 seed = new Hashtable();
		Enumeration el = filters.elements();
		while (el.hasMoreElements()) {
			ControlData cdat = (ControlData)el.nextElement();
			seed.put(cdat.getAttribute(), cdat);
		}
		filterValues = seed;
	}
	
	/**
	 * Rebuilds filterItems from dataSource's sub-fields. Any existing adapter is invalidated first
	 * on the main thread. Each field becomes a group with a name, a code and options, and only
	 * RefField sub-fields get options, one per record their query returns. Saved values are
	 * applied last, and then the adapter is refreshed, or created on the first build.
	 */
	protected void rebuildItems() {
		loading = true;
		if (mAdapter != null) {
			DeviceUtils.runOnMainThread(new InvalidateAdapterRunnable(this));
		}
		Sequence o = new ArrayList();
		for (int i = 0; i < dataSource.getFields().count(); i++) {
			FormField fld = (FormField)dataSource.getFields().get(i);
			Dictionary2 sum = new Hashtable();
			sum.put(visibleKey, true);
			sum.put(nameKey, fld.getName());
			// The code is the field's "filter" property, falling back to "codeField" and then to
			// the field id.
			sum.put(codeKey, fld.getStringPropertyOr("filter", fld.getStringPropertyOr("codeField", fld.getId())));
			sum.put(fieldKey, fld);
			
			if (fld instanceof RefField) {
				// Execute query
				RefField rfl = (RefField)fld;
				// The query uses rules built from a copy of the field's own properties and runs
				// against the field's current entity.
				QueryRules q = new QueryRules(rfl.copyProperties());
				Sequence c = rfl.searchWithRules(rfl.getCurrentEntity(), -1, q, "");
				Sequence options = new ArrayList();
				
				Dictionary2 allOption = null;
				// E.g. 12 records exceed the limit of 10, so an active All option is put first and
				// the group is marked not expanded.
				if (c.count() > maxVisibleOptions) {
					allOption = new Hashtable();
					allOption.put(optionNameKey, SessionResourceManager.getText("All", null, dataSource.getPage().getKernel()));
					allOption.put(optionValueKey, showAllValue);
					allOption.put(optionActiveKey, true);
					allOption.put(visibleKey, true);
					options.add(allOption);
					sum.put(allOptionKey, allOption);
					sum.put(expandKey, false);
				}
				Enumeration e2 = c.elements();
				while (e2.hasMoreElements()) {
					Dictionary2 rec = (Dictionary2)e2.nextElement();
					Dictionary2 opt = new Hashtable();
					opt.put(visibleKey, true);
					// The option value is the record's key column; the label and detail come from
					// the display columns.
					opt.put(optionValueKey, rec.get(rfl.getKey()));
					String txt;
					// The label is the first display column, trimmed and untranslated. The other
					// non-empty columns are translated and joined with " - " into the detail. E.g.
					// columns name, city, zip holding "Ann ", "Rome" and "" give label "Ann" and
					// detail "Rome".
					if (rfl.getColumnNames().length > 0) {
						txt = (String)rec.get(rfl.getColumnNames()[0]);
						if (txt != null)
							txt = txt.trim();
						
						if (rfl.getColumnNames().length > 1) {
							StringBuilder detail = new StringBuilder("");
							for (int d = 1; d < rfl.getColumnNames().length; d++) {
								String detailText = (String)rec.get(rfl.getColumnNames()[d]);
								if (!StringUtils.isNullOrEmpty(detailText)) {
									detailText = dataSource.translate(detailText.trim(), null);
									if (detail.length() > 0) {
										detail.append(" - ");
									}
									detail.append(detailText);
								}
							}
							opt.put(optionDetailKey, detail);
						}
					} else {
						// With no display columns, the label is the translated, trimmed value of
						// the column named by "resultTextFields", which defaults to "name".
						txt = dataSource.translate(((String)rec.get(rfl.getStringPropertyOr("resultTextFields", "name"))).trim(), null);
					}
					// An empty or null label leaves optionName unset on the option.
					if (!StringUtils.isNullOrEmpty(txt)) {
						opt.put(optionNameKey, txt);
					}
					options.add(opt);
					
					String optionName = (String)rec.get(codeKey);
					// A record whose code begins with "between" gets two extra options right after
					// its own: a min dated one year back and a max dated now, both yyyy-MM-dd,
					// typed by the field's filterType and linked back to the record's option. That
					// option is stored as the group's between option.
					if (optionName != null && optionName.startsWith("between")) {
						DateTime currentTime = DateTime.now();
						DateTime oneYearAgoTime = currentTime.addYears(-1.0);
						Dictionary2 optMin = new Hashtable();
						optMin.put(optionNameKey, optionMinValueKey);
						optMin.put(optionValueKey, oneYearAgoTime.toString("yyyy-MM-dd"));
						optMin.put(optionTypeKey, fld.getProperty("filterType"));
						optMin.put(optionParentOptionKey, opt);
						options.add(optMin);
						Dictionary2 optMax = new Hashtable();
						optMax.put(optionNameKey, optionMaxValueKey);
						optMax.put(optionValueKey, currentTime.toString("yyyy-MM-dd"));
						optMax.put(optionTypeKey, fld.getProperty("filterType"));
						optMax.put(optionParentOptionKey, opt);
						options.add(optMax);
						
						sum.put(betweenOptionKey, opt);
					}
				}
				sum.put(optionsKey, options);
			} else {
				// Non-reference sub-fields still get a group, but with an empty options list.
				sum.put(optionsKey, new ArrayList());
			}
			o.add(sum);
		}
		// Saved values are applied before filterItems is swapped, so the adapter never reads
		// options that are not yet marked.
		applyActiveValues(o);
		filterItems = o;
		loading = false;
		if (mAdapter != null) {
			DeviceUtils.runOnMainThread(new InvalidateAdapterFinishRunnable(this));
		} else {
			// On the first build there is no adapter yet, so one is created and attached to this
			// list.
			setAdapter(new OptionGroupAdapter(this, this.getContext(), LayoutResourceIds.simple_list_item, null));
		}
	}
	
	/**
	 * Reports the current selection to the delegate; without a delegate it does nothing.
	 */
	protected void applyFilters() {
		if (delegate != null) {
			delegate.onControlUpdated(this, collectSelectedFilters());
		}
	}
	
	/**
	 * Turns the active options back into ControlData, with at most one entry per group and none
	 * for groups without a selection.
	 */
	protected Sequence collectSelectedFilters() {
		Sequence out = new ArrayList();
		Enumeration e1 = filterItems.elements();
		while (e1.hasMoreElements()) {
			Dictionary2 item = (Dictionary2)e1.nextElement();
			Sequence options = (Sequence)item.get(optionsKey);
			Dictionary2 all = (Dictionary2)item.get(allOptionKey);
			
			// A group whose All option is active contributes nothing, because it means no
			// restriction.
			if (all != null && ValueUtils.toBoolean(all.get(optionActiveKey))) {
				continue;
			}
			// Groups with an All option are multi-select: each active option value is put in a map
			// as both key and value.
			if (all != null) {
				Dictionary2 multi = new Hashtable(); 
				Enumeration e2 = options.elements();
				while (e2.hasMoreElements()) {
					Dictionary2 opt = (Dictionary2)e2.nextElement();
					if (ValueUtils.toBoolean(opt.get(optionActiveKey))) {
						multi.put(opt.get(optionValueKey), opt.get(optionValueKey));
					}
				}
				// The group is reported only when some, but not all, real options are active;
				// count minus one leaves out All. E.g. All plus 11 options with 3 active gives a
				// map of 3, while 11 active or none gives no entry.
				if (multi.count() != options.count() - 1 && multi.count() != 0) {
					ControlData cdat = new ControlData();
					cdat.setAttribute((String)item.get(codeKey));
					cdat.setValue(multi);
					out.add(cdat);
				}
			} else {
				// Single-select groups report the value of the first active option only.
				Object value = null;
				Enumeration e2 = options.elements();
				while (e2.hasMoreElements()) {
					Dictionary2 opt = (Dictionary2)e2.nextElement();
					if (ValueUtils.toBoolean(opt.get(optionActiveKey))) {
						value = opt.get(optionValueKey);
						break;
					}
				}
				if (value != null) {
					FormField fld = (FormField)item.get(fieldKey);
					ControlData cdat = new ControlData();
					cdat.setAttribute((String)item.get(codeKey));
					// For a RefField whose refAttribute is "formula", the option value is a
					// template. The raw value is kept as the label, so applyActiveValues can match
					// it later.
					if (fld instanceof RefField && "formula".equals(fld.getProperty("refAttribute"))) {
						// Formula filter - multiple parameters
						cdat.setLabel(value.toString());
						Dictionary2 between = (Dictionary2)item.get(betweenOptionKey);
						if (between != null && ValueUtils.toBoolean(between.get(optionActiveKey))) {
							// This takes the last two options as min and max, which holds when the
							// between record is the query's last record, since its range options
							// are appended right after it.
							Dictionary2 optionMin = (Dictionary2)options.get(options.count() - 2);
							Dictionary2 optionMax = (Dictionary2)options.get(options.count() - 1);
							cdat.setExtraA(optionMin.get(optionValueKey));
							cdat.setExtraB(optionMax.get(optionValueKey));
						}
						String filter = fld.getProperty("filter");
						// E.g. value "FILTER > MIN" with filter property "amount" and a min of 5
						// becomes "amount > 5".
						filter = ((String)value).replaceAll(filterPlaceholder, filter);
						if (cdat.getExtraA() != null) {
							filter = filter.replaceAll(minPlaceholder, cdat.getExtraA().toString());
						}
						if (cdat.getExtraB() != null) {
							filter = filter.replaceAll(maxPlaceholder, cdat.getExtraB().toString());
						}
						cdat.setValue(filter);
					} else {
						cdat.setValue(value);
					}
					out.add(cdat);
				}
			}
		}
		return out;
	}
	
	/**
	 * Resets to no selection. Cancels any posted refresh, forgets the saved values and blanks the
	 * empty view, then rebuilds so that All options start active again and single-select groups
	 * have nothing chosen, and finally notifies the delegate.
	 */
	protected void clear() {
		if (pendingRefresh != null) {
			this.removeCallbacks(pendingRefresh);
			pendingRefresh = null;
		}
		filterValues = new Hashtable();
		if (emptyView != null) {
			emptyView.setText("");
		}
		rebuildItems();
		if (delegate != null) {
			delegate.onControlSelected(this);
		}
	}
	
	/**
	 * dataSource must be set before setActiveFilters, because the posted rebuild reads its fields.
	 */
	public FilterOptionsListView(Context context, FieldControl fld, Sequence filters) {
		super(context, null);
        setOrientation(Orientation.Vertical);
        dataSource = fld;
        setActiveFilters(filters);
	}
	
	/**
	 * The rebuild is posted to the main thread, so the items change later rather than on return
	 * from this call.
	 */
	public void setActiveFilters(Sequence filters) {
		DeviceUtils.runOnMainThread(new SetActiveFiltersRunnable(this, filters));
	}
	
	public void setFilterOptionsViewControllerDelegate(ControlListener delegate) {
		this.delegate = delegate;
	} 
	
}
