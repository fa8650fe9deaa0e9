package com.pelrizo.more.channel.events;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.util.java.rules.ColumnRule;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * Event handler for element events that need to be sent back to a handler for
 * processing
 */
public interface ChannelEventHandler {

	/**
	 * gets the associated query rules
	 * 
	 * @return the handler's query rules if any
	 */
	public QueryRules getRules();

	/**
	 * gets the instance name of this handler
	 * 
	 * @return the name
	 */
	public String getName();

	/**
	 * binds a rule to the field
	 * 
	 * @param rule
	 *            the rule that is to be bound to the field
	 * @param field
	 *            the owner of this handler
	 */
	public void bind(ColumnRule rule, FormField field);

	/**
	 * processing on field open
	 * 
	 * @param field
	 *            the owner of this handler
	 */
	public void onOpen(FormField field);

	/**
	 * registers a field whose dynamic rule is bound to this handler
	 * 
	 * @param field
	 *            the field whose rule depends on this handler
	 */
	public void addDependentField(FormField field);
}
