/*
 * Counts records of the required entity that match the rules from newRules and hands the total
 * back as the return value; getLabel declares the entity argument plus optional indexed field,
 * type and value arguments.
 */
package com.pelrizo.more.channel.action;

import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.util.java.rules.QueryRules;

public class CountChannel extends FlowForm {

	public CountChannel() {
	}

	@Override
	public String getLabel() {
		addRequired("entity");
		putOptional("field<N>", null);
		putOptional("type<N>", null);
		putOptional("value<N>", null);
		return setFlowName("count");
	}

	@Override
	public boolean saveAndReturn() {
		// build filter rules from the context
		QueryRules rules = newRules();
		// count matching entries
		returnValue = new Integer(getProfiler().countWhere(entity, rules));
		return super.saveAndReturn();
	}
}
