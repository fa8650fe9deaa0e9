/*
 * Provides database-agnostic query helpers on top of abstract storage operations. Concrete
 * subclasses supply finding, ranged reads, counting, inserting, deleting, updating and file
 * storage. The concrete methods here are built from those calls: key lookups, single-record
 * wrappers, field updates, paging and link following. The static aggregate method groups and
 * summarises already-loaded rows in memory. deactivateFilters switches off filters in a rules tree
 * that refer to a structure's own fields.
 */
package com.pelrizo.more.util.java.query;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.SortColumn;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.cache.CacheEntry;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.rules.Aggregate;
import com.pelrizo.more.util.java.rules.Column;
import com.pelrizo.more.util.java.rules.Filter;
import com.pelrizo.more.util.java.rules.FilterList;
import com.pelrizo.more.util.java.rules.Order;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * Query Engine base class, providing minimal database-agnostic functionality.
 * 
 */
public abstract class QueryEngine {
	private static final Logger log = new Logger();
	
	/**
	 * Appends formula to the rules' field list when that list exists. It then marks inactive every
	 * leaf filter, at any nesting depth, whose attribute names a field of the structure. Returns
	 * true if at least one filter was disabled.
	 */
	protected boolean deactivateFilters(String structureName, Sequence structure, String formula, QueryRules rules) {
		boolean changed = false;
		
		Sequence fields = rules.getFields();
		if(fields != null) {
			fields.add(formula);
			rules.setFields(fields);
		}
		// Each structure entry is a dictionary whose "name" value becomes a lookup key. "code" is
		// then removed so that filters on it stay active.
		Dictionary2 fieldMap = new Hashtable();
		for(int i = 0; i < structure.count(); i++) {
			Dictionary2 fieldDef = (Dictionary2)structure.get(i);
			fieldMap.put(fieldDef.get("name"), true);
		}
		fieldMap.remove("code");
		
		// walk nested filter lists breadth-first, disabling filters on structure fields
		ObjectQueue queue = new ObjectQueue();
		queue.enqueue(rules.getFilters());
		
		while(queue.count() > 0) {
			FilterList currentQueue = (FilterList)queue.dequeue();
			for(int i = 0; i < currentQueue.getCount(); i++) {
				Filter filter = currentQueue.get(i);
				// Nested filter lists are queued rather than tested, so only leaf filters are
				// compared against the field names.
				if(filter instanceof FilterList) {
					queue.enqueue(filter);
				} else {
					if(fieldMap.contains(filter.getAttribute())) {
						filter.setInactive();
						changed = true;
					}
				}
			}
		}
		return changed;
	}

	/**
	 * Groups rows by the rules' group-by columns and computes each aggregate per group. When
	 * neither group-by columns nor aggregates are defined, the input is returned unchanged.
	 * rulesVariables is modified: its "variables" entry is left holding the last row processed.
	 */
	public static Sequence aggregate(Sequence results, QueryRules rules, Dictionary2 rulesVariables) {

		Sequence aggregates = rules.getGroups();
		Sequence columns = rules.getGroupBy();
		
		if (columns.count() != 0 || aggregates.count() != 0) {
			// do groups, reduce row counts if applicable
			FormulaEvaluator gexp = new FormulaEvaluator(rulesVariables);
			
			Sequence groups = new ArrayList();
			Dictionary2 groupResults = new Hashtable();
			for (int i = 0; i < results.count(); i++) {
				Dictionary2 item = (Dictionary2) results.get(i);
				
				// Parenthesised expressions in columns and aggregates read the current row through
				// this "variables" entry.
				rulesVariables.put("variables", item);

				Object[] keyValues = new Object[columns.count()];
				for (int j = 0; j < columns.count(); j++) {
					Column c = (Column) columns.get(j);
					// expressions in parentheses are evaluated, anything else is read from the record
					keyValues[j] = c.name.startsWith("(") ? gexp.evaluate(c.name) : item.get(c.name);
				}
				// Rows whose formatted key lists are equal share a group. groups keeps the keys in
				// first-seen order, so the output follows input order unless it is sorted below.
				String key = DataUtil.formatList(new ArrayList(keyValues));
				Object[] groupValues = (Object[]) groupResults.get(key);
				// first marks the row that created the group, so max and min take that row's value
				// instead of comparing against the zero the accumulator starts with.
				boolean first = groupValues == null;
				if (groupValues == null) {
					// Group slot layout: [0] key values of the group's first row, [1] one float
					// accumulator per aggregate, [2] member rows (filled only when entries are
					// included), [3] the group's row count.
					groupValues = new Object[] { keyValues, new float[aggregates.count()], new ArrayList(), new int[1]};
					groupResults.put(key, groupValues);
					groups.add(key);
				}

				Sequence stack = (Sequence) groupValues[2];
				if (rules.isIncludeEntries()) {
					stack.add(item);
				}
				float[] values = (float[]) groupValues[1];
				((int[]) groupValues[3])[0]++;
				for (int j = 0; j < aggregates.count(); j++) {
					Aggregate a = (Aggregate) aggregates.get(j);
					float rvalue = 0;
					// An aggregate with an empty value contributes 0, and count ignores rvalue
					// altogether.
					if (!StringUtils.isEmpty(a.value)) {
						if (a.value.startsWith("(")) {
							rvalue = ValueUtils.toFloat(gexp.evaluate(a.value), 0);
						} else {
							rvalue = ValueUtils.toFloat(item.get(a.value));
						}
					}

					if ("sum".equals(a.operation)) {
						values[j] += rvalue;
					} else if ("avg".equals(a.operation)) {
						// avg only sums here; the division by the group's row count happens when
						// results are built. For example, values 2 and 4 give 6 / 2 = 3.
						values[j] += rvalue;
					} else if ("max".equals(a.operation)) {
						values[j] = first ? rvalue : Math.max(values[j], rvalue);
					} else if ("min".equals(a.operation)) {
						values[j] = first ? rvalue : Math.min(values[j], rvalue);
					} else if ("count".equals(a.operation)) {
						values[j]++;
					}
				}
			}

			// Group-by columns without an alias are output as "key.0", "key.1" and so on by
			// position. Unnamed aggregates likewise become "value.0", "value.1".
			String[] xnames = new String[columns.count()];
			for (int i = 0; i < columns.count(); i++) {
				Column column = (Column) columns.get(i);
				String name = column.alias;
				if (StringUtils.isEmpty(name)) {
					name = "key." + i;
				}
				xnames[i] = name;
			}
			String[] names = new String[aggregates.count()];
			for (int i = 0; i < aggregates.count(); i++) {
				Aggregate a = (Aggregate) aggregates.get(i);
				String name = a.resultName;
				if (StringUtils.isEmpty(name)) {
					name = "value." + i;
				}
				names[i] = name;
			}
			Sequence aggregateResults = new ArrayList();
			for (int i = 0; i < groups.count(); i++) {
				Object[] groupValues = (Object[])groupResults.get(groups.get(i));
				Object[] groupKeys = (Object[])groupValues[0];
				float[] groupRValues = (float[])groupValues[1];
				Sequence detailRecords = (Sequence)groupValues[2];
				
				//Sort group details
				if(rules.getOrders().getCount() > 0 && detailRecords.count() > 0){
					Sequence orderColumns = new ArrayList();
					for (int z = 0; z < rules.getOrders().getCount(); z++) {
						Order order = rules.getOrders().get(z);
						orderColumns.add(new SortColumn(order.getAttribute(), order.getStringValue().equals("ASC")));
					}

					
					detailRecords = DataUtil.sortRowsDefault(detailRecords, orderColumns);
				}
				
				Dictionary2 currentGroup = new Hashtable();
				// "entries" is set on every group, even when its list is empty.
				currentGroup.put("entries", detailRecords);
				for (int j = 0; j < xnames.length; j++) {
					currentGroup.put(xnames[j], groupKeys[j]);
				}
				for (int j = 0; j < names.length; j++) {
					Aggregate aggregate = (Aggregate) aggregates.get(j);
					float result = groupRValues[j];
					if ("avg".equals(aggregate.operation)) {
						result = result / ((int[]) groupValues[3])[0];
					}
					currentGroup.put(names[j], result);
				}
				aggregateResults.add(currentGroup);
			}
			
			//order after grouping
			if(rules.getOrders().getCount() > 0 && aggregateResults.count() > 0){
				Sequence orderColumns = new ArrayList();
				for (int z = 0; z < rules.getOrders().getCount(); z++) {
					Order order = rules.getOrders().get(z);
					orderColumns.add(new SortColumn(order.getAttribute(), order.getStringValue().equals("ASC")));
				}
				results = DataUtil.sortRowsDefault(aggregateResults, orderColumns);
			} else {
				results = aggregateResults;
			}
		}
		
		return results;
	}
	
	public abstract CacheEntry openHandle(String structureName, String memoryCode);

	/**
	 * Builds a single equality rule and lets the subclass's deleteWhere do the work.
	 */
	public int deleteByField(String structureName, String fieldName, Object code) {
		QueryRules rules = new QueryRules();
		rules.addEqual(fieldName, code);
		return deleteWhere(structureName, rules);
	}
	
	public int deleteByKey(String structureName, Object code) {
		// The key attribute is the first entry returned by getIndexes.
		return deleteByField(structureName, getKeyAttribute(structureName), code);
	}

	/**
	 * Deletes all records that match the rules, returns number of deleted records.
	 * 
	 * @param structureName
	 * @param rules
	 * @return Number of affected records
	 */
	public abstract int deleteWhere(String structureName, QueryRules rules);
	
	public int updateRecords(String structureName, Sequence records) {
		return insertRows(structureName, records, getIndexes(structureName), null);
	}

	public int updateRecord(String structureName, Dictionary2 record) {
		return updateRecords(structureName, new ArrayList(new Object[] {record}));
	}

	public abstract int insertRows(String structureName, Sequence structure, Sequence records, Sequence identifiers);

	/**
	 * Loads the first record whose fieldName equals fieldCode, stores fieldValue under the key
	 * fieldType, and writes the record back. Returns false on empty names, on no match, or when
	 * the update reports zero rows.
	 */
	public boolean updateField(String structureName, String fieldName, String fieldCode, String fieldType, String fieldValue, String reference) {
		if (StringUtils.isEmpty(structureName) || StringUtils.isEmpty(fieldName) || StringUtils.isEmpty(fieldCode)) {
			return false;
		}

		//single record
		Sequence records = findByField(structureName, fieldName, fieldCode, 1);
		boolean result = false;
		if (records != null && records.count() > 0) {
			Dictionary2 record = (Dictionary2) records.get(0);
			
			// The stored value becomes null when either the value or the reference is empty.
			if(StringUtils.isEmpty(fieldValue) || StringUtils.isEmpty(reference)) {
				fieldValue = null;
			}
			record.put(fieldType, fieldValue);
			result = updateRecord(structureName, record) > 0;
		}
		return result;
	}

	public abstract int updateWhere(String structureName, Dictionary2 changes, QueryRules rules);

	public abstract Dictionary2 upgradeRecord(String structureName, Object code, Dictionary2 keys);

	public abstract String lookupName(String prefix, String code, String title);
	
	public abstract Sequence getIndexes(String structureName);
	
	public abstract Sequence listValues(String structureName);
	
	public String getKeyAttribute(String structureName) {
		return (String) getIndexes(structureName).get(0);
	}

	public abstract Sequence insertAll(String structureName, Sequence keys);

	public Dictionary2 insert(String structureName, Dictionary2 keys) {
		Sequence records = insertAll(structureName, new ArrayList(new Object[] {keys}));
		// Returns the first inserted record, or null when insertAll returns null.
		return records == null ? null : (Dictionary2) records.get(0);
	}

	public abstract Sequence findWhere(String structureName, QueryRules rules);

	/**
	 * Returns the records found that have the field ${fieldName}
	 * set to ${fieldValue}, at most ${count} of them when count is positive.
	 * 
	 * @param structureName
	 * @param fieldName defaults to the first key when null
	 * @param fieldValue can be null
	 * @param count
	 * @return Sequence
	 */
	public Sequence findByField(String structureName, String fieldName,
			Object fieldValue, int count) {
		
		if(fieldName == null) {
			fieldName = getKeyAttribute(structureName);
		}
		QueryRules rules = new QueryRules();
		// Non-null values are compared as strings, so 42 is matched as "42".
		if(fieldValue == null) {
			rules.addEqual(fieldName, null);
		} else {
			rules.addEqual(fieldName, fieldValue.toString());
		}
		// A count of zero or less leaves the result size unlimited.
		if(count > 0) {
			rules.setCount(count);
		}
		return findWhere(structureName, rules);
	}

	public abstract Dictionary2 saveRecord(String structureName, byte[] code, String fieldName, String fieldCode, String fieldType, String fileName);
	
	public Dictionary2 storeRecord(String structureName, byte[] code, String fieldName, String fieldCode, String fileName) {
		return saveRecord(structureName, code, fieldName, fieldCode, null, fileName);
	}

	public abstract int storeFile(String structureName, String fieldCode, String fileName, byte[] code, String mimeType);

	public abstract Sequence findRange(String structureName, int from, int max, QueryRules rules);

	public abstract int countWhere(String structureName, QueryRules rules);

	/**
	 * <p>
	 * Returns the requested page of records matching the rules, together with
	 * the total number of matching records (a negative page size returns all
	 * records without paging).
	 * </p>
	 * 
	 * @param structureName
	 * @param rules
	 * @return QueryResult with matching records
	 */
	public QueryResult findPage(String structureName, int page, int pageSize, QueryRules rules) {
		// page is 1-based. A page below 1, or a page size of 0, yields an empty result with total
		// 0.
		QueryResult result;
		// no valid values
		if (page < 1 || pageSize == 0) {
			result = new QueryResult();
		} else if(pageSize < 0) { //no paging
			result = new QueryResult(findWhere(structureName, rules));
		} else {
			// query for data
			Sequence records = findRange(structureName, (page - 1) * pageSize, pageSize, rules);

			int total = 0;
			if (records != null) {
				total = records.count();
			}
			
			//Do query to check actual total count
			if (total >= pageSize || page > 1) { //there might be rows, or, if returned count < expected, we need to make sure there are no rows on previous pages
				total = countWhere(structureName, rules);
			}
			result = new QueryResult(records, total);
		}
		return result;
	}
	
	/**
	 * Reads the linkName value from the first record matching the field and opens it as a handle
	 * with no structure name. Returns null when nothing matches or the link value is null.
	 */
	public CacheEntry getLinkByField(String structureName, String fieldName, String fieldCode, String linkName) {
		Sequence records = findByField(structureName, fieldName, fieldCode, 1);
		if (records != null && records.count() > 0) {
			Dictionary2 record = (Dictionary2) records.get(0);
			String linkCode = (String)record.get(linkName);
			if(linkCode != null) {
				return openHandle(null, linkCode);
			}
		}
		return null;
	}

	public void logMessage(String msg) {
		Logger.debug(log, msg);
	}
}
