/*
 * Loads entity records for display in read mode. loadEntityState reuses the input records as
 * returnValue when there is a form and the first input record holds a value for every field that
 * needs one; otherwise it queries the profiler with the filters or the entity key. showForm then
 * seeds fieldsValue from the first record, or sets an error and steps back when there is nothing
 * to show.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.rules.QueryRules;

public class ReadAction extends FlowForm
{
	public ReadAction()
	{
		mode = 1;
		allowSyncDefault = true;
	}

	@Override
	public String getLabel()
	{
		addRequired("entity");
		addOptional("field<N>",false);
		addOptional("type<N>",false);
		addOptional("value<N>",false);
		return setFlowName("read");
	}

	@Override
	public boolean loadEntityState()
	{
		super.loadEntityState();
		boolean alt = false;
		// the input records are reused only when they already carry every form field
		if(hasFormCode()&&inputValue instanceof Sequence&&((Sequence)inputValue).count()>0)
		{
			// An empty field list never counts as a match.
			alt = fields.count()>0;
			Dictionary2 item = (Dictionary2)((Sequence)inputValue).get(0);
			for(int i=0;i<fields.count();i++)
			{
				FormField f = (FormField)fields.get(i);
				// Always-valid and inherited fields need no value in the record.
				if(f.isAlwaysValid()||f.isInherited()) continue;
				String codeField = f.getProperty("codeField");
				String refValue = f.getProperty("refValue");
				// A field is covered by its codeField, its refValue or its own id.
				if(!((codeField!=null&&item.contains(codeField))||(refValue!=null&&item.contains(refValue))||item.contains(f.getId()))) { alt = false; break; }
			}
		}
		if(alt)
		{
			returnValue = inputValue;
		}
		else
		{
			QueryRules rules = newRules();
			if(rules.getFilters().size()==0&&hasInput) rules.addEqual(entityKey,getEntityKeyValue());
			// usesCustomSource lets a subclass query the source named by its form code.
			returnValue = getProfilerFor(usesCustomSource()?getCode():null).findWhere(entity,rules);
		}
		if(returnValue==null)
		{
			if(StringUtils.isNullOrEmpty(context.getErrorMessage())) setError(translateMessage("mbpm-seler"));
			// Without a form there is nothing to display, so the step goes back at once.
			if(!(this.hasFormCode())) back();
		}
		return true;
	}

	@Override
	public boolean showForm()
	{
		if(returnValue==null||((Sequence)returnValue).count()==0)
		{
			if(StringUtils.isNullOrEmpty(context.getErrorMessage())) setError(translateMessage("mbpm-seler"));
			// Steps back twice, and only when the history has more than one entry.
			if(context.getHistory().count()>1) { back(); back(); }
			return true;
		}
		if(((Sequence)returnValue).count()>0) this.setValue("fieldsValue",((Sequence)returnValue).get(0));
		return super.showForm();
	}

	protected boolean usesCustomSource() { return false; }
}
