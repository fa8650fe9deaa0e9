/*
 * Shows a label computed from the record value given to setValue. The entry under codeField, or
 * under the field id, is translated and, when it is a formula, evaluated against a copy of the
 * value in which entity names are translated. A string result is rendered with a link for each
 * entity, record and name triple that has a record, unless selection is off; other results are
 * shown as plain text. onBeforeCreate must run before setValue because it fills the three key
 * lists. Link actions start a RecordLookupThread with that link's data.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.Gravity;
import android.view.View;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.EntityActionListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.LinkTextView;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;

@SuppressWarnings("unchecked")
public class ActionLabelField extends FieldControl implements EntityActionListener {

    /**
     * Parallel lists of value keys read at the same index in setValue, so records and names need
     * at least as many entries as entities.
     */
    protected Sequence names, entities, records;
    protected boolean selectionEnabled;
    View.OnClickListener clickListener = new NoOpClickListener(this);

    @Override
    public void onEntityAction(Dictionary2 fieldValue) {
        new RecordLookupThread(this, "Field ActionLabel", fieldValue).start();
    }

    @Override
    public String getLabel() {
        return resolveKey("actionlabl");
    }

    @Override
    protected Object createBody() {
        LinkTextView link = new LinkTextView(getContext());
        link.setOnClickListener(clickListener);
        link.setOnActionPressedListener(this);
        link.setGravity(Gravity.CENTER_VERTICAL);
        return link;
    }

    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        entities      = collectValues("entity",     new Object[] { "entity",     "parentEntity" });
        records       = collectValues("record",     new Object[] { "record",     "parentRecord" });
        names         = collectValues("name",       new Object[] { "name",       "parentName"   });
        // Links are offered unless the selection property is false.
        selectionEnabled = ValueUtils.toBoolean(getPropertyOr("selection", true));
    }

    /**
     * Reads base.0, base.1 and so on until the first missing index, so a gap ends the list:
     * entity.0 and entity.2 yield only entity.0. With no entries the given defaults are used
     * instead.
     */
    protected Sequence collectValues(String base, Object[] defaults) {
        Sequence seq = new ArrayList();
        while (getProperty(base + "." + seq.count()) != null)
            seq.add(getProperty(base + "." + seq.count()));
        return seq.count() == 0 && defaults != null ? new ArrayList(defaults) : seq;
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);
        LinkTextView link = (LinkTextView)context;
        if (value instanceof Dictionary2) {
            Dictionary2 dictValue = (Dictionary2)value;
            // The key holding the message comes from codeField, falling back to the field id.
            String message = translateMessage((String)dictValue.get(getStringPropertyOr("codeField", getId())));
            // a formula is expected to start with "("
            if (message.length() > 0 && message.startsWith("(")) {
                // Works on a copy so the translated entity names do not reach the links below,
                // which read the raw entity keys.
                Dictionary2 values = new Hashtable(dictValue);
                for (int ndx = 0; ndx < entities.count(); ndx++) {
                    String pref = (String)entities.get(ndx);
                    String entity = (String)values.get(pref);
                    values.put(pref, translate(entity, null));
                }
                Dictionary2 root = new Hashtable();
                // The formula sees the record's values under fieldsValue.
                root.put("fieldsValue", values);
                FormulaEvaluator ev = new FormulaEvaluator(root);
                Object simpleValue = ev.evaluate(message);
                if (simpleValue instanceof String) {
                    Sequence links = new ArrayList();
                    if (selectionEnabled) {
                        // Keys are paired by index; an entry whose record value is null gets no
                        // link.
                        for (int ndx = 0; ndx < entities.count(); ndx++) {
                            String entity = (String)dictValue.get(entities.get(ndx));
                            String record = (String)dictValue.get(records.get(ndx));
                            String name   = (String)dictValue.get(names.get(ndx));
                            if (record != null) {
                                Dictionary2 link2 = new Hashtable();
                                link2.put("entity",     entity);
                                link2.put("entityName", translateMessage(entity));
                                link2.put("record",     record);
                                link2.put("recordName", name);
                                links.add(link2);
                            }
                        }
                    }
                    link.linkifyEntities((String)simpleValue, links);
                }
                else if (simpleValue != null)
                    link.setText(simpleValue.toString());
            }
        }
        else if (value != null)
            link.setText(value.toString());
    }
}
