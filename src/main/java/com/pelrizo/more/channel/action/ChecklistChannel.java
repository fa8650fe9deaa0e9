package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;

import java.util.Enumeration;

public class ChecklistChannel extends FlowForm {

	private boolean readOnly;
	private String template;
	private String code;

	private final String checklistTable = "Checklist";
	private final String checklistDataTable = "ChecklistData";

	/**
	 * Build the field control for a checklist item and attach its sub fields.
	 */
	private FormField buildChannel(Dictionary2 field, Sequence subFields, String type) {
		// translate kind of field
		if (StringUtils.isEmpty(type)) type = "0000000138";
		else if (StringUtils.textEquals(type, "0000000001")) type = "0000000068";
		else if (StringUtils.textEquals(type, "0000000002")) type = "0000000070";

		// set field properties
		field = new Hashtable(field);
		// Action items return through "checklistAction", carrying their external reference as the
		// action value.
		if (StringUtils.textEquals(type, "action")) {
			field.put("action.returnName", "checklistAction");
			field.put("action.value", field.get("externalReference"));
		}
		field.put("code", field.get("id"));
		if (StringUtils.isEmpty((String)field.get("name"))) field.put("labelStyleType", "0000000151");
		field.put("type", type);
		field.put("codeField", field.get("refValue"));
		field.put("ignoreEmpty", Boolean.FALSE);
		field.put("options", field.get("options"));
		// bind validation formula to this field
		String validation = (String)field.get("validation");
		// Runs after "code" is set from "id" above, because the validation formula embeds it; e.g.
		// code "q7" turns "<value> > 0" into "(field q7) > 0".
		if (validation != null) field.put("validationFormula.0", StringUtils.replace(validation, "<value>", "(field "+field.get("code")+")"));
		if (ValueUtils.toBoolean(field.get("hasComments"))) {
			field.put("borderColor", "#00ffffff");
			field.put("borderWidth", "0");
		}
		// create field
		FormField comp = createField(field);
		// set subfields
		if (subFields != null) for (int i = 0; i < subFields.count(); i++) {
			comp.addField((FormField) subFields.get(i));
		}
		// Validated only after all sub fields are attached, so group checks see their children.
		comp.validate(createEvaluator());
		// set mode of field
		if (readOnly) comp.setMode(2);
		else if (ValueUtils.toBoolean(field.get("required"))) comp.setMode(4);
		else comp.setMode(1);
		comp.refresh();
		return comp;
	}

	/**
	 * Layout field templates according to checklist layout and collection of field items.
	 */
	private void layoutItems(Sequence items, Dictionary2 data) {
		Sequence fieldList;
		Dictionary2 tab, group, table;
		// separate fields into groups
		Dictionary2 groups = new Hashtable();
		Dictionary2 subgroups = new Hashtable();
		// Relies on parents coming before their children in items, as the breadth-first order of
		// collectTemplateItems gives. Only two levels are handled: a subgroup's parent must be a
		// top-level group, and a field's parent must be a group or subgroup, otherwise the lookup
		// below fails.
		for (int i = 0; i < items.count(); i++) {
			Dictionary2 field = (Dictionary2) items.get(i);
			if (field.get("type") == null) {
				if ((field.get("parent") == null) || StringUtils.valueEquals(field.get("parent"), template)) {
					groups.put(field.get("code"), field);
					field.put("fields", new ArrayList());
					field.put("groups", new ArrayList());
				} else {
					fieldList = (Sequence) ((Dictionary2) groups.get(field.get("parent"))).get("groups");
					fieldList.add(field);
					subgroups.put(field.get("code"), field);
					field.put("fields", new ArrayList());
					field.put("groups", new ArrayList());
				}
			} else {
				if (groups.contains(field.get("parent"))) fieldList = ((Sequence) ((Dictionary2) groups.get(field.get("parent"))).get("fields"));
				else fieldList = ((Sequence) ((Dictionary2) subgroups.get(field.get("parent"))).get("fields"));
				fieldList.add(field);
			}
		}
		Sequence pageChildren = new ArrayList();
		// iterate page groups
		for (Enumeration e = groups.keys(); e.hasMoreElements(); ) {
			group = (Dictionary2) groups.get((String) e.nextElement());
			Sequence fields = (Sequence)group.get("fields");
			// don't create empty, leafless checklist code group
			if ((fields.count() == 0) && StringUtils.valueEquals(group.get("code"), template)) continue;
			// nest field groups in tables of columns and rows
			table = new Hashtable();
			int height = 0;
			int width = 0;
			Sequence groupChildren = new ArrayList();
			// Columns are doubled so each field's odd neighbour column is free for its comments
			// box; e.g. posX 1 lands in column 2, its comments in column 3. A missing posY
			// defaults to the row after the previous field.
			for (int i = 0, y = 0, x = 0; i < fields.count(); i++) {
				Dictionary2 field = (Dictionary2) fields.get(i);
				field.put("refValue", "value"+field.get("columnId"));
				// adjust table structure for child field
				int px = ValueUtils.toInt(field.get("posX"), 0);
				int py = ValueUtils.toInt(field.get("posY"), y + 1);
				x = px * 2;
				y = py;
				field.put("posX", ""+x);
				field.put("posY", ""+y);
				field.put("sizeX", ""+ValueUtils.toInt(field.get("sizeX"), 1));
				field.put("sizeY", ""+ValueUtils.toInt(field.get("sizeY"), 1));
				// initialize row map
				if (table.get(y) == null) table.put(y, new Hashtable());
				// put field into table row/column position
				((Hashtable)table.get(y)).put(x, field);
				// create comments field
				if (ValueUtils.toBoolean(field.get("hasComments"))) {
					// The comments box shares the field's table row in the next column, but y is
					// advanced so a following field without posY skips a row.
					Hashtable c = new Hashtable();
					c.put("id", "comment"+field.get("columnId"));
					c.put("name", translateMessage("Comments"));
					c.put("labelStyleType", "0000001023");
					c.put("refValue", "comment"+field.get("columnId"));
					c.put("posX", ""+x);
					c.put("posY", ""+(y + 1));
					c.put("type", "0000000068");
					c.put("textArea", "true");
					y++;
					((Hashtable)table.get(y - 1)).put(x + 1, c);
				}
				// determine maximum table dimensions
				if (width < x + 1) width = x + 1;
				if (height < y) height = y;
			}
			// create field controls from field templates
			for (int y = 0; y < height + 1; y++) {
				if (table.get(y) == null) continue;
				// position column offset for omitted columns
				for (int x = 0, skip = 0; x < width + 1; x++) {
					// Empty cells to the left shift later fields left; e.g. fields in columns 0
					// and 4 of a row get posX 0 and 1.
					if (((Hashtable)table.get(y)).get(x) == null) {
						skip++;
						continue;
					}
					// position field in record group
					((Dictionary2) ((Hashtable)table.get(y)).get(x)).put("posX", ""+(x - skip));
					// create field and attach to panel grid
					FormField comp = buildChannel((Dictionary2) (((Hashtable)table.get(y)).get(x)), (Sequence) null, (String) ((Dictionary2) ((Hashtable)table.get(y)).get(x)).get("type"));
					// set field value from data
					if (data != null) {
						Object value = data.get(comp.getProperty("refValue"));
						// List-type controls hold serialized text, the inverse of the
						// serialization in saveAndReturn.
						if (comp instanceof ViewModel) setValue(comp.getId(), Deserializer.deserialize((String) value));
						else if (value != null) setValue(comp.getId(), value);
					}
					// build ordered tree of child components
					groupChildren.add(comp);
					// also add the component to the page field list
					this.fields.add(comp);
				}
			}
			Sequence subgroups2 = (Sequence) group.get("groups");
			// Subgroups are placed after the group's own fields; e.g. 3 fields and 2 subgroups
			// give subgroup posY 3 and 4.
			for (int i = 0, y = fields.count(); i < subgroups2.count(); i++, y++) {
				Dictionary2 group2 = (Dictionary2) subgroups2.get(i);
				Sequence fields2 = (Sequence) group2.get("fields");
				if (fields2.count() == 0) continue;
				// nest field groups in tables of columns and rows
				table = new Hashtable();
				height = 0;
				width = 0;
				Sequence subgroupChildren = new ArrayList();
				// Same layout rules as the top-level group above, applied to the subgroup's
				// fields.
				for (int i2 = 0, y2 = 0, x = 0; i2 < fields2.count(); i2++) {
					Dictionary2 field = (Dictionary2) fields2.get(i2);
					field.put("refValue", "value"+field.get("columnId"));
					// adjust table structure for child field
					int px = ValueUtils.toInt(field.get("posX"), 0);
					int py = ValueUtils.toInt(field.get("posY"), y2 + 1);
					x = px * 2;
					y2 = py;
					field.put("posX", ""+x);
					field.put("posY", ""+y2);
					field.put("sizeX", ""+ValueUtils.toInt(field.get("sizeX"), 1));
					field.put("sizeY", ""+ValueUtils.toInt(field.get("sizeY"), 1));
					// initialize row map
					if (table.get(y2) == null) table.put(y2, new Hashtable());
					// put field into table row/column position
					((Hashtable)table.get(y2)).put(x, field);
					// create comments field
					if (ValueUtils.toBoolean(field.get("hasComments"))) {
						Hashtable c = new Hashtable();
						c.put("id", "comment"+field.get("columnId"));
						c.put("name", translateMessage("Comments"));
						c.put("labelStyleType", "0000001023");
						c.put("refValue", "comment"+field.get("columnId"));
						c.put("posX", ""+x);
						c.put("posY", ""+(y2 + 1));
						c.put("type", "0000000068");
						c.put("textArea", "true");
						y2++;
						((Hashtable)table.get(y2 - 1)).put(x + 1, c);
					}
					// determine maximum table dimensions
					if (width < x + 1) width = x + 1;
					if (height < y2) height = y2;
				}
				// create field controls from field templates
				for (int y2 = 0; y2 < height + 1; y2++) {
					if (table.get(y2) == null) continue;
					// position column offset for omitted columns
					for (int x = 0, skip = 0; x < width + 1; x++) {
						if (((Hashtable)table.get(y2)).get(x) == null) {
							skip++;
							continue;
						}
						// position field in record group
						((Dictionary2) ((Hashtable)table.get(y2)).get(x)).put("posX", ""+(x - skip));
						// create field and attach to panel grid
						FormField comp = buildChannel((Dictionary2) (((Hashtable)table.get(y2)).get(x)), (Sequence) null, (String) ((Dictionary2) ((Hashtable)table.get(y2)).get(x)).get("type"));
						// set field value from data
						if (data != null) {
							Object value = data.get(comp.getProperty("refValue"));
							if (comp instanceof ViewModel) setValue(comp.getId(), Deserializer.deserialize((String) value));
							else if (value != null) setValue(comp.getId(), value);
						}
						// build ordered tree of child components
						subgroupChildren.add(comp);
						// also add the component to the page field list
						this.fields.add(comp);
					}
				}
				// position table controls
				group2.put("posX", "0");
				group2.put("posY", ""+y);
				// create record page group
				FormField comp2 = buildChannel(group2, subgroupChildren, null);
				// build ordered tree of group components
				groupChildren.add(comp2);
				// also add the component to the page field list
				this.fields.add(comp2);
			}
			// change up layout settings
			group.put("labelStyleType", "0000000151");
			// create record page group
			FormField comp = buildChannel(group, groupChildren, null);
			// build ordered tree of group components
			pageChildren.add(comp);
			// also add the component to the page field list
			this.fields.add(comp);
		}

		// layout page level controls
		tab = DataUtil.arrayToMap(new Object[]{"id", getCode()});
		// The page container is inserted at the front so findFormControl returns it.
		FormField comp = buildChannel(tab, pageChildren, "conttab");
		// put page container first in field list
		fields.insert(0, comp);
		// The fields are built after the flow's init, so they are completed here as init completes a form's fields.
		comp.onBeforeCreate();
	}

	/**
	 * Resolve all processable fields matching the specified checklist block.
	 */
	private Sequence collectTemplateItems(String template) {
		// read all checklist fields ordered
		QueryRules query = new QueryRules();
		// Ordering by "order" keeps siblings in display order within each parent's child list.
		query.addOrderAscending("order");
		Sequence fields = getProfiler().findWhere(checklistTable, query);
		// build parent-child tree map
		Hashtable branches = new Hashtable();
		Hashtable nodes = new Hashtable();
		for (int i = 0; i < fields.count(); i++) {
			Dictionary2 field = (Dictionary2) fields.get(i);
			nodes.put(field.get("code"), field);
			if (field.get("parent") == null) continue;
			Sequence children = (Sequence) branches.get(field.get("parent"));
			if (children == null) branches.put(field.get("parent"), children = new ArrayList());
			children.add(field);
		}
		// retrieve root node
		Dictionary2 root = (Dictionary2) nodes.get(template);
		Sequence tree;
		// Returns null when the template code is unknown or its root is not locked, so nothing is
		// laid out.
		if ((root == null) || !ValueUtils.toBoolean(root.get("lock"))) tree = null;
		else {
			tree = new ArrayList();
			// traverse and gather all nested code structure fields for this checklist
			ObjectQueue queue = new ObjectQueue();
			// Breadth-first walk puts every parent before its children, which layoutItems depends
			// on.
			for (queue.enqueue(root); queue.count() > 0; ) {
				Dictionary2 current = (Dictionary2) queue.dequeue();
				tree.add(current);
				Sequence children = (Sequence) branches.get(current.get("code"));
				if (children != null) for (int i = 0; i < children.count(); i++) queue.enqueue(children.get(i));
			}
		}
		return tree;
	}

	private Sequence readChecklistItems(String template) {
		Dictionary2 args = new Hashtable();
		args.put("$operation", "read");
		args.put("code", template);
		ServiceResponse response = context.invoke(args);
		Sequence results = null;
		// On failure the error is reported and null is returned, so no layout happens.
		if (response.isSuccess()) results = response.getResults();
		else context.setError(response.getStatus(), response.getDescription());
		return results;
	}
	
	public ChecklistChannel() { }

	@Override
	public String getLabel() {
		return setFlowName("checklist");
	}
	
	@Override
	public boolean saveAndReturn() {
		// check if this is a read-only document
		if (readOnly) return super.saveAndReturn();
		// gather and supply field values into instance variables
		storeFieldsToArgs();
		// copy valid field values into the form values
		for (int i = 0; i < fields.count(); i++) {
			FormField comp = (FormField) fields.get(i);
			// Only controls that are always valid are saved; each goes under its codeField, which
			// is "value" plus the item's columnId.
			if (!comp.isAlwaysValid()) continue;
			if (comp instanceof ViewModel) formValues.put(comp.getProperty("codeField"), Serializer.serialize(((ViewModel)comp).getItems()));
			else if (comp.getValue() != null) formValues.put(comp.getProperty("codeField"), comp.getValue());
		}
		formValues.put("checklist", template);
		// insert a new record or update the existing one
		Object record;
		// No stored record code means a new row is inserted; otherwise the matching row is
		// updated.
		if (StringUtils.isEmpty(code)) record = getProfilerFor(getCode()).insert(checklistDataTable, formValues);
		else {
			QueryRules query = new QueryRules();
			query.addEqual("code", code);
			record = getProfilerFor(getCode()).updateWhere(checklistDataTable, formValues, query) > 0 ? code : null;
		}
		if (record != null) {
			// Insert or update may return the record or just its key; either way the code becomes
			// the return value.
			if (record instanceof Dictionary2) returnValue = ((Dictionary2) record).get("code");
			else returnValue = record;
		}
		return super.saveAndReturn();
	}

	@Override
	public boolean hasFormCode() {
		return true;
	}

	@Override
	public boolean loadEntityState() {
		// A failed base load still reports success, without laying out any fields.
		if (!super.loadEntityState()) return true;
		readOnly = getFlag("readOnly");
		template = getValue("template");
		// A list input takes the code of its first entry.
		if (inputValue instanceof Sequence) code = (String) ((Dictionary2) ((Sequence) inputValue).get(0)).get("code");
		else code = (String) inputValue;
		// read stored checklist data for the given code
		Dictionary2 data = null;
		if (!StringUtils.isEmpty(code)) {
			Sequence list = getProfilerFor(getCode()).findByField(checklistDataTable, "code", code, 1);
			if ((list != null) && (list.count() > 0)) {
				data = (Dictionary2) list.get(0);
				// A stored record's own template takes precedence over the configured one.
				template = (String) data.get("checklist");
			} else code = null;
		} else if (readOnly) return true;
		// read items for the selected checklist template code
		Sequence tree;
		// Exact class comparison; subclasses of EntityChannel use the local tree walk instead.
		if (getProfiler().getClass() == EntityChannel.class) tree = readChecklistItems(template);
		else tree = collectTemplateItems(template);
		// layout field subtrees for read template and collected values
		if ((tree != null) && (tree.count() != 0)) layoutItems(tree, data);
		return true;
	}

	@Override
	public FormField findFormControl() {
		return (fields.count() > 0 ? (FormField)fields.get(0) : null);
	}
}
