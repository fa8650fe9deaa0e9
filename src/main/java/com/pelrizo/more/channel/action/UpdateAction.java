/*
 * Updates entity records in update mode with the values in formValues. showForm loads the record
 * to edit, reusing input records that already carry every field, and seeds fieldsValue from it.
 * saveAndReturn copies the fields into arguments and filters by the rules or by the entity key.
 * When history or notifications are wanted, it first reads the old rows so buildChanges can
 * compare them with the new values. Attachments are synced before the update and deleted again if
 * the update fails, followed by a step back; on success, notifications and history entries are
 * produced from the changes.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.channel.model.ConnectorCapabilities;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Enumeration;

public class UpdateAction extends FlowForm
{
	public UpdateAction() { this.mode = 2; }

	@Override
	public String getLabel()
	{
		addRequired("entity");
		addOptional("arg<N>",false);
		addOptional("val<N>",false);
		addOptional("field<N>",false);
		addOptional("type<N>",false);
		addOptional("value<N>",false);
		return setFlowName("update");
	}

	@Override
	public boolean saveAndReturn()
	{
		storeFieldsToArgs();
		QueryRules rules = newRules();
		// With the key filter, the key also becomes returnValue.
		if(rules.getFilters().size()==0&&hasInput) { Object v = getEntityKeyValue(); rules.addEqual(entityKey,v); returnValue = v; }
		boolean history = getFlag("createHistory",false);
		Sequence notifications = buildNotifications();
		Sequence oldState = null;
		Dictionary2 changes = null;
		// the previous state is only needed for history or notifications
		if(history||notifications.count()>0)
		{
			oldState = getProfilerFor(getCode()).findWhere(entity,rules);
			changes = buildChanges(oldState);
		}
		// Attachments are synced before the update, so a failed update can delete the files this
		// returns.
		Sequence files = syncAttachments(this.formValues,entity,""+getEntityKeyValue(),this.fields);
		int ret = getProfiler().updateWhere(entity,formValues,rules);
		// A negative result means failure: the synced files are removed and the step goes back,
		// and super.saveAndReturn still runs afterwards.
		if(ret<0) { ((EntityChannel)getProfiler()).deleteAttachments(files); back(); }
		if(ret>=0)
		{
			if(notifications.count()>0) sendNotifications(notifications,changes);
			// History is only written when some change remains; changes is null when there were no
			// old rows.
			if(history&&changes!=null&&changes.count()>0) { for(Enumeration<Dictionary2> it=oldState.elements();it.hasMoreElements();) { Dictionary2 item = it.nextElement(); createHistory((String)item.get(entityKey),item,changes,false); }}
		}
		return super.saveAndReturn();
	}

	@Override
	public boolean loadEntityState()
	{
		super.loadEntityState();
		// An empty input list means there is no record to edit: an error is set unless one exists,
		// and the step goes back twice when the history allows.
		if(inputValue instanceof Sequence&&((Sequence)inputValue).count()==0)
		{
			if(StringUtils.isNullOrEmpty(context.getErrorMessage())) setError(translateMessage("mbpm-seler"));
			if(context.getHistory().count()>1) { back(); back(); }
			return true;
		}
		return true;
	}

	@Override
	public boolean showForm()
	{
		boolean alt = false;
		// the input records are reused only when they already carry every form field
		if(hasFormCode()&&inputValue instanceof Sequence&&((Sequence)inputValue).count()>0)
		{
			alt = fields.count()>0;
			Dictionary2 item = (Dictionary2)((Sequence)inputValue).get(0);
			for(int i=0;i<fields.count();i++)
			{
				FormField f = (FormField)fields.get(i);
				if(f.isAlwaysValid()||f.isInherited()) continue;
				String codeField = f.getProperty("codeField");
				String refValue = f.getProperty("refValue");
				if(!((codeField!=null&&item.contains(codeField))||(refValue!=null&&item.contains(refValue))||item.contains(f.getId()))) { alt = false; break; }
			}
		}
		if(!alt)
		{
			QueryRules rules = newRules();
			if(rules.getFilters().size()==0&&hasInput) rules.addEqual(entityKey,getEntityKeyValue());
			// The query result replaces inputValue and feeds the fieldsValue seeding below.
			inputValue = getProfilerFor(getCode()).findWhere(entity,rules);
		}
		if(((Sequence)inputValue).count()>0) this.setValue("fieldsValue",((Sequence)inputValue).get(0));
		return super.showForm();
	}

	/**
	 * Returns null when there are no old rows; otherwise a map from each changed column to the
	 * field name, old text and new text, compared only with the first old row.
	 */
	protected Dictionary2 buildChanges(Sequence data)
	{
		if(data.count()==0) return null;
		Dictionary2 r = new Hashtable();
		Dictionary2 reference = (Dictionary2)data.get(0);
		// The first pass marks every form value whose stored text differs with an empty list.
		for(Enumeration<String> e1=this.formValues.keys();e1.hasMoreElements();)
		{
			String property = e1.nextElement();
			if(isSameValue((String)reference.get(property),this.formValues.get(property))) continue;
			r.put(property,new ArrayList());
		}
		// each change holds the field name, the old text and the new text
		for(int i=0;i<fields.count();i++)
		{
			FormField field = (FormField)fields.get(i);
			String codeField = field.getStringPropertyOr("codeField",field.getId());
			Sequence change = (Sequence)r.get(codeField);
			// Entries not handled below, such as columns without a matching field or fields
			// rejected by isStoredField, keep an empty list.
			if(change==null) continue;
			if(isStoredField(field))
			{
				// Hidden stored fields are removed from the changes.
				if(!field.isVisible()) r.remove(codeField);
				else
				{
					if(field instanceof ConnectorCapabilities)
					{
						// For connector fields the new value is a dictionary; if its code equals
						// the stored code, the entry is dropped as unchanged.
						Dictionary2 newEntry = (Dictionary2)(this.formValues.get(codeField));
						if(newEntry!=null)
						{
							String oldCode = (String)reference.get(codeField);
							String newCode = (String)newEntry.get("code");
							if(oldCode!=null&&oldCode.equals(newCode)||newCode!=null&&newCode.equals(oldCode)) { r.remove(codeField); continue; }
						}
					}
					// Both values go through the field's toText so the change is readable.
					String oldValue = field.toText(reference.get(codeField));
					String newValue = field.toText(this.formValues.get(codeField));
					change.add(field.getName());
					change.add(oldValue);
					change.add(newValue);
				}
			}
		}
		return r;
	}

	/**
	 * Compares stored text a with new value b by b's type: DateTime by parsed date, TimeSpan by
	 * milliseconds with unparseable text as 0, non-numeric text as strings with null and empty
	 * equal, and otherwise as numbers; e.g. a "5.0" and b 5 count as the same.
	 */
	protected boolean isSameValue(String a,Object b)
	{
		boolean r = true;
		if(b instanceof DateTime) { if(!(((DateTime)b).equals(ValueUtils.toDateTime(a)))) r = false; }
		else if(b instanceof TimeSpan) { if(((TimeSpan)b).getTotalMillis()!=ValueUtils.toLong(a,0L)) r = false; }
		else if(!(b instanceof Number)&&Double.isNaN(ValueUtils.toDouble(a,Double.NaN)))
		{
			boolean isEmpty = b==null||StringUtils.isNullOrEmpty(b.toString());
			if(!(b==a||(isEmpty?StringUtils.isNullOrEmpty(a):b.toString().equals(a)))) r = false;
		}
		else if(ValueUtils.toDouble(a)!=ValueUtils.toDouble(b)) r = false;
		return r;
	}
}
