package com.pelrizo.more.channel.events;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Hashtable;

import java.util.Enumeration;

/**
 * List of event listeners
 */
public class EventListenerRegistry {

	/** The listener lists - by event type */
	private final Hashtable listeners = new Hashtable();

	// ===================================================================================

	/**
	 * Constructor creates the listener manager
	 */
	public EventListenerRegistry() {
	}

	/**
	 * builds a script from the list of event listeners
	 * 
	 * @return the script ready to be inserted into the JavaScript repository
	 */
	public String buildScript() {
		// init
		String output = "";

		// get listeners
		ArrayList l = null;
		// Hashtable keys come back in no set order, so listeners of different types may be emitted
		// in any order. Within one type, registration order is kept.
		Enumeration e = listeners.keys();
		while (e.hasMoreElements()) {
			// check
			if ((l = (ArrayList) listeners.get(e.nextElement())) == null)
				continue;

			// process
			for (int i = 0; i < l.size(); i++) {
				ListenerEntry le = (ListenerEntry) l.get(i);
				// An element id takes precedence over an expression. An entry with neither adds
				// nothing to the script.
				if (le.getElementId() != null) {
					// add listener to element by id
					output += "W3C.EventTarget.addEventListener(" + "document.getElementById(\"" + le.getElementId() + "\")," + "\"" + le.getType() + "\","
							+ le.getHandler() + "," + "false" + ");";
				} else if (le.getExpression() != null) {
					// add listener to element by expression
					output += "W3C.EventTarget.addEventListener(" + le.getExpression() + "," + "\"" + le.getType() + "\"," + le.getHandler() + "," + "false" + ");";
				}
			}
		}

		// An empty registry yields an empty string.
		return output;
	}

	/**
	 * clears all listeners
	 */
	public void clear() {
		listeners.clear();
	}

	/**
	 * add element listener
	 * 
	 * @param type
	 *            the type code
	 * @param handler
	 *            the handler code
	 * @param target
	 *            the target element's id
	 */
	public void addElementListener(String type, String handler, String target) {
		ListenerEntry e = new ListenerEntry(this);
		// Each type's list is created on first use. Duplicates are not checked, so adding the same
		// listener twice emits it twice.
		ArrayList l = (ArrayList) listeners.get(type);
		if (l == null) {
			l = new ArrayList();
			listeners.put(type, l);
		}
		e.setElementId(target);
		e.setType(type);
		e.setHandler(handler);
		l.add(e);
	}

	/**
	 * add expression listener
	 * 
	 * @param type
	 *            the type code
	 * @param handler
	 *            the handler code
	 * @param target
	 *            the target expression
	 */
	public void addExpressionListener(String type, String handler, String target) {
		ListenerEntry e = new ListenerEntry(this);
		// Uses the same per-type list as element listeners, so both kinds share one ordering.
		ArrayList l = (ArrayList) listeners.get(type);
		if (l == null) {
			l = new ArrayList();
			listeners.put(type, l);
		}
		e.setExpression(target);
		e.setType(type);
		e.setHandler(handler);
		l.add(e);
	}
}
