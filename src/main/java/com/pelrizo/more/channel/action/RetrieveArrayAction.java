/*
 * Collects the distinct values of one column from entity records into returnValue. Records come
 * from a service call when callServer is true, with entity, col and the rules written into
 * formValues first, or else from the local profiler. Without col, the first key of the first
 * record is used as the column for every record.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.rules.QueryRules;

public class RetrieveArrayAction extends FlowForm
{
	@Override
	public String getLabel()
	{
		putOptional("col",null);
		putOptional("callServer","false");
		return setFlowName("retarray");
	}

	@Override
	public boolean saveAndReturn()
	{
		Sequence records = null;
		String col = getValue("col");
		QueryRules rules = newRules();
		if(col!=null) rules.setFieldNames(new String[] {col});
		if(getFlag("callServer",false))
		{
			formValues.put("entity",entity);
			formValues.put("col",col);
			formValues = rules.writeTo(formValues);
			ServiceResponse msg = invokeService();
			if(msg.isSuccess()) records = msg.getResults();
		}
		else records = getProfiler().findWhere(entity,rules);
		// A failed service call or query gives an empty list, so the result is empty.
		if(records==null) records = new ArrayList();
		// distinct values of the column, in first-seen order
		Dictionary2 cache = new Hashtable();
		Sequence result = new ArrayList();
		for(int i=0;i<records.count();i++)
		{
			Dictionary2 item = (Dictionary2)(records.get(i));
			// col is fixed from the first record and not chosen again for later ones.
			if(col==null) col = (String)(new ArrayList(item.keys()).get(0));
			Object field = item.get(col);
			// Null values and repeats are skipped; e.g. A, null, B, A gives A, B.
			if(field==null||cache.get(field)!=null) continue;
			result.add(field);
			cache.put(field,true);
		}
		returnValue = result;
		return super.saveAndReturn();
	}
}
