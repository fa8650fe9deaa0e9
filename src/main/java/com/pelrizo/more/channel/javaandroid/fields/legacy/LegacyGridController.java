/*
 * Shows a form field's rows as an XY, pie or completion chart, with a legend panel, a filter
 * toolbar and a full-screen expanded view. onBeforeCreate reads the category, series and stack
 * fields and the chart type from properties, create builds the ChartHostView and its chart
 * control, and setValue hands each new value to a ChartDataLoadThread. buildSeries aggregates
 * every series into row groups and fills stackParents, while buildGroups stores per-index
 * replacement groups that getGroups reads before seriesGroups. The chart control pulls counts,
 * values, labels and colors through the data-source and delegate methods, which find rows through
 * getGroups, map indexes through resolveStackParent and read numbers through rowValue. The
 * selected row is kept in getItems, and actions chosen while the expanded view is open wait in
 * pendingAction until onHide.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.CtrlContainerChart;
import com.pelrizo.more.channel.javaandroid.fields.controls.ChartPointListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.ChartSeriesProvider;
import com.pelrizo.more.channel.javaandroid.fields.controls.ControlData;
import com.pelrizo.more.channel.javaandroid.fields.controls.ControlListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandedView;
import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandedViewListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.FilterOptionsListView;
import com.pelrizo.more.channel.javaandroid.fields.controls.FullscreenButton;
import com.pelrizo.more.channel.javaandroid.fields.controls.GridPosition;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartHostView;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartLabelPanel;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.ChartLegend;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion.ChartCompletionDataSource;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion.ChartCompletionDelegate;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion.ChartCompletionView;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie.PieChartDelegate;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie.PieChartView;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.pie.PieSliceValue;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy.CaptionDatasource;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy.CaptionDelegate;
import com.pelrizo.more.channel.javaandroid.fields.controls.charts.xy.XyChart;
import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.Span;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.SortColumn;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

/**
 * Legacy chart container field (XY, pie or completion chart) with an
 * expanded view and filter options.
 */
@SuppressLint({ "DefaultLocale", "RtlHardcoded" })
public class LegacyGridController extends SearchableListField implements
		ChartSeriesProvider, ChartPointListener, ExpandedViewListener,
		ChartCompletionDataSource, ChartCompletionDelegate, PieChartDelegate,
		CaptionDelegate, CaptionDatasource, ControlListener {

	// Hosts the chart control; showExpandedView moves the control out of it into the expanded view
	// and onHide moves it back.
	protected ChartHostView chartContainer;
	// Non-null only while the full-screen view is open; the action methods check it to decide
	// whether to defer their action to onHide.
	protected ExpandedView expandedView;
	// Legend shown in the expanded view's bottom half; updateDetailPanel does nothing while it is
	// null.
	protected ChartLegend detailPanel;
	// Built once in onBeforeCreate; getPaletteColor cycles through it.
	protected Sequence palette;
	// Set by buildToolbarButtons only when a filter field exists, and reset to null each time
	// showExpandedView rebuilds the toolbar.
	protected FullscreenButton filterButton;

	// Chosen in onBeforeCreate; Completion makes getGroups always read group 0 and makes
	// buildSeries aggregate only the first series.
	protected CtrlContainerChart.Type chartType;

	// Field named by the filter property, looked up among all page fields; filter toolbar buttons
	// exist only when it is found.
	protected FormField filterItem;
	// Field named by the caption property; its code field gives caption titles and its action runs
	// on caption clicks.
	protected FormField captionItem;
	// Category fields in property order; the one at index 0 supplies the code field that group
	// rows are keyed and sorted by.
	protected Sequence categoryItems;
	// Series fields read from dataSeries.0, dataSeries.1 and onward.
	protected Sequence seriesItems;
	// Parallel to seriesItems: entry i comes from dataSeries.i.stack, so getStackItem can use a
	// series index on this list directly.
	protected Sequence stackItems;
	// Row groups from addSeriesRows in series order: one per unstacked series, or one per distinct
	// stack value of a stacked series.
	protected Sequence seriesGroups;
	// One number per group, where only the first group of each series can be non-zero;
	// getStartAngle adds these per stack member.
	protected Sequence seriesSums;
	// One number per group, laid out like seriesSums; getWeight adds these per stack member.
	protected Sequence seriesTotals;
	// Replacement group lists keyed by group index, written by buildGroups; getGroups reads these
	// first and onControlSelected clears them.
	protected Dictionary2 groupsByIndex;
	// Per group index, the totals value buildGroups took from addSeriesRows; getStartAngle uses it
	// instead of seriesSums whenever labelsByIndex has an entry for that index.
	protected Dictionary2 extraByIndex;
	// Per group index, the sums value buildGroups took from addSeriesRows; getWeight adds it
	// instead of seriesTotals, and its presence also switches getStartAngle to extraByIndex.
	protected Dictionary2 labelsByIndex;
	// Maps an index to a parent index; it holds both the group-to-series entries recorded by
	// addSeriesRows and the stacked-series-to-first-series entries added by buildSeries. Null
	// until buildSeries runs, so resolveStackParent returns indexes unchanged before then.
	protected Dictionary2 stackParents;

	// Category value of the summed others row; labels show it as the translated "Other" and color
	// methods give it OTHERS_COLOR.
	protected static final String OTHERS_KEY = "___OTHERS___";
	protected static final int OTHERS_COLOR = ColorUtils
			.parseColor("#D9D9D9");

	protected static final int DEFAULT_LIMIT = 70;

	// Action deferred while the expanded view closes; onHide fires it when a row is selected and
	// then clears it.
	protected String pendingAction;
	protected FullscreenButton closeButton;
	// Created disabled next to the filter button; a point click enables it and a deselection
	// disables it again.
	private FullscreenButton navButton;

	// Aggregates the rows once per series with that series' query rules and gathers all groups in
	// series order; a Completion chart stops after the first series. Nothing changes when items is
	// null.
	protected void buildSeries(Sequence items) {
		if (items != null) {
			Dictionary2 fieldsContext = new Hashtable();
			// The aggregation rules can read the current time under "now".
			fieldsContext.put("now", getPage().getKernel().getCurrentTime());

			Sequence groups = new ArrayList();
			Sequence sums = new ArrayList();
			Sequence totals = new ArrayList();
			Dictionary2 extraInfo = new Hashtable();

			for (int series = 0; series < seriesItems.count(); series++) {
				if (series > 0
						&& chartType == CtrlContainerChart.Type.Completion) {
					break;
				}
				FormField formField = (FormField) seriesItems.get(series);
				Sequence entries = QueryEngine
						.aggregate(
								items,
								new QueryRules(formField.copyProperties()),
								fieldsContext);
				// Here totals is passed in addSeriesRows' sums slot and sums in its totals slot,
				// so seriesSums ends up with the values that method writes as totals, and
				// seriesTotals with those it writes as sums.
				addSeriesRows(entries, items, series, groups, totals, sums,
						extraInfo);
			}

			seriesGroups = groups;
			seriesSums = sums;
			seriesTotals = totals;

			// Groups series fields by dataSeriesType, default bar, keeping seriesItems order
			// inside each type.
			Dictionary2 seriesTypes = new Hashtable();
			for (int i = 0; i < seriesItems.count(); i++) {
				FormField series = (FormField) seriesItems.get(i);
				String type = series.getStringPropertyOr("dataSeriesType", "bar");
				if (seriesTypes.get(type) == null) {
					seriesTypes.put(type, new ArrayList());
				}
				((Sequence) seriesTypes.get(type)).add(series);
			}
			Enumeration typeKeys = seriesTypes.keys();
			while (typeKeys.hasMoreElements()) {
				String type = (String) typeKeys.nextElement();
				// For each stacked type used by more than one series, every later series of that
				// type is mapped to the first one, so resolveStackParent treats them as one stack.
				// Example: series 0 line, 1 and 3 stackedBar gives 3 mapped to 1.
				if ("stackedBar".equals(type) || "stackedLine".equals(type)) {
					Sequence seriesStack = (Sequence) seriesTypes.get(type);
					if (seriesStack.count() > 1) {
						int parentIndex = seriesItems.indexOf(seriesStack.get(0));
						for (int j = 1; j < seriesStack.count(); j++) {
							FormField stackItem = (FormField) seriesStack.get(j);
							Integer stackIndex = seriesItems.indexOf(stackItem);
							extraInfo.put(stackIndex, parentIndex);
						}
					}
				}
			}
			// The same map already holds the group-index entries from addSeriesRows, so both kinds
			// of keys share it.
			stackParents = extraInfo;
		}
	}

	// Keeps the rows of the value that pass every filter chosen in the filter options: a map
	// filter lists the accepted values, a formula filter (one with a label) is evaluated with the
	// row as fieldsValue, and any other filter value must equal the row's value.
	protected Sequence collectValues(Sequence items) {
		ArrayList codes = new ArrayList();
		// With no value or an empty one the result is empty; with no filters every row is kept.
		Sequence valueList = (Sequence) getValue();
		if (valueList != null && valueList.count() != 0) {
			for (int j = 0; j < valueList.count(); j++) {
				Dictionary2 projection = (Dictionary2) valueList.get(j);
				boolean matches = true;
				// Stops checking a row at the first filter it fails.
				for (int k = 0; matches && k < items.count(); k++) {
					ControlData filter = (ControlData) items.get(k);
					Object value = projection.get(filter.getAttribute());
					if (filter.getValue() instanceof Dictionary2) {
						matches = ((Dictionary2) filter.getValue()).contains(value);
					} else if (filter.getLabel() != null) {
						// The formula reads the row as fieldsValue from the page's request data,
						// which keeps that key after the call.
						Dictionary2 context = getPage().getContext().getRequestData();
						context.put("fieldsValue", projection);
						matches = ValueUtils.toBoolean(new FormulaEvaluator(context).evaluate((String) filter.getValue()));
					} else {
						matches = StringUtils.areEqual(filter.getValue(), value);
					}
				}
				if (matches) {
					codes.add(projection);
				}
			}
		}
		return codes;
	}

	// Rebuilds every series' groups from the given rows, taking distinct stack values from the
	// field's current value, and stores them as per-index replacements that getGroups reads before
	// seriesGroups. seriesGroups must already be set, since its count bounds the loop below; the
	// chart refresh is posted as a ChartDataChangedTask.
	protected void buildGroups(Sequence items) {
		Dictionary2 fieldsContext = new Hashtable();
		fieldsContext.put("now", getPage().getKernel().getCurrentTime());

		Sequence groups = new ArrayList();
		Sequence sums = new ArrayList();
		Sequence totals = new ArrayList();
		Dictionary2 extraInfo = new Hashtable();

		for (int j = 0; j < seriesItems.count(); j++) {
			FormField formField = (FormField) seriesItems.get(j);
			Sequence entries = QueryEngine.aggregate(items, new QueryRules(
					formField.copyProperties()), fieldsContext);
			addSeriesRows(entries, (Sequence) getValue(), j, groups, sums,
					totals, extraInfo);
		}

		// Indexes past the new groups get an empty list, so they show as empty rather than falling
		// back to the unfiltered groups; their labels and extras stay unset.
		for (int i = 0; i < seriesGroups.count(); i++) {
			if (i < groups.count()) {
				groupsByIndex.put(i, groups.get(i));
				labelsByIndex.put(i, sums.get(i));
				extraByIndex.put(i, totals.get(i));
			} else {
				groupsByIndex.put(i, new ArrayList());
			}
		}

		ChartHostView container = chartContainer;
		ChartDataChangedTask action = new ChartDataChangedTask(this, container);
		postLater(action);
	}

	@Override
	public String getLabel() {
		return super.resolveKey("contchart");
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		// Adds "filter" to the inherited hiddenHeaderItems; filtering is reached through the
		// toolbar that buildToolbarButtons creates.
		hiddenHeaderItems.add("filter");
		groupsByIndex = new Hashtable();
		extraByIndex = new Hashtable();
		labelsByIndex = new Hashtable();

		ArrayList categories = new ArrayList();
		ArrayList series = new ArrayList();
		ArrayList stack = new ArrayList();

		// Only the filter field is searched among all page fields; the caption, category, series
		// and stack fields are searched in fields.
		filterItem = findFieldByCode(this.getStringPropertyOr("filter", null), getPage()
				.getFields());
		captionItem = findFieldByCode(this.getStringPropertyOr("caption", null), fields);

		// A single dataCategory property wins; otherwise dataCategory.0, dataCategory.1 and onward
		// are read until the first missing index, so a gap ends the list.
		if (this.getStringPropertyOr("dataCategory", null) != null) {
			categories.add(findFieldByCode(
					this.getStringPropertyOr("dataCategory", null), fields));
		} else {
			for (int j = 0; this.getStringPropertyOr("dataCategory." + j, null) != null; j++) {
				categories.add(findFieldByCode(
						this.getStringPropertyOr("dataCategory." + j, null), fields));
			}
		}

		// Series are read the same way, and a stack entry is appended at the same index even when
		// no stack property is set, keeping both lists aligned.
		for (int j = 0; this.getStringPropertyOr("dataSeries." + j, null) != null; j++) {
			series.add(findFieldByCode(this.getStringPropertyOr("dataSeries." + j, null),
					fields));
			stack.add(findFieldByCode(
					this.getStringPropertyOr("dataSeries." + j + ".stack", null), fields));
		}

		categoryItems = categories;
		seriesItems = series;
		stackItems = stack;
		palette = new ArrayList(new Object[] {
				ColorUtils.parseColor("#FF0000"),
				ColorUtils.parseColor("#99CC00"),
				ColorUtils.parseColor("#FF9900"),
				ColorUtils.parseColor("#3399FF"),
				ColorUtils.parseColor("#FFFF00"),
				ColorUtils.parseColor("#DAC607"),
				ColorUtils.parseColor("#999999"),
				ColorUtils.parseColor("#FF6600"),
				ColorUtils.parseColor("#00CC00"),
				ColorUtils.parseColor("#FFCC00"),
				ColorUtils.parseColor("#CC0000"),
				ColorUtils.parseColor("#82BECF"),
				ColorUtils.parseColor("#00FF00"),
				ColorUtils.parseColor("#CC00FF"),
				ColorUtils.parseColor("#00CCFF"),
				ColorUtils.parseColor("#FF9999"),
				ColorUtils.parseColor("#0000FF"),
				ColorUtils.parseColor("#FF00FF"),
				ColorUtils.parseColor("#999900"),
				ColorUtils.parseColor("#996699"),
				ColorUtils.parseColor("#FFCC99") });

		// pie and donut both give Pie, completion gives Completion, and any other value, including
		// the default xy, gives XY.
		String type = getStringPropertyOr("chartType", "xy");
		if (type.equals("pie") || type.equals("donut")) {
			chartType = CtrlContainerChart.Type.Pie;
		} else if (type.equals("completion")) {
			chartType = CtrlContainerChart.Type.Completion;
		} else {
			chartType = CtrlContainerChart.Type.XY;
		}
	}

	// Each time the field is shown the chart starts with nothing selected.
	@Override
	public void onShow() {
		chartContainer.getChartControl().clearSelection();
	}

	@Override
	public ExpandedView getExpandedView() {
		return expandedView;
	}

	// pointIndex picks the group and stackIndex the row inside it; a row past the end counts as 0.
	@Override
	public float getValueAt(CtrlContainerChart chart, int stackIndex,
			int pointIndex) {
		Sequence groups = getGroups(pointIndex);
		return stackIndex < groups.count() ? rowValue(pointIndex, (Dictionary2) groups.get(stackIndex)) : 0.0F;
	}

	// Completion charts use group 0 only, and pagerPosition's column picks its row. Axis 0 reads
	// that row's value, any other axis reads the sub-row at pagerPosition's row in the row's
	// entries list, and out-of-range positions give 0. groupIndex is passed to rowValue as the
	// series index.
	@Override
	public float getCompletionValue(ChartCompletionView view,
			GridPosition pagerPosition, int groupIndex, int axisPosition) {

		Sequence groups = getGroups(0);

		if (pagerPosition.getColumn() >= groups.count()) {
			return 0;
		}

		Dictionary2 item = (Dictionary2) groups
				.get(pagerPosition.getColumn());

		if (axisPosition == 0) {
			return rowValue(groupIndex, item);
		} else {
			Sequence entries = (Sequence) item.get("entries");
			return pagerPosition.getRow() < entries.count() ? rowValue(
					groupIndex, (Dictionary2) entries.get(pagerPosition.getRow())) : 0;
		}
	}

	// One chart series per category field, not per series field.
	@Override
	public int getSeriesCount(CtrlContainerChart chart) {
		return categoryItems.count();
	}

	@Override
	public int getPointCount(CtrlContainerChart chart, int index) {
		return getGroups(index).count();
	}

	// Axis 0 counts the rows of group 0; another axis counts the entries of row groupIndex, and a
	// missing row or entries list gives 0.
	@Override
	public int getCompletionCount(ChartCompletionView view, int groupIndex,
			int axisPosition) {
		if (axisPosition == 0) {
			return getPointCount(view, 0);
		} else if (groupIndex < getGroups(0).count()) {
			Sequence entries = (Sequence) ((Dictionary2) getGroups(0)
					.get(groupIndex)).get("entries");
			if (entries != null) {
				return entries.count();
			}
		}

		return 0;
	}

	// Builds a pie label. A negative index asks for the center text, the series total; otherwise
	// the text is the category label, the formatted value and the percentage of the total on
	// separate lines, each part styled after locating it in the text.
	@Override
	public SpannableStringBuilder formatLabel(CtrlContainerChart chart,
			int index, int seriesIndex, PieSliceValue slice) {
		SpannableStringBuilder ret = new SpannableStringBuilder();

		if (index < 0) {

			if (getPointCount((CtrlContainerChart) null, seriesIndex) > 0) {
				// Whole totals print without decimals, others with two: 12.0 gives 12 and 12.345
				// gives 12.35.
				float weight = slice.getSeriesTotal();
				String fullLabel = weight == (long) weight ? String.format(
						"%.0f", weight) : String.format("%.2f", weight);
				ret.append(fullLabel);
				ret.setSpan(
						new AbsoluteSizeSpan(UiHelper.dpToPxInt(26.0F,
								getContext())), 0, fullLabel.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		} else {
			String fullLabel = new String();
			String textLabel = getLabel(chart, index, seriesIndex);
			if (textLabel.length() > 0) {
				fullLabel += textLabel + "\n";
			}
			String valueLabel = this.formatLabel(chart, slice.getValue(),
					seriesIndex);
			if (valueLabel.length() > 0) {
				fullLabel += valueLabel + "\n";
			}
			// No percent sign is added; value 25 of total 200 gives 12.50.
			String percentLabel = String.format("%.2f",
					(slice.getValue() / slice.getSeriesTotal()) * 100.0f);
			if (percentLabel.length() > 0) {
				fullLabel += percentLabel;
			}
			int color = getColorIndex(chart, index, seriesIndex);

			ret.append(fullLabel);
			// The category text gets 16dp, the percentage 16dp in light gray, and the value 26dp
			// in the slice color from getColorIndex.
			Span span = new Span(
					fullLabel.indexOf(textLabel), textLabel.length());
			if (span.getStart() != -1) {
				ret.setSpan(
						new AbsoluteSizeSpan(UiHelper.dpToPxInt(16.0F,
								getContext())), span.getStart(),
						span.getStart() + span.getLength(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			span = new Span(
					fullLabel.indexOf(percentLabel),
					percentLabel.length());
			if (span.getStart() != -1) {
				ret.setSpan(
						new AbsoluteSizeSpan(UiHelper.dpToPxInt(16.0F,
								getContext())), span.getStart(),
						span.getStart() + span.getLength(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ret.setSpan(new ForegroundColorSpan(Color.LTGRAY),
						span.getStart(), span.getStart() + span.getLength(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			span = new Span(
					fullLabel.indexOf(valueLabel), valueLabel.length());
			if (span.getStart() != -1) {
				ret.setSpan(
						new AbsoluteSizeSpan(UiHelper.dpToPxInt(26.0F,
								getContext())), span.getStart(),
						span.getStart() + span.getLength(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ret.setSpan(new ForegroundColorSpan(color), span.getStart(),
						span.getStart() + span.getLength(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}

		// Centers the whole label, the single-line total included.
		ret.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0,
				ret.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return ret;
	}

	// Sorts each group on its own with a SortComparator over the given per-category values and one
	// SortColumn on codeField with the given flag, returning the sorted groups in their original
	// order.
	protected Sequence sortedRowsBy(Sequence groups, Dictionary2 values, String codeField, boolean top) {

		Sequence ret = new ArrayList();

		for (int i = 0; i < groups.count(); i++) {
			ret.add(DataUtil.sortRows(
					(Sequence) groups.get(i),
					new SortComparator(this, values),
					new ArrayList(new Object[] { new SortColumn(codeField, top) })));
		}

		return ret;
	}

	// Collects distinct non-null codeField values, in first-seen order, from rows that also have a
	// category value; the contains check makes this quadratic in the number of distinct codes.
	protected Sequence distinctValues(Sequence items,
			String codeField, String categoryCodeField) {

		Sequence codes = new ArrayList();

		for (int j = 0; j < items.count(); j++) {
			Dictionary2 projection = (Dictionary2) items
					.get(j);

			Object code = projection.get(codeField);
			if (code != null && !codes.contains(code)
					&& projection.get(categoryCodeField) != null) {
				codes.add(code);
			}
		}

		return codes;
	}

	// Uses the series field after stack resolution; null when the index maps past the series list.
	@Override
	public String formatLabel(CtrlContainerChart chart, Object value,
			int seriesIndex) {
		FormField item = getSeriesItem(seriesIndex);
		return item != null ? item.toText(value) : null;
	}

	@Override
	public String formatValue(ChartCompletionView view,
			Object value, int groupIndex, int index) {
		FormField item = getSeriesItem(groupIndex);
		return item != null ? item.toText(value) : null;
	}

	// Turns one series' aggregated entries into chart groups, appending the groups to groups, one
	// number per group to sums and totals, and a group-index to series-index entry to extraInfo.
	// Each group is sorted by category and can then be cut to the top or bottom N rows, with the
	// remaining rows folded into one others row. sums gets the lowest negative per-category total
	// and totals the highest positive one.
	protected void addSeriesRows(Sequence entries, Sequence items,
			int seriesIndex, Sequence groups, Sequence sums,
			Sequence totals, Dictionary2 extraInfo) {
		FormField item = getSeriesItem(seriesIndex);
		FormField stackItem = getStackItem(seriesIndex);
		String stackCodeField = null;
		FormField categoryItem = getCategory(0);

		String categoryCodeField = categoryItem.getStringPropertyOr(
				"codeField", categoryItem.getId());
		Sequence matrix = new ArrayList();

		// Without a stack field the entries form a single group.
		if (stackItem == null) {
			matrix.add(entries);
		} else {
			stackCodeField = stackItem.getStringPropertyOr("codeField",
					stackItem.getId());
			Sequence stackValues = distinctValues(items,
					stackCodeField, categoryCodeField);

			// Builds one category-to-row map per stack value so all groups cover the same
			// categories. Example: entries (A,s1) and (B,s2) give group s1 = {A: entry, B:
			// placeholder} and group s2 = {A: placeholder, B: entry}; a placeholder holds only the
			// category and stack value.
			for (int i = 0; i < stackValues.count(); i++) {

				Object value = stackValues.get(i);
				Dictionary2 map = new Hashtable();

				for (int j = 0; j < entries.count(); j++) {
					Dictionary2 entry = (Dictionary2) entries
							.get(j);

					Object stackValue = entry.get(stackCodeField);
					if (stackValue != null) {
						Object categoryValue = entry
								.get(categoryCodeField);
						if (categoryValue != null) {
							// A real row replaces a placeholder put earlier for the same category;
							// a placeholder never replaces a row.
							if (stackValue.equals(value)) {
								map.put(categoryValue, entry);
							} else if (map.get(categoryValue) == null) {
								Dictionary2 baseEntry = new Hashtable();
								baseEntry
										.put(categoryCodeField, categoryValue);
								baseEntry.put(stackCodeField, value);
								map.put(categoryValue, baseEntry);
							}
						}
					}
				}

				// The map's order does not matter; the sort below sets the final order.
				matrix.add(new ArrayList(map.value()));
			}
		}

		Sequence addedGroups = new ArrayList();
		Dictionary2 topValues = new Hashtable();
		Dictionary2 bottomValues = new Hashtable();

		for (int i = 0; i < matrix.count(); i++) {

			// The key is this group's index across all series, counting groups appended before
			// this call.
			extraInfo.put(Integer.valueOf(groups.count() + addedGroups.count()),
					seriesIndex);
			Sequence rows = DataUtil.sortRowsDefault(
					(Sequence) matrix.get(i),
					new ArrayList(new Object[] { new SortColumn(categoryCodeField,
							true) }));
			addedGroups.add(rows);

			// topValues totals non-negative values per category and bottomValues negative ones;
			// they end up as the series' upper and lower extremes.
			for (int j = 0; j < rows.count(); j++) {

				Dictionary2 dictionary2 = (Dictionary2) rows.get(j);
				Object category = dictionary2.get(categoryCodeField);
				if (category != null) {

					double sum = rowValue(seriesIndex, dictionary2);
					if (sum >= 0.0D) {

						double val = sum
								+ ValueUtils.toDouble(
										topValues.get(category), 0.0D);
						topValues.put(category, val);
					} else {

						double val = sum
								+ ValueUtils.toDouble(
										bottomValues.get(category), 0.0D);
						bottomValues.put(category, val);
					}
				}
			}
		}

		// A missing or unreadable top or bottom property gives -1, meaning no limit; top is
		// checked before bottom throughout.
		int top = ValueUtils.toInt(item.getProperty("top"), -1);
		int bottom = ValueUtils.toInt(item.getProperty("bottom"), -1);

		boolean limit = top > 0 || bottom > 0;

		if (limit) {
			boolean others = ValueUtils.toBoolean(item.getProperty("bottom"), true);

			// The sort flag is true only when no top limit is set.
			Sequence sorted = sortedRowsBy(matrix, topValues, categoryCodeField,
					top <= 0);

			int max = 0;
			if (sorted.count() > 0) {
				max = ((Sequence) sorted.get(0)).count();
			}

			// A limit one short of the first group's row count is raised to the full count: with
			// 10 rows and top 9 all 10 rows are kept and the others row sums nothing, giving 0.
			if (top > 0 && top == max - 1) {
				top = max;
			} else if (bottom > 0 && bottom == max - 1) {
				bottom = max;
			}

			// Limits above the row count are capped; both checks use the first group's size only.
			if (top > 0 && top > max) {
				top = max;
			} else if (bottom > 0 && bottom > max) {
				bottom = max;
			}

			// The extremes are recomputed from the kept rows and the others row only.
			topValues = new Hashtable();
			bottomValues = new Hashtable();
			addedGroups = new ArrayList();

			for (int i = 0; i < sorted.count(); i++) {

				Sequence rows = (Sequence) sorted
						.get(i);
				Sequence result = new ArrayList();
				// bottomSpan covers the kept rows and topSpan the rest that go into the others
				// row; with top 3 and 5 rows, rows 0 to 2 are kept and rows 3 and 4 are summed.
				Span topSpan = new Span(-1, -1);
				Span bottomSpan;
				if (top > 0) {
					bottomSpan = new Span(0, top);
					if (others) {
						topSpan = new Span(top, rows.count() - top);
					}
				} else {
					bottomSpan = new Span(0, bottom);
					if (others) {
						topSpan = new Span(bottom, rows.count() - bottom);
					}
				}

				for (int j = bottomSpan.getStart(); j < bottomSpan.getStart() + bottomSpan.getLength()
						&& j < rows.count(); j++) {

					Dictionary2 row = (Dictionary2) rows.get(j);
					result.add(row);
					Object category = row.get(categoryCodeField);

					double sum = rowValue(seriesIndex, row);
					if (sum >= 0.0D) {

						double val = sum
								+ ValueUtils.toDouble(
										topValues.get(category), 0.0D);
						topValues.put(category, val);
					} else {

						double val = sum
								+ ValueUtils.toDouble(
										bottomValues.get(category), 0.0D);
						bottomValues.put(category, val);
					}
				}

				// The remaining rows are summed into a single "others" row
				if (others && result.count() > 0) {
					Dictionary2 restRow = (Dictionary2) result
							.get(0);

					Dictionary2 newRow = new Hashtable();
					newRow.put(categoryCodeField, "___OTHERS___");
					if (stackCodeField != null) {
						// The others row takes the first kept row's stack value so it stays in
						// that stack.
						newRow.put(stackCodeField, restRow.get(stackCodeField));
					}

					float value = 0.0F;
					// Example: values 10, 8, 6, 4, 2 with top 3 keep 10, 8 and 6 and give an
					// others value of 6.
					for (int j = topSpan.getStart(); j < topSpan.getStart() + topSpan.getLength()
							&& j < rows.count(); j++) {
						value += rowValue(seriesIndex,
								(Dictionary2) rows.get(j));
					}

					// The summed value is stored under "value.<series index>", not under the
					// series' code field.
					newRow.put("value." + seriesIndex, value);
					result.add(newRow);

					Object category = newRow.get(categoryCodeField);

					double sum = ValueUtils.toDouble(newRow.get("value." + seriesIndex));
					if (sum >= 0.0D) {

						double val = sum
								+ ValueUtils.toDouble(
										topValues.get(category), 0.0D);
						topValues.put(category, val);
					} else {

						double val = sum
								+ ValueUtils.toDouble(
										bottomValues.get(category), 0.0D);
						bottomValues.put(category, val);
					}
				}

				addedGroups.add(result);
			}
		}

		((ArrayList) groups).addRange(addedGroups);

		// Double.MIN_VALUE is the smallest positive double, so with no positive totals this stays
		// a tiny positive number rather than 0.
		double positive = Double.MIN_VALUE;
		Enumeration keys = topValues.keys();
		while (keys.hasMoreElements()) {

			positive = Math.max(
					ValueUtils.toDouble(topValues.get(keys.nextElement())),
					positive);
		}
		if (positive < 0.0D) {
			positive = 0.0D;
		}

		double negative = 0.0D;
		keys = bottomValues.keys();
		while (keys.hasMoreElements()) {

			negative = Math.min(
					ValueUtils.toDouble(bottomValues.get(keys.nextElement())),
					negative);
		}

		// One entry per group just added: the first carries this series' extremes and the rest 0,
		// so these lists stay aligned with groups.
		for (int h = 0; h < matrix.count(); h++) {
			if (h == 0) {
				sums.add(Double.valueOf(negative));
				totals.add(Double.valueOf(positive));
			} else {
				sums.add(0);
				totals.add(0);
			}
		}
	}

	// Handles cleared filters: drops the replacement groups so getGroups falls back to
	// seriesGroups, forgets the chosen filters, resets the chart and posts a refresh.
	@Override
	public void onControlSelected(FilterOptionsListView control) {
		filterButton.setSelected(false);
		groupsByIndex.clear();
		labelsByIndex.clear();
		extraByIndex.clear();
		pendingItems = null;
		ChartHostView container = chartContainer;
		container.getChartControl().onReset();
		ChartSelectionRefreshTask action = new ChartSelectionRefreshTask(this,
				container);
		postLater(action);
	}

	// An empty choice counts as clearing. Otherwise the filters are kept in pendingItems so the
	// next filter dialog starts from them, the chart shows loading, and a ChartSortThread works on
	// the items in the background.
	@Override
	public void onControlUpdated(FilterOptionsListView control,
			Sequence items) {
		if (items == null || items.count() == 0) {
			onControlSelected(control);
		} else {
			filterButton.setSelected(true);
			pendingItems = items;
			ChartHostView container = chartContainer;
			container.getChartControl().onReset();
			container.getChartControl().setLoading(true, true);
			new ChartSortThread(this, "ContainerChart_legacy", items, container)
					.start();
		}
	}

	// Makes the tapped row the only selected item, with its category code copied under "code".
	// Index 0 takes the row at groupIndex in group 0; other indexes take the entry at position
	// groupIndex in that row's entries, read with that index's category field. The category action
	// is deferred to onHide while the expanded view is open, otherwise fired at once when
	// non-empty.
	@Override
	public void onItemAction(int groupIndex, int index) {
		Dictionary2 item = (Dictionary2) getGroups(0)
				.get(groupIndex);

		getItems().clear();
		FormField categoryItem = getCategory(index);
		if (index == 0) {
			Dictionary2 value = new Hashtable(item);
			value.put(
					"code",
					item.get(categoryItem.getStringPropertyOr("codeField",
							categoryItem.getId())));
			getItems().add(value);
		} else {
			Dictionary2 parent = (Dictionary2) ((Sequence) item
					.get("entries")).get(groupIndex);

			Dictionary2 value = new Hashtable(parent);
			value.put("code", parent.get(categoryItem.getStringPropertyOr("codeField",
					categoryItem.getId())));
			getItems().add(value);
		}

		if (expandedView != null) {
			pendingAction = categoryItem.getAction();
			expandedView.hide();
		} else if (StringUtils.isNullOrEmpty(categoryItem
				.getAction()) == false) {
			fireNamedAction(categoryItem.getAction());
		}
	}

	// Counts the entries of row index in group seriesIndex, 0 when it has none.
	@Override
	public int getCaptionCount(int index, int seriesIndex) {
		Dictionary2 item = (Dictionary2) getGroups(seriesIndex).get(index);
		Sequence entries = (Sequence) item.get("entries");
		return entries != null ? entries.count() : 0;
	}

	// Caption clicks react only when a caption field with an action exists.
	@Override
	public boolean isCaptionEnabled() {
		return captionItem != null
				&& StringUtils.isNullOrEmpty(captionItem.getAction()) == false;
	}

	// Opens the full-screen view. The legend and toolbar are rebuilt on every call, while the
	// chart control is moved from its host into the view's top half only when the view is first
	// created; onHide moves it back.
	protected void showExpandedView() {
		ChartHostView container = chartContainer;
		if (detailPanel != null) {
			// An Android view can have only one parent, so the old legend is detached before a new
			// one replaces it.
			if (detailPanel.getParent() != null) {
				ViewGroup parent = (ViewGroup) detailPanel.getParent();
				parent.removeView(detailPanel);
				detailPanel = null;
			}
		}

		if (filterButton != null) {
			filterButton = null;
		}

		detailPanel = new ChartLegend(getContext());
		Sequence items = buildToolbarButtons();

		if (items.count() > 0) {
			detailPanel.setOptions(items);
		}

		// The new legend starts out showing whatever point the chart already has selected.
		updateDetailPanel(container.getChartControl()
				.getSelectedIndexPath());
		if (expandedView == null) {
			expandedView = new ExpandedView(getContext());
			expandedView.setOnExpandedViewListener(this);
			// The page's form control must be a FieldControl for this cast to work.
			expandedView
					.setFieldsContainer(((FieldControl) getPage()
							.findFormControl())
							.getFieldsContainer());
			expandedView.attachToDecor();
			expandedView.setOriginView(container);

			// The control has to leave its host before it can be added to the top view.
			container.removeView(container.getChartControl());
			expandedView.getTopView().addView(container.getChartControl());
			expandedView.getBottomView().addView(detailPanel);
			expandedView.getBottomView().setVisibility(View.VISIBLE);

			// The title falls back to the page name when the field has none.
			expandedView.setTitle(getName() != null ? getName() : getPage()
					.getName());
		}

		expandedView.show();
	}

	// Returns no buttons without a filter field; otherwise the filter button, marked selected
	// while filters are chosen, and the navigation button, disabled until a point is clicked.
	protected Sequence buildToolbarButtons() {
		Sequence ret = new ArrayList();

		if (filterItem != null) {
			FullscreenButton button = new FullscreenButton(
					getContext());
			button.setImageResource(DrawableIds.icon_filter_selected);
			button.setOnClickListener(new GridRemoveClickListener(this));
			button.setSelected(pendingItems != null
					&& pendingItems.count() > 0);

			navButton = new FullscreenButton(getContext());
			navButton.setImageResource(DrawableIds.navigation_forward);
			navButton.setOnClickListener(new GridRefreshClickListener(this));
			navButton.setEnabled(false);

			ret.add(button);
			ret.add(navButton);

			filterButton = button;
		}

		return ret;
	}

	// The filter button opens the filter options of the filter field, starting from the filters
	// chosen before. The choice comes back through onControlUpdated or onControlSelected.
	void onRemoveClick(View view) {
		// Passing pendingItems lets the dialog start with the current filters.
		FilterOptionsListView options = new FilterOptionsListView(getContext(), (FieldControl) filterItem, pendingItems);
		options.setFilterOptionsViewControllerDelegate(this);
		MessageDialog.show(getContext(), options, new Hashtable(), "filters");
	}

	/**
	 * Runs the select action. If the expanded view is open, the action is kept
	 * as pending and the view is closed.
	 */
	protected void runSelectAction() {

		if (expandedView != null) {
			pendingAction = getSelectAction();
			expandedView.hide();
		} else if (StringUtils.isNullOrEmpty(getSelectAction()) == false) {
			fireSelectAction();
		}
	}

	/**
	 * Runs the caption action, if it exists. If the expanded view is open, the
	 * action is kept as pending and the view is closed.
	 */
	protected void runCaptionAction() {

		// captionItem must be set, since both branches read its action.
		if (expandedView != null) {
			pendingAction = captionItem.getAction();
			expandedView.hide();
		} else if (StringUtils.isNullOrEmpty(captionItem.getAction()) == false) {
			fireNamedAction(captionItem.getAction());
		}
	}

	// Adds one value per stack member of index: the labelsByIndex entry for index when there is
	// one, added once per member, otherwise the member's seriesTotals entry. Example: members 1
	// and 3 with no entry give seriesTotals[1] + seriesTotals[3].
	@Override
	public float getWeight(CtrlContainerChart chart, int index) {
		Sequence members = getStackMembers(index);
		float weight = 0.0F;

		for (int j = 0; j < members.count(); j++) {
			int seriesIndex = ValueUtils.toInt(members.get(j));
			if (labelsByIndex.get(index) != null) {
				weight += ValueUtils.toFloat(labelsByIndex.get(index));
			} else {
				weight += ValueUtils.toFloat(seriesTotals.get(seriesIndex));
			}
		}

		return weight;
	}

	// Completion charts count series fields; other charts count the groups built so far, 0 before
	// buildSeries.
	@Override
	public int getTotalCount(CtrlContainerChart chart) {
		return chartType == CtrlContainerChart.Type.Completion ? seriesItems
				.count() : (seriesGroups != null ? seriesGroups.count() : 0);
	}

	// Labels come from category 0's code field in row index of group seriesIndex; the others row
	// reads as the translated "Other".
	@Override
	public String getLabel(CtrlContainerChart chart, int index,
			int seriesIndex) {
		FormField item = getCategory(0);
		String codeField = item
				.getStringPropertyOr("codeField", item.getId());
		Dictionary2 dictionary2 = (Dictionary2) getGroups(
				seriesIndex).get(index);
		Object value = dictionary2.get(codeField);
		return value instanceof String && "___OTHERS___".equals(value) ? translateMessage("Other")
				: item.toText(value);
	}

	// index picks the category field: index 0 reads the row at the pager column of group
	// groupIndex, other indexes its sub-row at the pager row. An out-of-range sub-row leaves the
	// value null for toText.
	@Override
	public String getLabel(ChartCompletionView view,
			GridPosition pagerPosition, int groupIndex, int index) {

		FormField item = getCategory(index);
		String codeField = item
				.getStringPropertyOr("codeField", item.getId());

		Dictionary2 dictionary2 = (Dictionary2) getGroups(
				groupIndex).get(pagerPosition.getColumn());

		Object value = null;

		if (index == 0) {
			value = dictionary2.get(codeField);
		} else {
			Sequence entries = (Sequence) dictionary2
					.get("entries");
			if (pagerPosition.getRow() < entries.count()) {
				Dictionary2 entry = (Dictionary2) entries
						.get(pagerPosition.getRow());
				value = entry.get(codeField);
			}
		}

		return value instanceof String && "___OTHERS___".equals(value) ? translateMessage("Other")
				: item.toText(value);
	}

	// Works like getWeight, but the override comes from extraByIndex, chosen when labelsByIndex
	// has an entry for index, and the fallback from seriesSums.
	@Override
	public float getStartAngle(CtrlContainerChart chart, int index) {
		Sequence members = getStackMembers(index);
		float startAngle = 0.0F;

		for (int j = 0; j < members.count(); j++) {
			int seriesIndex = ValueUtils.toInt(members.get(j));
			if (labelsByIndex.get(index) != null) {
				startAngle += ValueUtils.toFloat(extraByIndex.get(index));
			} else {
				startAngle += ValueUtils.toFloat(seriesSums.get(seriesIndex));
			}
		}

		return startAngle;
	}

	// A series without a backgroundColor style uses its palette color for every point. Otherwise
	// the color comes from the row, or from its sub-row at the pager row when index is above 0:
	// the others row gets OTHERS_COLOR, a style starting with "(" is evaluated as a formula, any
	// other style is parsed as a color.
	@Override
	public int getColor(ChartCompletionView view,
			GridPosition pagerPosition, int groupIndex, int index) {
		FormField seriesItem = (FormField) seriesItems.get(groupIndex);
		String bgColor = (String) seriesItem
				.getStyle("backgroundColor");
		if (StringUtils.isNullOrEmpty(bgColor)) {
			return getPaletteColor(groupIndex);
		}

		FormField item = getCategory(index);
		String codeField = item
				.getStringPropertyOr("codeField", item.getId());

		Dictionary2 dictionary2 = (Dictionary2) getGroups(
				groupIndex).get(pagerPosition.getColumn());

		if (index > 0) {
			Sequence entries = (Sequence) dictionary2
					.get("entries");
			if (pagerPosition.getRow() < entries.count()) {
				dictionary2 = (Dictionary2) entries
						.get(pagerPosition.getRow());
			}
		}

		Object value = dictionary2.get(codeField);
		if (value instanceof String && OTHERS_KEY.equals(value)) {
			return OTHERS_COLOR;
		} else if (bgColor.startsWith("(")) {
			// Colors starting with "(" are formulas evaluated against the row
			Dictionary2 context = getPage().getContext().getRequestData();
			context.put("fieldsValue", dictionary2);
			FormulaEvaluator evaluator = new FormulaEvaluator(context);
			String result = (String) evaluator.evaluate(bgColor);
			return ColorUtils.parseColor(result);
		} else {
			return ColorUtils.parseColor(bgColor);
		}
	}

	// Legend title: the stack field's text for row index when the series is stacked and has
	// groups, otherwise the series name.
	@Override
	public String getValueText(CtrlContainerChart chart, int index,
			int seriesIndex) {
		FormField items = getStackItem(seriesIndex);
		Sequence groups = getGroups(seriesIndex);

		if (items == null || groups == null || groups.count() == 0) {
			return getSeriesItem(seriesIndex).getName();
		}

		Dictionary2 dictionary2 = (Dictionary2) groups.get(index);

		String codeField = items.getStringPropertyOr(
				"codeField", items.getId());
		return items.toText(dictionary2.get(codeField));
	}

	// Fills the legend for a selection whose row is the point and whose column is the series. Each
	// member of that series' stack gets an entry with its color, its stack value text and its
	// value formatted with the parent's series field; the title is the point's category label. A
	// null path or (-1, -1) clears the legend.
	protected void updateDetailPanel(GridPosition indexPath) {
		if (detailPanel != null) {
			if (indexPath == null
					|| (indexPath.getRow() == -1 && indexPath.getColumn() == -1)) {
				detailPanel.setTitle(null);
				detailPanel.setItems(null);
			} else {
				int groupIndex = indexPath.getRow();
				int index = indexPath.getColumn();
				int parentIndex = resolveStackParent(index);
				Sequence members = getStackMembers(parentIndex);
				Sequence items = new ArrayList();

				for (int i = 0; i < members.count(); i++) {
					int series = ValueUtils.toInt(members.get(i));

					ChartLabelPanel item = new ChartLabelPanel(getContext());
					item.getMarkerView().setBackgroundColor(
							getColorIndex((CtrlContainerChart) null, groupIndex, series));
					item.getTitleLabel().setText(
							getValueText((CtrlContainerChart) null, groupIndex, series));
					item.getSubtitleLabel()
							.setText(
									formatLabel(
											(CtrlContainerChart) null,
											Float.valueOf(this.getValueAt((CtrlContainerChart) null,
													groupIndex, series)),
											parentIndex));
					// Each legend entry is at least 60dp high.
					item.setMinimumHeight(UiHelper.dpToPxInt(60.0F, context2));
					items.add(item);
				}

				String title = getLabel((CtrlContainerChart) null, groupIndex, resolveStackParent(parentIndex));
				if (title == null) {
					title = "";
				}

				detailPanel.setTitle(title);
				detailPanel.setItems(items);
			}
		}
	}

	// Builds the views: the inherited container as a vertical LinearLayout, and a ChartHostView
	// filling its parent that holds the chart control for the chosen type plus a close button at
	// the right. The host is also stored in context, which getView returns for the chart row.
	@Override
	public void create() {
		super.create();
		container = new LinearLayout(getContext());
		((LinearLayout) container)
				.setOrientation(LinearLayout.VERTICAL);

		ChartHostView container = new ChartHostView(
				getContext());
		container
				.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		context = container;
		chartContainer = container;

		CtrlContainerChart chart;
		// Only XY charts get caption callbacks; the delegate and data source are this object for
		// every type.
		if (chartType == CtrlContainerChart.Type.XY) {
			chart = new XyChart(
					getContext());
			XyChart xyChart = (XyChart) chart;
			xyChart.setCaptionDelegate(this);
			xyChart.setCaptionDatasource(this);
		} else if (chartType == CtrlContainerChart.Type.Completion) {
			chart = new ChartCompletionView(
					getContext());
		} else {
			chart = new PieChartView(getContext());
		}

		chart.setChartDelegate(this);
		chart.setChartDataSource(this);

		// Captions stay on unless showCaption is set to false.
		boolean showLabel = ValueUtils.toBoolean(this.getPropertyOr(
				"showCaption", Boolean.valueOf(true)));
		if (!showLabel) {
			chart.setShowCaption(false);
		}

		container.setChartControl(chart);

		closeButton = new FullscreenButton(
				getContext());
		closeButton.setBackgroundColor(Color.LTGRAY);
		closeButton.setOnClickListener(new GridAddClickListener(this));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT;
		container.addView(closeButton, params);
		// Brought to the front so it stays above the chart control.
		closeButton.bringToFront();
	}

	// Without a backgroundColor style, pie charts color each slice by point index and other charts
	// each series by series index. With a style the color comes from row index of the series'
	// groups: OTHERS_COLOR for the others row or when there are no groups, a formula result for
	// styles starting with "(", else the parsed style.
	@Override
	public int getColorIndex(CtrlContainerChart chart, int index,
			int seriesIndex) {
		FormField seriesItem = getSeriesItem(seriesIndex);
		String bgColor = (String) seriesItem
				.getStyle("backgroundColor");
		if (StringUtils.isNullOrEmpty(bgColor)) {
			return chartType == CtrlContainerChart.Type.Pie ? getPaletteColor(index) : getPaletteColor(seriesIndex);
		}

		FormField item = getCategory(0);
		String codeField = item
				.getStringPropertyOr("codeField", item.getId());

		Sequence groups = getGroups(seriesIndex);
		if (groups == null || groups.count() == 0) {
			return OTHERS_COLOR;
		}

		Dictionary2 dictionary2 = (Dictionary2) groups.get(index);

		Object value = dictionary2.get(codeField);
		if (value instanceof String && OTHERS_KEY.equals(value)) {
			return OTHERS_COLOR;
		} else if (bgColor.startsWith("(")) {
			// The row is exposed to the formula as fieldsValue in the page's request data.
			Dictionary2 context = getPage().getContext().getRequestData();
			context.put("fieldsValue", dictionary2);
			FormulaEvaluator evaluator = new FormulaEvaluator(context);
			String result = (String) evaluator.evaluate(bgColor);
			return ColorUtils.parseColor(result);
		} else {
			return ColorUtils.parseColor(bgColor);
		}
	}

	// Stacked children use their parent's dataSeriesType, so a stack is drawn with one type; pie
	// charts always report Pie, and unknown types give Bar.
	@Override
	public CtrlContainerChart.SeriesType getSeriesType(CtrlContainerChart chart,
			int index) {
		String type = getSeriesItem(resolveStackParent(index)).getStringPropertyOr(
				"dataSeriesType", "bar");

		return chartType == CtrlContainerChart.Type.Pie ? CtrlContainerChart.SeriesType.Pie : "stackedBar"
				.equals(type) ? CtrlContainerChart.SeriesType.StackedBar : "stackedLine".equals(type) ? CtrlContainerChart.SeriesType.StackedLine : "line".equals(type) ? CtrlContainerChart.SeriesType.Line : CtrlContainerChart.SeriesType.Bar;
	}

	// Reads a row's number for a series. Outside Completion charts the index is first mapped to
	// its stack parent. A "value.<index>" key, written only on others rows, wins over the series
	// code field; a missing key or unreadable value gives 0. Example: an others row of series 1
	// holding "value.1" = 6 returns 6.
	protected float rowValue(int seriesIndex, Dictionary2 parent) {
		FormField item;
		if (chartType != CtrlContainerChart.Type.Completion) {
			seriesIndex = resolveStackParent(seriesIndex);
			item = getSeriesItem(seriesIndex);
		} else {
			item = (FormField) seriesItems.get(seriesIndex);
		}

		String codeField = item
				.getStringPropertyOr("codeField", item.getId());
		if (parent.contains("value." + seriesIndex)) {
			return (float) ValueUtils.toDouble(parent.get("value."
					+ seriesIndex), 0.0);
		} else {
			return parent.contains(codeField) ? (float) ValueUtils
					.toDouble(parent.get(codeField),
							0.0) : 0;
		}
	}

	// Selects the clicked point: the row comes from the stack parent's group, is copied with its
	// category code under "code" and becomes the only selected item, and the legend is rebuilt for
	// this point and series.
	@Override
	public void onPointClicked(CtrlContainerChart chart, int pointIndex,
			int seriesIndex) {
		Dictionary2 item = (Dictionary2) getGroups(
				resolveStackParent(seriesIndex)).get(pointIndex);

		getItems().clear();
		FormField categoryItem = getCategory(0);

		Dictionary2 value = new Hashtable(item);
		value.put("code", item.get(categoryItem.getStringPropertyOr("codeField",
				categoryItem.getId())));
		getItems().add(value);

		// Clearing first drops the previous point's legend entries before the new ones are built.
		updateDetailPanel((GridPosition) null);
		updateDetailPanel(new GridPosition(pointIndex, seriesIndex));
		if (navButton != null) {
			navButton.setEnabled(true);
		}
		chartContainer.getChartControl()
				.notifyDataSetChanged();
	}

	// A deselection empties the selection, disables navigation and clears the legend.
	@Override
	public void onPointSelected(CtrlContainerChart chart, int pointIndex,
			int seriesIndex) {
		getItems().clear();
		if (navButton != null) {
			navButton.setEnabled(false);
		}
		updateDetailPanel((GridPosition) null);
		chartContainer.getChartControl()
				.notifyDataSetChanged();
	}

	// One extra row for the chart after the inherited rows.
	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public String getType() {
		return "0000001019";
	}

	// Position 0 is the inherited row when there is one; every other position shows the chart host
	// kept in context.
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (position == 0 && super.getCount() > 0) {
			return super.getView(position, view, parent);
		} else {
			return (View) context;
		}
	}

	@Override
	public boolean isItemActionEnabled(int index) {
		FormField item = getCategory(index);
		return item != null
				&& StringUtils.isNullOrEmpty(item.getAction()) == false;
	}

	// Colors repeat every palette length, shaded by 0.1 per completed cycle: with the 21 colors,
	// index 23 gives color 2 shaded by 0.1 and index 45 gives color 3 shaded by 0.2.
	protected int getPaletteColor(int index) {
		int colorIndex = index % palette.count();
		int color = ((Integer) palette.get(colorIndex)).intValue();

		if (index >= palette.count()) {
			int cycles = index / palette.count();
			float factor = 0.1F * cycles;
			return ColorUtils.shade(color, factor);
		} else {
			return color;
		}
	}

	protected FormField getCategory(int index) {
		return index < categoryItems.count() ? (FormField) categoryItems.get(index) : null;
	}

	// A mapped index within range gets its own field; any other index gets its parent's field, or
	// null past the list. Example: with 2 mapped to 0, index 2 gives series 2 and index 1 gives
	// series 1.
	protected FormField getSeriesItem(int index) {
		int parentIndex = resolveStackParent(index);
		return parentIndex != index && index < seriesItems.count() ? (FormField) seriesItems.get(index)
				: parentIndex < seriesItems.count() ? (FormField) seriesItems.get(parentIndex) : null;
	}

	// Stack fields belong to the parent, so every member of a stack shares one.
	protected FormField getStackItem(int stackIndex) {
		stackIndex = resolveStackParent(stackIndex);
		return stackIndex < stackItems.count() ? (FormField) stackItems.get(stackIndex)
				: null;
	}

	// Completion charts have a single group list; replacement groups from buildGroups win over
	// seriesGroups.
	protected Sequence getGroups(int index) {
		if (chartType == CtrlContainerChart.Type.Completion) {
			index = 0;
		}

		return groupsByIndex.get(index) != null ? (Sequence) groupsByIndex
				.get(index) : (Sequence) seriesGroups.get(index);
	}

	// Returns the parent first, then each index mapped to it, in the map's key order; entries are
	// boxed ints that callers read back with ValueUtils.toInt.
	protected Sequence getStackMembers(int index) {
		Sequence ret = new ArrayList();
		int parentIndex = resolveStackParent(index);
		ret.add(parentIndex);

		Enumeration keys = stackParents.keys();
		while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			if (ValueUtils.toInt(key) != parentIndex
					&& ValueUtils.toInt(stackParents.get(key)) == parentIndex) {
				ret.add(key);
			}
		}

		return ret;
	}

	// Follows one level only; an unmapped index, or any index before buildSeries sets
	// stackParents, maps to itself.
	protected int resolveStackParent(int index) {
		return stackParents != null && stackParents.get(index) != null ? ((Integer) stackParents
				.get(index)).intValue() : index;
	}

	// Closes the expanded view: moves the chart control back into its host, lays it out at the
	// size it had before expanding, and detaches the view. The deferred action fires only when a
	// row is selected; otherwise an XY chart is reset and redrawn. Selection and pendingAction are
	// cleared either way.
	@Override
	public void onHide() {
		if (expandedView != null) {

			ChartHostView container = chartContainer;
			ViewGroup parent = (ViewGroup) container.getChartControl().getParent();
			parent.removeView(container.getChartControl());
			container.getChartControl().forceLayout();
			container.addView(container.getChartControl(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			// The explicit layout sizes the control to the bounds the expanded view started from.
			Rect rect = expandedView.getStartBounds();
			UiHelper.layoutView(container.getChartControl(),
					new Rect(0, 0, rect.width(), rect.height()));

			expandedView.detachFromDecor();
			expandedView = null;
			if (StringUtils.isNullOrEmpty(pendingAction) == false
					&& getItems().count() > 0) {
				fireNamedAction(pendingAction);
			} else if (chartType == CtrlContainerChart.Type.XY) {
				container.getChartControl().onReset();
				container.getChartControl().notifyDataSetChanged();
			}

			container.getChartControl().clearSelection();
			closeButton.bringToFront();
			pendingAction = null;
		}
	}

	// The caption's entry becomes the only selected item before the caption action runs.
	@Override
	public void onCaptionClick(int entryIndex, int groupIndex,
			int seriesIndex) {
		getItems().clear();
		getItems().add(getEntry(entryIndex, groupIndex, seriesIndex));
		runCaptionAction();
	}

	// Formats the entry's value with the series field, null when there is none.
	@Override
	public String getSubtitle(int entryIndex, int groupIndex,
			int seriesIndex) {
		FormField item = getSeriesItem(seriesIndex);
		return item != null ? item.toText(getEntry(entryIndex,
				groupIndex, seriesIndex).get(item.getStringPropertyOr(
				"codeField", item.getId()))) : null;
	}

	// Swaps the displayed chart control inside the current control's parent. The new control is
	// first removed from any parent it has, since an Android view can have only one; passing null
	// just removes the current control.
	public void setChartControl(CtrlContainerChart control) {
		CtrlContainerChart chart = chartContainer.getChartControl();
		if (control != chart) {
			ViewGroup parent = (ViewGroup) chart.getParent();
			parent.removeView(chart);
			if (control != null) {
				if (control.getParent() != null) {
					((ViewGroup) control.getParent()).removeView(control);
				}
				parent.addView(control);
			}
		}
	}

	// Shows loading, fills the compact label when a compact formula exists, and hands the value to
	// a ChartDataLoadThread.
	@Override
	public void setValue(Object value) {
		super.setValue(value);
		ChartHostView container = chartContainer;
		container.getChartControl().setLoading(true, true);
		if (this.getProperty("compact") != null) {

			// The compact formula sees the new value as dataSet; the label's text size comes from
			// the compact.textSize style, default the medium font size.
			Dictionary2 context = new Hashtable();
			context.put("dataSet", value);

			FormulaEvaluator evaluator = new FormulaEvaluator(context);
			try {
				container
						.getChartControl()
						.getMinimizedLabel()
						.setTextSize(
								TypedValue.COMPLEX_UNIT_DIP,
								ValueUtils.toInt(
										getStyleOr(
												"compact.textSize",
												Float.valueOf(TextSizes
														.getMediumFontSize()))));
				container
						.getChartControl()
						.getMinimizedLabel()
						.setText(
								(String) evaluator
										.evaluate(translateMessage(getProperty("compact"))));
			} catch (Exception e) {
				// A failing formula is only logged, so loading still starts.
				Logger.error(new Logger(),
						"Couldn't evaluate ContainerChart_legacy compact formula");
			}
		}
		new ChartDataLoadThread(this, "ContainerChart_legacy", value, container).start();
	}

	// Caption title from the caption field's code field, else the entry's name; the value is cast
	// to String.
	@Override
	public String getTitle(int entryIndex, int groupIndex,
			int seriesIndex) {
		Dictionary2 item = getEntry(entryIndex, groupIndex, seriesIndex);
		return captionItem != null ? (String) item.get(captionItem
				.getStringPropertyOr("codeField", captionItem.getId()))
				: (String) item.get("name");
	}

	// Finds row groupIndex in group seriesIndex, then the entry at entryIndex in its entries list.
	protected Dictionary2 getEntry(int entryIndex, int groupIndex,
			int seriesIndex) {
		Dictionary2 item = (Dictionary2) getGroups(
				seriesIndex).get(groupIndex);
		Sequence entries = (Sequence) item.get("entries");
		return (Dictionary2) entries.get(entryIndex);
	}
}
