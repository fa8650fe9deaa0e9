package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.controls.BarLineChartView;
import com.pelrizo.more.channel.javaandroid.fields.controls.ChartView;
import com.pelrizo.more.channel.javaandroid.fields.controls.PieChart;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Chart field. Shows its data as a chart.
 */
public class Chart extends SearchableListField {
	private String chartType;
	private FormField categoryField, valueField, seriesField;
	private String code;
	/**
	 * Pixels; used in onLayoutDone as the upper limit on the chart height.
	 */
	private int maxHeight = 600;

	@Override
	public String getLabel() {
		return super.resolveKey("0000001019");
	}

	@Override
	protected Object createContainer() {
		return new ChartContainer(this, getContext());
	}

	@Override
	protected Object createBody() {
		// # Create the class to represent the chart
		ChartView chart = null;

		chartType = getStringPropertyOr("chartType", "bar");

		// Get the chart's series colors
		ArrayList dataSeriesColors = new ArrayList();

		dataSeriesColors.add(Color.parseColor("#FF0000"));
		dataSeriesColors.add(Color.parseColor("#99CC00"));
		dataSeriesColors.add(Color.parseColor("#FF9900"));
		dataSeriesColors.add(Color.parseColor("#3399FF"));
		dataSeriesColors.add(Color.parseColor("#FFFF00"));
		dataSeriesColors.add(Color.parseColor("#DAC607"));
		dataSeriesColors.add(Color.parseColor("#999999"));
		dataSeriesColors.add(Color.parseColor("#FF6600"));
		dataSeriesColors.add(Color.parseColor("#00CC00"));
		dataSeriesColors.add(Color.parseColor("#FFCC00"));
		dataSeriesColors.add(Color.parseColor("#CC0000"));
		dataSeriesColors.add(Color.parseColor("#82BECF"));
		dataSeriesColors.add(Color.parseColor("#00FF00"));
		dataSeriesColors.add(Color.parseColor("#CC00FF"));
		dataSeriesColors.add(Color.parseColor("#00CCFF"));
		dataSeriesColors.add(Color.parseColor("#FF9999"));
		dataSeriesColors.add(Color.parseColor("#0000FF"));
		dataSeriesColors.add(Color.parseColor("#FF00FF"));
		dataSeriesColors.add(Color.parseColor("#999900"));
		dataSeriesColors.add(Color.parseColor("#996699"));
		dataSeriesColors.add(Color.parseColor("#FFCC99"));

		ChartType type = parseChartType(chartType);

		// Bar and line charts share BarLineChartView, and all other cases get a PieChart. Unknown
		// type names parse to Bar, so they take this branch.
		if (hasLineLikeSeries(type)) {
			chart = new BarLineChartView(getContext());
			BarLineChartView bar = (BarLineChartView) chart;

			bar.setAxisColor(0xFF000000);
			bar.setTouchRectColor(Color.argb(128, 0xFF, 0xFF, 0xFF));

			chart.setSeriesFillColors(dataSeriesColors);
			chart.setSeriesStrokeColors(dataSeriesColors);
			bar.setAxisColor(Color.BLACK);
			bar.setAxisTextColor(Color.BLACK);
			bar.setLineChartPointColors(dataSeriesColors);
			bar.setLineChartPointSize(3);
			bar.setShowHorizontalScale(true);
			bar.setShowVerticalScale(true);
			bar.setStrokeSize(2);
			bar.setGradientColorDarkeningFactor(0.1);
			bar.setGridColor(Color.parseColor("#666666"));

			String style = getProperty(chartType + "Style");

			if (isLineType(type)) {
				bar.setBarStyle(parseBarStyle(getProperty("barStyle")));
				bar.setLineStyle(parseLineStyle(
						(StringUtils.isNullOrEmpty(style)) ? getProperty("lineStyle") : style));

			} else if (isBarType(type)) {
				bar.setLineStyle(parseLineStyle(getProperty("lineStyle")));
				bar.setBarStyle(parseBarStyle(
						(StringUtils.isNullOrEmpty(style)) ? getProperty("barStyle") : style));
			}
		} else {
			chart = new PieChart(getContext());
			chart.setSeriesFillColors(dataSeriesColors);
		}

		chart.setTargetChartField(this);

		chart.setNotAvailableText(translateMessage("No data available"));
		chart.setTouchPopupTextColor(Color.DKGRAY);

		chart.setBackgroundResource(DrawableIds.chart_background);
		chart.setMaxFractionDigits(2);
		chart.setPadding(UiHelper.dpToPxInt(6f, context2),
				UiHelper.dpToPxInt(6f, context2),
				UiHelper.dpToPxInt(6f, context2),
				UiHelper.dpToPxInt(6f, context2));

		chart.setPadding(10);

		chart.setSeriesLegendTextColor(Color.BLACK);

		chart.setChartTitle(getName());
		chart.setHideChartTitle(true);
		chart.setChartTitleUnderlineColor(Color.parseColor("#E5E4E4"));

		// # The chart series types
		chart.setSeriesTypes(getSeriesTypes()); // List<ChartType>

		// # The chart series names
		chart.setSeriesNames(getSeriesNames()); // List<String>

		// Format the category label using a child field's formatter
		chart.setCategoryKey("key.0");

		// The category key is "key.0" unless the flagged category field gives a non-empty
		// "codeField". Without "codeField" the key stays "key.0".
		categoryField = findCategoryField();
		if (categoryField != null) {
			categoryField.setMode(2);
			chart.setFormaterCategory(new ChartAxisLabelFormatter(this));

			if (!StringUtils.isNullOrEmpty(categoryField.getStringPropertyOr("codeField",
					"key.0")))
				chart.setCategoryKey(categoryField.getStringPropertyOr("codeField",
						"key.0"));
		}

		// Format the data values using the data series field
		valueField = findValueField();

		if (valueField != null) {
			valueField.setMode(2);

			chart.setFormaterValue(new ChartValueLabelFormatter(this));
		}

		// Prevent caching the generated chart picture
		chart.setCacheEnabled(false);

		return chart;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	/**
	 * Empty when no category is selected, otherwise a single entry whose "code" is the selected
	 * category code.
	 */
	@Override
	public Sequence getItems() {
		final Sequence selected;

		if (getSelectedCode() == null) {
			// No category was selected...
			selected = new ArrayList();
		} else {
			// A single element holding the selected code
			selected = new ArrayList();

			Dictionary2 e = new Hashtable();
			e.put("code", getSelectedCode());

			selected.add(e);
		}

		return selected;
	}

	/**
	 * Returns the keys of the chart's category data.
	 * 
	 * @return The category keys
	 */
	public Sequence getCategoryKeys() {
		return new ArrayList(new Object[] { "key.0" });
	}

	/**
	 * Tries to find the field that holds the data series of this chart.
	 * 
	 * @return The data series field or <code>null</code> if none is found
	 */
	public FormField findValueField() {
		for (int i = 0; i < getFields().count(); i++) {
			FormField field = (FormField) fields.get(i);

			if (ValueUtils.toBoolean(field.getPropertyOr("dataSeries", "false"))) {
				return field;
			}
		}

		return null;
	}

	/**
	 * Tries to find the field that corresponds to the categories of this chart.
	 * 
	 * @return The category field or <code>null</code> if none is found
	 */
	public FormField findCategoryField() {
		for (int i = 0; i < getFields().count(); i++) {
			FormField field = (FormField) fields.get(i);

			if (ValueUtils.toBoolean(
					field.getPropertyOr("dataCategory", "false"))) {
				return field;
			}
		}

		return null;
	}

	public Sequence getSeriesNames() {
		Sequence series = new ArrayList();

		for (int i = 0; i < getFields().count(); i++) {
			FormField field = (FormField) fields.get(i);

			if (ValueUtils.toBoolean(field.getPropertyOr("dataSeries", "false"))) {
				series.add(field.getName());
			}
		}

		return series;
	}

	public Sequence getSeriesTypes() {
		Sequence series = new ArrayList();

		// In a bar/line chart a series asking for "pie" falls back to Bar. In a pie chart every
		// series becomes Pie, whatever it asks for.
		boolean lineSeries = hasLineLikeSeries(parseChartType(chartType));

		for (int i = 0; i < getFields().count(); i++) {
			FormField field = (FormField) fields.get(i);

			if (ValueUtils.toBoolean(field.getPropertyOr("dataSeries", "false"))) {

				ChartType type = parseChartType(
						field.getStringPropertyOr("chartType", chartType));

				if (lineSeries) {
					if (type == ChartType.HorizontalBar)
						series.add(ChartType.HorizontalBar);
					else if (type == ChartType.StackedBar)
						series.add(ChartType.StackedBar);
					else if (type == ChartType.HorizontalStackedBar)
						series.add(ChartType.HorizontalStackedBar);
					else if (type == ChartType.Line)
						series.add(ChartType.Line);
					else if (type == ChartType.Scatter)
						series.add(ChartType.Scatter);
					else if (type == ChartType.Bubble)
						series.add(ChartType.Bubble);
					else if (type == ChartType.StackedArea)
						series.add(ChartType.StackedArea);
					else
						series.add(ChartType.Bar);

				} else {
					series.add(ChartType.Pie);
				}
			}
		}

		return series;
	}

	@Override
	public void onLayoutDone() {
		Display d = null;
		DisplayMetrics displayMetrics = new DisplayMetrics();

		WindowManager w = (WindowManager) getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		d = w.getDefaultDisplay();
		d.getMetrics(displayMetrics);

		// The height is the screen height capped at maxHeight pixels, so on a short screen the
		// chart never exceeds one screen.
		RelativeLayout.LayoutParams lpc = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				Math.min(displayMetrics.heightPixels, maxHeight));

		// Add some padding left and right
		((RelativeLayout) container).setPadding(
				UiHelper.dpToPxInt(10f, context2), 0,
				UiHelper.dpToPxInt(10f, context2), 0);

		RelativeLayout relative = new RelativeLayout(getContext());

		// A View can have only one parent, so addView would throw if body were still attached
		// elsewhere.
		if (((View) context).getParent() != null)
			((ViewGroup) ((View) context).getParent())
					.removeView(((View) context));

		relative.addView(((View) context), lpc);

		LayoutParams lpc2 = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		((RelativeLayout) container).addView(relative, lpc2);

		((RelativeLayout) container)
				.setLayoutParams(new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT,
						Math.min(displayMetrics.heightPixels, maxHeight)));

		((RelativeLayout) container).setGravity(Gravity.CENTER);

		((ChartView) context).setScrollParent(((RelativeLayout) container));
	}

	/**
	 * Returns the code of the selected category or <code>null</code> if none.
	 * 
	 * @return The category code
	 */
	protected String getSelectedCode() {
		return code;
	}

	@Override
	protected void onFieldsReady() {
		super.onFieldsReady();

		// Deferred invalidation of the chart
		postLater(new ChartInvalidateTask(this));
	}

	/**
	 * Insertion sort on the string form of each row's key, so "10" sorts before "9". A row whose
	 * key equals one already placed is dropped, which keeps only the first. A null key value
	 * throws.
	 */
	public Sequence sortByKey(Sequence data, String key) {
		Sequence sorted = new ArrayList();

		for (int i = 0; i < data.count(); i++) {
			Dictionary2 dic = (Dictionary2) data.get(i);

			String path = asString(dic.get(key));

			// Assume the sort key is printable
			int j;
			for (j = 0; j < sorted.count(); j++) {
				// In the order, as soon as we hit an element that should go
				// later
				// in the list than the new element, insert here
				//
				int r = path
						.compareTo(asString(((Dictionary2) sorted.get(j)).get(key)));

				if (r < 0) {
					sorted.insert(j, dic);
					break;
				} else if (r == 0) {
					// Already in list
					break;
				}
			}

			// Reached when no larger key was found, so the row goes at the end.
			if (j >= sorted.count()) {
				sorted.add(dic);
			}
		}

		return sorted;
	}

	/**
	 * Marks the n largest ("top") or smallest (any other side, normally "bottom") values of
	 * "value.0" in getValue(), keeping their row positions. Every row's "value.0" must be a Float,
	 * or the cast throws.
	 */
	public void selectExtremes(String side, int n, boolean includeOther) {
		Sequence data = (Sequence) getValue();

		// If the quantity selected is the range-1,
		// then show all to avoid the extra group
		//
		if (data.count() == n + 1 && includeOther) {
			n++;
			includeOther = false;
		}

		// Selection
		Sequence selected = new ArrayList(n);

		// The n extreme values of the underlying data
		Sequence extremes = new ArrayList(n);
		boolean bottom = "bottom".equals(side);
		double valueTotal = 0;

		for (int i = 0; i < data.count(); i++) {
			Dictionary2 el = (Dictionary2) data.get(i);

			float v = (Float) el.get("value.0");

			// Fills the first n slots in row order. After that, each new value competes with the
			// weakest slot.
			if (extremes.count() < n) {
				// Only n elements allowed in "group by top/bottom"
				extremes.add(v);
				selected.add((i));
			} else {
				// Find the element to be replaced: the min value for top,
				// the max value for bottom
				float iv = (Float) extremes.get(0);
				int minIndex = 0;

				for (int j = 1; j < extremes.count(); j++) {
					float v2 = (Float) extremes.get(j);

					if (bottom) {
						if (v2 > iv) {
							iv = v2;
							minIndex = j;
						}
					} else {
						if (v2 < iv) {
							iv = v2;
							minIndex = j;
						}
					}
				}

				// Now replace that value with the current value if it is
				// appropriate for the selection
				if (bottom) {
					if (iv >= v) {
						extremes.set(minIndex, v);
						selected.set(minIndex, (i));
					}
				} else {
					if (iv < v) {
						extremes.set(minIndex, v);
						selected.set(minIndex, (i));
					}
				}
			}

			// The total covers every row, selected or not, so the "Others" value can be found by
			// subtraction.
			valueTotal += v;
		}

		// Sort the elements
		//
		for (int i = 0; i < extremes.count(); i++)
			for (int j = 1; j < selected.count(); j++) {
				float p1 = (Float) extremes.get(j - 1);
				float p2 = (Float) extremes.get(j);

				if (bottom && p1 > p2) {
					// Swap
					int tmpIx = (Integer) selected.get(j - 1);

					selected.set(j - 1, selected.get(j));
					selected.set(j, tmpIx);

					float tmp = (Float) extremes.get(j - 1);
					extremes.set(j - 1, extremes.get(j));
					extremes.set(j, tmp);

				} else if (!bottom && p1 < p2) {
					// Swap
					int tmpIx = (Integer) selected.get(j);

					selected.set(j, selected.get(j - 1));
					selected.set(j - 1, tmpIx);

					float tmp = (Float) extremes.get(j);
					extremes.set(j, extremes.get(j - 1));
					extremes.set(j - 1, tmp);
				}
			}

		ChartView chartView = (ChartView) context;

		chartView.setSelectedIndexes(selected);

		// The non-selected items are now added to the chart in an "Others"
		// category
		//
		if (includeOther && data.count() > n) {
			float selectedValueTotal = 0;

			for (int i = 0; i < extremes.count(); i++)
				selectedValueTotal += (Float) extremes.get(i);

			chartView.setUnselectedIndexesTotalValue(valueTotal - selectedValueTotal);
		}
	}

	public boolean isBarType(ChartType type) {
		return type == ChartType.Bar || type == ChartType.HorizontalBar
				|| type == ChartType.HorizontalStackedBar
				|| type == ChartType.StackedBar;
	}

	@Override
	public Object getIndexed(int index, int offset) {
		return ((ChartView) context).renderToBitmap(index, offset);
	}

	public String getValueLabel(Object value) {
		return valueField.toText(value);
	}

	public String getSeriesLabel(Object value) {
		return seriesField.toText(value);
	}
	
	public String getCategoryLabel(Object value) {
		return categoryField.toText(value);
	}	

	protected String asString(Object object) {
		return (object instanceof String) ? (String) object : object.toString();
	}

	public boolean isLineType(ChartType type) {
		return (type == ChartType.Line || type == ChartType.Scatter
				|| type == ChartType.StackedArea || type == ChartType.Bubble);
	}

	/**
	 * A single bar or line series among the flagged fields is enough to make the whole chart a
	 * bar/line chart. Only an all-pie setup gives a PieChart.
	 */
	public boolean hasLineLikeSeries(ChartType type) {
		if (isBarType(type) || isLineType(type))
			return true;

		// Check whether any data series uses a bar or line type
		for (int i = 0; i < fields.count(); i++) {
			FormField field = (FormField) fields.get(i);

			if (ValueUtils.toBoolean(field.getPropertyOr("dataSeries", "false"))) {

				ChartType t = parseChartType(
						field.getStringPropertyOr("chartType", chartType));

				if (isBarType(t) || isLineType(t))
					return true;
			}
		}

		return false;
	}

	@Override
	public void create() {
		super.create();
	}

	/**
	 * One extra row beyond the superclass's. Row 0 is the superclass view, and every other index
	 * returns the chart container.
	 */
	@Override
	public int getCount() {
		return super.getCount() + 1;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if (index == 0)
			return super.getView(index, view, parent);
		else
			return ((View) container);
	}

	/**
	 * A null key gives null, not an empty list. Null values are skipped, and order is first
	 * occurrence.
	 */
	public Sequence getDistinctValues(String key) {
		if (key == null)
			return null;

		Sequence distinct = new ArrayList();

		// Get the chart data as field data
		Sequence series = (Sequence) getValue();

		for (int i = 0; i < series.count(); i++) {
			Object el = ((Dictionary2) series.get(i)).get(key);

			if (el != null && !distinct.contains(el)) {
				distinct.add(el);
			}
		}

		return distinct;
	}

	/**
	 * Null, empty and unknown names all map to Bar.
	 */
	public ChartType parseChartType(String chartType) {
		if (chartType == null)
			chartType = "";

		return (chartType.equals("stackedBar")) ? ChartType.StackedBar
				: ((chartType.equals("bubble")) ? ChartType.Bubble
						: ((chartType.equals("horizontalBar"))
								? ChartType.HorizontalBar
								: ((chartType.equals("horizontalStackedBar"))
										? ChartType.HorizontalStackedBar
										: ((chartType.equals("line"))
												? ChartType.Line
												: ((chartType.equals("pie"))
														? ChartType.Pie
														: ((chartType
																.equals("scatter"))
																		? ChartType.Scatter
																		: ((chartType
																				.equals("stackedArea"))
																						? ChartType.StackedArea
																						: ChartType.Bar)))))));
	}

	/**
	 * Null and unknown names map to Plain.
	 */
	public CtrlXYChartBarStyle parseBarStyle(String barStyle) {
		if (barStyle == null)
			barStyle = "";

		return (barStyle.equals("twoColors")) ? CtrlXYChartBarStyle.TwoColors
				: ((barStyle.equals("gradient")) ? CtrlXYChartBarStyle.Gradient
						: ((barStyle.equals("cylinder"))
								? CtrlXYChartBarStyle.Cylinder
								: CtrlXYChartBarStyle.Plain));
	}

	/**
	 * Null and unknown names map to Pattern, not Plain.
	 */
	public CtrlXYChartLineStyle parseLineStyle(String lineStyle) {
		if (lineStyle == null)
			lineStyle = "";

		return (lineStyle.equals("gradient")) ? CtrlXYChartLineStyle.Gradient
				: ((lineStyle.equals("plain")) ? CtrlXYChartLineStyle.Plain
						: CtrlXYChartLineStyle.Pattern);
	}

	/**
	 * One entry per distinct series value, all of one type. The type comes from the value field's
	 * "chartType", or from the chart's type when that is empty.
	 */
	public Sequence getSeriesTypesFor(String keyField) {
		Sequence types = new ArrayList();
		Sequence seriesTypes = getDistinctValues(keyField);

		String _parentSeriesTypes = valueField.getProperty("chartType");

		ChartType parentSeriesTypes = parseChartType(
				StringUtils.isNullOrEmpty(_parentSeriesTypes) ? chartType : _parentSeriesTypes);

		for (int i = 0; i < seriesTypes.count(); i++) {
			types.add(parentSeriesTypes);
		}

		return types;
	}

	/**
	 * The select action fires on every call, even when the code is unchanged.
	 */
	public void setSelectedCode(String code) {
		this.code = code;

		// Notify any interested listener
		fireSelectAction();
	}

	/**
	 * Turns rows of (category, series, "value.0") into one row per distinct category, with the
	 * value of the j-th distinct series under "value.j". Example: rows (A, s1, 3), (A, s2, 4)
	 * become {key.0: A, value.0: 3, value.1: 4}. A missing pair leaves its "value.j" absent, and
	 * if several rows share a pair the last one wins.
	 */
	public Sequence pivotData(Sequence data) {
		// get distinct series entries
		if (seriesField != null) {
			String seriesKey = seriesField.getProperty("codeField");

			if (StringUtils.isNullOrEmpty(seriesKey))
				seriesKey = "key.1";

			String categoryKey = categoryField.getProperty("codeField");

			if (StringUtils.isNullOrEmpty(categoryKey))
				categoryKey = "key.0";

			// Distinct values come from getValue(), not from the data argument, in first-seen
			// order.
			Sequence seriesValues = getDistinctValues(seriesKey);
			Sequence categoryValues = getDistinctValues(categoryKey);

			Sequence newData = new ArrayList();

			for (int i = 0; i < categoryValues.count(); i++) {
				Dictionary2 dicObj = new Hashtable();

				String category = categoryValues.get(i).toString();

				dicObj.put(categoryKey, category);

				for (int j = 0; j < seriesValues.count(); j++) {
					String series = seriesValues.get(j).toString();

					for (int z = 0; z < data.count(); z++) {
						Dictionary2 dic = (Dictionary2) data.get(z);

						if (dic.get(seriesKey).toString().equals(series)
								&& category.equals(
										dic.get(categoryKey).toString())) {
							dicObj.put("value." + j, dic.get("value.0"));
						}
					}
				}

				newData.add(dicObj);
			}

			data = newData;
		}

		return data;
	}

	@Override
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	@Override
	public void setValue(Object value) {
		// Any failure is printed and swallowed, which can leave the chart with only some of the
		// settings below applied.
		try {
			super.setValue(value);

			ChartView chartView = (ChartView) context;

			boolean selected = false;

			//
			// Apply category constraints, if any
			//
			if (categoryField != null) {
				//
				// Get the select "top" and/or "bottom" items from the property.
				// Top and bottom are mutually exclusive (i.e. if top, use top,
				// else if bottom, use bottom, else skip).
				//
				int top = ValueUtils
						.toInt(categoryField.getStringPropertyOr("top", "-1"), -1);

				int bottom = ValueUtils
						.toInt(categoryField.getStringPropertyOr("bottom", "-1"), -1);

				// Check if last series should contain the unselected items
				//
				boolean includeOther = ValueUtils.toBoolean(
						categoryField.getStringPropertyOr("includeOther", "1"), true);

				// Select the elements before pivoting/sorting the data
				//
				if (top > 0) {
					selectExtremes("top", top, includeOther);
					selected = true;
				} else if (bottom > 0) {
					selectExtremes("bottom", bottom, includeOther);
					selected = true;
				}
			}

			// Only setup a series field if one is available,
			if (valueField.getFields().count() > 0) {
				// set up the series name deeper level if needed
				seriesField = (FormField) valueField.getFields().get(0);

				// Initialize the series field
				seriesField.onBeforeCreate();
				seriesField.create();

				chartView.setFormaterDataSeriesChild(
						new ChartValueFormatter(this));

				String seriesKey = seriesField.getProperty("codeField");

				if (StringUtils.isNullOrEmpty(seriesKey))
					seriesKey = "key.1";

				// get distinct entries
				Sequence series = getDistinctValues(seriesKey);

				Sequence seriesnames = new ArrayList();

				for (int i = 0; i < series.count(); i++) {
					Object v = series.get(i);
					seriesnames.add(getSeriesLabel(v));
				}

				chartView.setSeriesNames(seriesnames);

				chartView.setSeriesTypes(getSeriesTypesFor(seriesKey));
			} else {
				// Use the defaults from the property
				chartView.setSeriesNames(getSeriesNames());
				chartView.setSeriesTypes(getSeriesTypes());
			}

			if (selected)
				chartView.setChartData(pivotData((Sequence) value));
			else {
				value = pivotData((Sequence) value);
				chartView.setChartData(
						sortByKey((Sequence) value, chartView.getCategoryKey()));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The types of the series that can be rendered in the chart.
	 */
	public enum ChartType {
		Line, Scatter, StackedArea, Bubble, Bar, StackedBar, HorizontalBar, HorizontalStackedBar, Pie,
	}

	/**
	 * An enumeration with possible bar types for rendering the Bar Charts.
	 */
	public enum CtrlXYChartBarStyle {
		Plain,
		Gradient,
		TwoColors,
		Cylinder
	}

	/**
	 * An enumeration for possible line styles for rendering Line Charts.
	 */
	public enum CtrlXYChartLineStyle {
		Plain,
		Gradient,
		Pattern
	}
}
