package com.pelrizo.more.channel.events;

/**
 * Base list of event codes
 */
public class EventTypes {
	// ====================================================================
	// possible types of events

	/** event: mouse down */
	public static final String MOUSEDOWN = "mousedown";
	/** event: mouse move */
	public static final String MOUSEMOVE = "mousemove";
	/** event: mouse out */
	public static final String MOUSEOUT = "mouseout";
	/** event: mouse over */
	public static final String MOUSEOVER = "mouseover";
	/** event: mouse up */
	public static final String MOUSEUP = "mouseup";
	/** event: resize */
	public static final String RESIZE = "resize";

	/** event: change */
	public static final String CHANGE = "change";

	/** event: click */
	public static final String CLICK = "click";

	/** event: double click */
	public static final String DBLCLICK = "dblclick";

	/** event: context menu */
	public static final String CONTEXTMENU = "contextmenu";

	/** the listener registry to be set */
	final EventListenerRegistry registry;

	/**
	 * constructor doesn't do anything but accept a registry
	 * 
	 * @param r
	 *            the registry to use
	 */
	public EventTypes(EventListenerRegistry r) {
		// The constants are the event names written, quoted, as the type in the generated
		// addEventListener calls.
		registry = r;
	}
}
