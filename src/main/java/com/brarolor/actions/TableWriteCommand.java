/*
 * Writes input records into the command's table, renaming fields, adding fixed extra values and
 * matching rows to existing ones by key columns. With clearTable set, saveAndReturn either deletes
 * all rows the clearTable rules select or indexes them by key. writeRecords then turns each record
 * into an update of a matched row or an insert, removing matches from that shared index, and rows
 * left in it are deleted by code.
 */
package com.brarolor.actions;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

public class TableWriteCommand extends FlowForm {

	private static final Logger log = new Logger();

	@Override
	public String getLabel() {
		return setFlowName("tablewrite");
	}

	@Override
	public boolean saveAndReturn() {
		Dictionary2 attributes = new Hashtable();
		Dictionary2 extraAttributes = new Hashtable();
		Sequence tableKeys = new ArrayList();
		// Each numbered loop stops at the first missing index, so arg.0 and arg.2 without arg.1
		// leaves arg.2 unread.
		for (int i = 0; getValue("arg." + i) != null; i++) {
			extraAttributes
					.put(getValue("arg." + i), getRawValue("val." + i));
		}
		for (int i = 0; getValue("attributeSource." + i) != null; i++) {
			attributes.put(getValue("attributeSource." + i),
					getValue("attributeDestination." + i));
		}
		for (int i = 0; getValue("tableKey." + i) != null; i++) {
			tableKeys.add(getValue("tableKey." + i));
		}
		Logger.debug(log, "tablewrite extra attributes:" + extraAttributes);
		Logger.debug(log, "tablewrite attribute mapping:" + attributes);
		Logger.debug(log, "tablewrite table keys:" + tableKeys);

		Sequence records = (Sequence) inputValue;

		Dictionary2 recycledRecords = null;

		if (getFlag("clearTable", false)) {
			QueryRules rules = newRules("clearTable");
			// Without records or key columns nothing can be matched, so every selected row is
			// deleted, recycledRecords stays null and all records become inserts.
			if ((records == null) || (records.count() <= 0)
					|| (tableKeys.count() <= 0)) {
				getProfiler().deleteWhere(
						entity, rules);
				Logger.debug(log, "tablewrite cleared the entire table");
			} else {
				recycledRecords = indexRecordsByKey(
						getProfiler().findWhere(
								entity, rules), tableKeys);
				Logger.debug(
						log,
						"tablewrite records to be cleared or updated: "
								+ recycledRecords.count());
			}
		}
		boolean r;
		if ((records != null) && (records.count() != 0)) {
			// Only the first element is checked to tell a list of lists from a flat list of
			// records.
			if ((records.get(0) instanceof Sequence)) {
				for (int i = 0; i < records.count(); i++) {
					writeRecords(attributes, (Sequence) records.get(i),
							extraAttributes, tableKeys, recycledRecords);
				}
			} else {
				writeRecords(attributes, records, extraAttributes, tableKeys,
						recycledRecords);
			}
			// existing records that were not reused are removed
			if ((recycledRecords != null) && (recycledRecords.count() > 0)) {
				Sequence toDiscard = new ArrayList();
				Enumeration e2 = recycledRecords
						.value();
				while (e2.hasMoreElements()) {
					Dictionary2 d = (Dictionary2) e2
							.nextElement();
					toDiscard.add(d.get("code"));
				}
				QueryRules rules = new QueryRules();
				rules.add("code", ComparisonType.IN, toDiscard);
				getProfiler().deleteWhere(
						entity, rules);
				Logger.debug(log, "tablewrite records not reused: "
						+ toDiscard.count());
			}
			// The parent save runs only when there was input; with no records the method returns
			// true without it, even after a full clear.
			r = super.saveAndReturn();
		} else {
			r = true;
		}
		return r;
	}

	/**
	 * Duplicates get a quote appended, so two rows keyed ":IT:7" become ":IT:7" and ":IT:7'";
	 * incoming records build only the plain key, so the quoted copy is normally left over and
	 * deleted after writing.
	 */
	protected Dictionary2 indexRecordsByKey(Sequence records,
			Sequence tableKeys) {
		Dictionary2 index = new Hashtable();
		for (int i = 0; i < records.count(); i++) {
			Dictionary2 item = (Dictionary2) records.get(i);
			String key = buildRecordKey(item, tableKeys);
			// duplicate keys get a trailing quote so every record is kept
			while (index.contains(key)) {
				key = key + "'";
			}
			index.put(key, item);
		}
		return index;
	}

	/**
	 * Joins the value of each key column, each preceded by a colon, e.g. keys [country, id] on
	 * {country=IT, id=7} give ":IT:7"; a null value appears as the text null.
	 */
	protected String buildRecordKey(Dictionary2 record,
			Sequence tableKeys) {
		String key = "";
		for (int i = 0; i < tableKeys.count(); i++) {
			key = key + ":" + record.get(tableKeys.get(i));
		}
		return key;
	}

	protected void writeRecords(Dictionary2 attributes, Sequence records,
			Dictionary2 extraAttributes, Sequence tableKeys,
			Dictionary2 recycledRecords) {
		Sequence inserts = new ArrayList();
		Sequence updates = new ArrayList();
		for (int i = 0; i < records.count(); i++) {
			Dictionary2 fixedRecord;
			Dictionary2 record = (Dictionary2) records.get(i);
			// Without a rename map the input record object itself is used and changed below;
			// otherwise each field goes into a new dictionary under its mapped or own name.
			if ((attributes == null) || (attributes.count() <= 0)) {
				fixedRecord = record;
			} else {
				fixedRecord = new Hashtable();
				Enumeration keys = record.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();

					fixedRecord
							.put(attributes.contains(key) ? (String) attributes
									.get(key) : key, record.get(key));
				}
			}
			String key = null;
			if (tableKeys != null) {
				key = buildRecordKey(fixedRecord, tableKeys);
			}
			// Unmatched records are stripped of code and version fields and inserted; matched ones
			// take the existing row's code and versions, and removing the key keeps that row from
			// the final delete.
			if ((key == null) || (recycledRecords == null)
					|| (!recycledRecords.contains(key))) {
				fixedRecord.remove("oversion");
				fixedRecord.remove("lversion");
				fixedRecord.remove("code");
				inserts.add(fixedRecord);
			} else {
				Dictionary2 ou = (Dictionary2) recycledRecords
						.remove(key);
				fixedRecord.put("oversion", ou.get("oversion"));
				fixedRecord.put("lversion", ou.get("lversion"));
				fixedRecord.put("code", ou.get("code"));
				updates.add(fixedRecord);
			}
			// Extra attributes are added after the key is built, so they never affect matching;
			// the record is already in its list, so they still reach the write.
			Enumeration keys = extraAttributes.keys();
			while (keys.hasMoreElements()) {
				String key2 = (String) keys.nextElement();
				fixedRecord.put(key2, extraAttributes.get(key2));
			}
		}
		if (updates.count() > 0) {
			getProfiler().updateRecords(
					entity, updates);
			Logger.debug(log, "tablewrite updated records: " + updates.count());
		}
		if (inserts.count() > 0) {
			getProfiler().insertAll(
					entity, inserts);
			Logger.debug(log, "tablewrite inserted records: " + inserts.count());
		}
	}
}
