/*
 * Transforms the table given as the flow's input value: it optionally groups it, combines each
 * group's aggregated values with a formula, then filters rows. With grouping, the input is a
 * sequence of row sequences; groupValues collects one value per input sequence for each group key,
 * and these feed the formula as returnValue.N and table.N. Rows that pass matchesFilters on the
 * second rule set become the return value.
 */
package com.brarolor.actions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.Aggregate;
import com.pelrizo.more.util.java.rules.Column;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.Filter;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

public class TableOpAction
extends FlowForm
{

	@Override
	public String getLabel()
	{
		return this.setFlowName("tableop");
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean saveAndReturn()
	{
		QueryRules queryRules = this.newRules("grouping");

		Sequence source = null;
		// Without group-by columns, the input must already be a sequence of row dictionaries,
		// since the filtering step reads it that way.
		if (queryRules.getGroupBy().count() == 0) {
			// No grouping, use the input as is:
			source = (Sequence) this.inputValue;
		} else {
			// Collect the grouping attributes:
			Sequence appList = (Sequence) this.inputValue;
			String[] groupAttrs = new String[]{};
			for (int i = 0; i < queryRules.getGroupBy().count(); i++) {
				Column column = (Column) queryRules.getGroupBy().get(i);
				// Columns without an alias use their name. The following block is not part of the
				// if, so every group column's alias is appended to groupAttrs in order.
				if (column.alias == null) column.alias = column.name;
				{
					String[] copy = new String[groupAttrs.length + 1];
					System.arraycopy(groupAttrs, 0, copy, 0, groupAttrs.length);
					copy[groupAttrs.length] = column.alias;
					groupAttrs = copy;
				}
			}
			// Only the first aggregate is used; its resultName falls back to its value and names
			// the attribute read from each aggregated row.
			Aggregate agg = (Aggregate) queryRules.getGroups().get(0);
			if (agg.resultName == null)
				agg.resultName = agg.value;
			Dictionary2 groupData = this.groupValues(groupAttrs, agg.resultName, appList, queryRules);

			// Combine the grouped values using a formula:
			String formula = this.getValue("formula");
			String resultAttribute = this.getValue("formulaResultAttribute");
			source = new ArrayList();
			for (Enumeration<String> enumeration = groupData.keys(); enumeration.hasMoreElements();) {
				String key = enumeration.nextElement();
				Object[] result = (Object[]) groupData.get(key);

				Dictionary2 values = new Hashtable();
				for (int i = 0; i < result.length; i++) {
					values.put("returnValue." + i, result[i]);
					// Each slot reaches the formula under two names; with two inputs holding 10
					// and 4, returnValue.0 and table.0 are 10, and returnValue.1 and table.1 are
					// 4.
					values.put("table." + i, values.get("returnValue." + i));
				}

				FormulaEvaluator formulaEvaluator = new FormulaEvaluator(values);
				Object resultValue = formulaEvaluator.evaluate(formula);

				// Store the result in the source type with the group column
				// codes:
				Dictionary2 field = new Hashtable();
				// The key is split back into group values in groupAttrs order; for region and
				// color, a key "north|red" gives region north and color red.
				String[] decomposedKey = StringUtils.split(key, '|');
				for (int i = 0; i < decomposedKey.length; i++) {
					field.put(groupAttrs[i], decomposedKey[i]);
				}
				field.put(resultAttribute, resultValue);
				source.add(field);
			}
		}

		// Apply filtering:
		queryRules = this.newRules();
		if (!queryRules.getFilters().isEmpty()) {
			Sequence newSource = new ArrayList();
			for (Enumeration<Dictionary2> rowEnum = source.elements(); rowEnum.hasMoreElements();) {
				Dictionary2 field = rowEnum.nextElement();
				if (this.matchesFilters(field, queryRules)) {
					newSource.add(field);
				}
			}
			source = newSource;
		}

		this.returnValue = source;
		return super.saveAndReturn();
	}

	/**
	 * Maps each group key, built by joining group values with "|", to an array sized to appList.
	 * Each appList element is aggregated separately, with the current time as now and the channel
	 * config's category as deviceUUID, and each resulting row's value is placed at that element's
	 * index.
	 */
	protected Dictionary2 groupValues(String groupAttrs[], String valueAttr,
			Sequence appList, QueryRules groupingRules)
	{
		Dictionary2 result = new Hashtable();
		for (int i = 0; i < appList.count(); i++) {
			Sequence application = (Sequence) appList.get(i);

			// Apply the group-by rules:
			Dictionary2 queryContext = new Hashtable();
			queryContext.put("now", this.getKernel().getCurrentTime());
			queryContext.put("deviceUUID", ((ChannelApplication) getContext()
					.getChannelConfig()).getCategory());
			Sequence groupedApp = QueryEngine.aggregate(application, groupingRules,
					queryContext);
			for (int i2 = 0; i2 < groupedApp.count(); i2++) {
				// Construct the key according to the group attributes. Use pipe as the
				// field separator:
				Dictionary2 field = (Dictionary2) groupedApp.get(i2);
				String key = new String();
				for (int j = 0; j < groupAttrs.length; j++) {
					key += (j > 0 ? "|" : "") + (String) field.get(groupAttrs[j]);
				}

				// Obtain the value array for this key or create space to agregate
				// upcoming application values.
				Object[] intermResult = null;
				if (result.contains(key)) {
					intermResult = (Object[]) result.get(key);
				} else {
					// A new key starts with 0.0 in every slot, so inputs lacking this group still
					// supply a number.
					intermResult = new Object[appList.count()];
					for (int j = 0; j < intermResult.length; j++) {
						intermResult[j] = (double) 0;
					}
					result.put(key, intermResult);
				}
				intermResult[i] = field.get(valueAttr);
			}
		}

		return result;
	}

	/**
	 * Ordered comparisons convert both sides to doubles, so a GREATER_THAN filter with value "10"
	 * matches a field of 12. EQUAL and NOT_EQUAL call the filter value's equals on the raw field
	 * value. Any other type logs a warning and fails to match.
	 */
	protected boolean matchesFilter(Dictionary2 field, Filter filter)
	{
		boolean result = true;
		Object value = filter.getValue();
		Object fieldUseValue = field.get(filter.getAttribute());
		String filterType = filter.getType();

		if (ComparisonType.LESS_THAN.equals(filterType)
				|| ComparisonType.LESS_OR_EQUAL.equals(filterType)
				|| ComparisonType.GREATER_THAN.equals(filterType)
				|| ComparisonType.GREATER_OR_EQUAL.equals(filterType))
		{
			// Number comparison:
			double dvalue = ValueUtils.toDouble(value);
			double fieldUseDValue = ValueUtils.toDouble(fieldUseValue);
			if (ComparisonType.LESS_THAN.equals(filterType)) {
				result = fieldUseDValue < dvalue;
			} else if (ComparisonType.LESS_OR_EQUAL.equals(filterType)) {
				result = fieldUseDValue <= dvalue;
			} else if (ComparisonType.GREATER_THAN.equals(filterType)) {
				result = fieldUseDValue > dvalue;
			} else {
				result = fieldUseDValue >= dvalue;
			}
		} else if (ComparisonType.EQUAL.equals(filterType)) {
			// Generic comparison:
			result = value.equals(fieldUseValue);
		} else if (ComparisonType.NOT_EQUAL.equals(filterType)) {
			// Generic inverse comparison:
			result = !value.equals(fieldUseValue);
		} else {
			// Filters that are not implemented never match, just warn.
			Logger.warn(new Logger(), "Filtering operation not implemented: " + filterType
					+ " - " + filter);
			result = false;
		}

		return result;
	}

	/**
	 * An empty filter list matches every row. When the list type is "AND", the first failing
	 * filter returns false; for any other type, the first matching filter returns true. If the
	 * loop finishes, the result is true for AND, since all passed, and false otherwise, since none
	 * matched.
	 */
	protected boolean matchesFilters(Dictionary2 field, QueryRules queryRules)
	{
		FilterList filterList = queryRules.getFilters();
		if (filterList.getCount() == 0)
			return true;

		// Run each filter combining each one with "AND" or "OR".

		boolean operationOR = "AND".equals(filterList.getType());

		for (int i = 0; i < filterList.getCount(); i++) {
			boolean newResult = this.matchesFilter(field, filterList.get(i));
			// Shortcut if we found a successful OR filter
			if (!operationOR && newResult) {
				return true;
			}
			if (operationOR && !newResult) {
				return false;
			}
		}

		// if OR we will return false, if AND true, because we would have found
		// at least one element otherwise.
		return operationOR;
	}
}
