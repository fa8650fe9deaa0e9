package com.pelrizo.more.channel.events;

/**
 * entry in the event listener registry
 */
public class ListenerEntry {
	/** the event type */
	private String type;

	/** the event handler code */
	private String handler;

	/** id of the element to add the listener to */
	private String elementId;

	/** JavaScript expression to add the listener to */
	private String expression;

	/**
	 * the listener registry to be set
	 */
	final EventListenerRegistry registry;

	/**
	 * constructor doesn't do anything but accept a registry
	 * 
	 * @param r
	 *            the registry to use
	 */
	public ListenerEntry(EventListenerRegistry r) {
		// The registry is stored but never read by this class.
		registry = r;
	}

	// ============================================================================

	/**
	 * gets the event type
	 * 
	 * @return the event type
	 */
	public String getType() {
		return type;
	}

	/**
	 * gets the event handler code
	 * 
	 * @return the event handler code
	 */
	public String getHandler() {
		// The handler is written into the script unquoted, so it must be a JavaScript expression.
		return handler;
	}

	/**
	 * gets the id of the element to add the listener to
	 * 
	 * @return the id of the element to add the listener to (null if not set)
	 */
	public String getElementId() {
		// When this is set, buildScript ignores the expression.
		return elementId;
	}

	/**
	 * get the JavaScript expression to add the listener to
	 * 
	 * @return the JavaScript expression to add the listener to (null if not
	 *         set)
	 */
	public String getExpression() {
		// The expression is written into the script unquoted as the listener target. It is used
		// only when no element id is set.
		return expression;
	}

	/**
	 * sets the event type
	 * 
	 * @param t
	 *            the event type to set
	 */
	public void setType(String t) {
		// The type is written between double quotes in the script.
		type = t;
	}

	/**
	 * sets the event handler code
	 * 
	 * @param h
	 *            the event handler code to set
	 */
	public void setHandler(String h) {
		handler = h;
	}

	/**
	 * sets the id of the element to add the listener to
	 * 
	 * @param id
	 *            the id of the element to set
	 */
	public void setElementId(String id) {
		elementId = id;
	}

	/**
	 * sets the JavaScript expression - only used if no id is set
	 * 
	 * @param exp
	 *            the expression to set - for adding the listener
	 */
	public void setExpression(String exp) {
		expression = exp;
	}
}
