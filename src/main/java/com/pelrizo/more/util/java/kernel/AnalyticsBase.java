package com.pelrizo.more.util.java.kernel;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Base for objects holding variables and recording analytics events
 */
public abstract class AnalyticsBase {

	// Whether to aggregate the values by (single) user
	private static final boolean aggregateUsers = Settings.getBoolean("analytics.aggregate.user", false);

	/**
	 * Date pattern for event time buckets. Unknown analytics.level values fall back to minutes.
	 */
	private static String timeFormat;

	/**
	 * Sink used to count events (key=(timestamp,orgunit,useragent,category,action,[user]))
	 */
	protected static Dictionary2 analyticsCache;

	/**
	 * Class static constructor
	 */
	static {
		// Get analytics parameters from settings
		String level = Settings.getString("analytics.level", "minute");
		// With "hour", all events in the same UTC hour share one time prefix and so one counter.
		if ("year".equals(level))
			timeFormat = "yyyy";
		else if ("month".equals(level))
			timeFormat = "yyyyMM";
		else if ("day".equals(level))
			timeFormat = "yyyyMMdd";
		else if ("hour".equals(level))
			timeFormat = "yyyyMMddHH";
		else if ("minute".equals(level))
			timeFormat = "yyyyMMddHHmm";
		else if ("second".equals(level))
			timeFormat = "yyyyMMddHHmmss";
		else
			timeFormat = "yyyyMMddHHmm";

		// Shared by all instances. recordEvent locks on it while counting.
		analyticsCache = new Hashtable();
	}

	protected String analyticsId;

	/**
	 * Variables attached to this object
	 */
	protected Variables variables;

	/**
	 * Creates analytics without parameters
	 */
	protected AnalyticsBase() {
	}

	/**
	 * Creates analytics with the specified attributes
	 * @param id Identifier to use on this analytics
	 */
	protected AnalyticsBase(String id) {
		this(id, new Variables());
	}

	/**
	 * Creates analytics with the specified attributes, attaching the specified variables
	 * @param id Identifier to use on this analytics
	 * @param vars Variables used by document
	 */
	protected AnalyticsBase(String id, Variables vars) {
		analyticsId = id;
		variables = vars;
		// After this constructor, variables is never null.
		if (variables == null)
			variables = new Variables();
	}

	/**
	 * Adds a usage event to the internal cache, counting events with the same key
	 * @param category Event category
	 * @param action Event action
	 * @param session User session
	 */
	public static void recordEvent(String category, String action, UserSession session) {
		var dt = DateTime.utcNow();
		// session must not be null.
		var ou = session.getOrgunit();
		var ua = session.getUserAgent();

		var sb = new StringBuffer();
		// The key is the plain concatenation of time bucket, org unit, user agent, category and
		// action. A null part is appended as "null".
		sb.append(dt.toString(timeFormat)).append(ou).append(ua).append(category).append(action);

		String us = null;
		// With per-user aggregation the user joins the key, so each user gets a separate counter.
		if (aggregateUsers) {
			us = session.getUser();
			sb.append(us);
		}

		String k = sb.toString();

		var l = analyticsCache;
		// The check, insert and increment run under one lock, so concurrent events with the same
		// key are all counted.
		synchronized (l) {
			if (!analyticsCache.contains(k))
				analyticsCache.put(k, new ArrayList(new Object[] { 0, dt, ou, ua, us, category, action }));

			((Sequence) analyticsCache.get(k)).set(0, (Integer) ((Sequence) analyticsCache.get(k)).get(0) + 1);
		}
	}

	/**
	 * Destructor
	 */
	public abstract void destroy();

	/**
	 * Gets the object identifier associated with this analytics
	 */
	public String getId() {
		return analyticsId;
	}

	/**
	 * Gets the value of a variable defined at the current state
	 * @param name Variable name
	 * @return The variable value (or null if it does not exist)
	 */
	public Object getObject(String name) {
		return getValue(name, null);
	}

	/**
	 * Gets a variable value (in string mode)
	 * @param name Variable name
	 * @return The variable value as a string
	 */
	public String getStringValue(String name) {
		return getString(name, null);
	}

	/**
	 * Checks if the analytics has the specified variable
	 * @param name Variable name
	 * @return True if the variable exists on this analytics, false otherwise
	 */
	public boolean hasVariable(String name) {
		// Checks only the variables, not the session values that getValue falls back to.
		return variables.contains(name);
	}

	/**
	 * Removes a variable
	 * @param name Variable name
	 */
	public void removeVariable(String name) {
		if (name != null)
			variables.remove(name);
	}

	/**
	 * Sends a usage event; does nothing here
	 */
	protected void sendEvent(String category, String action, String orgunit, String userAgent, String user,
			long interval) {
		// Implement as required
	}

	/**
	 * Sets the value of a variable defined in this analytics
	 * @param name Variable name
	 * @param value Variable value
	 */
	public void setVariable(String name, Object value) {
		setVariableScoped(name, value, 0);
	}

	/**
	 * Sets the value of a variable defined in this analytics
	 * @param name Variable name
	 * @param value Variable value
	 * @param scope Scope
	 */
	public void setVariableScoped(String name, Object value, int scope) {
		variables.set(name, value, scope);
	}

	/**
	 * Sets the value of a variable defined in this analytics, using the supplied code
	 * @param name Variable name
	 * @param value Variable value
	 * @param code Item code
	 */
	public void setVariableWithCode(String name, Object value, String code) {
		// "0000000163" gives scope -1 (permanent), "0000000174" gives 1 (survives one nextScope),
		// and any other code, including null, gives 0.
		setVariableScoped(name, value, "0000000163".equals(code) ? -1 : ("0000000174".equals(code) ? 1 : 0));
	}

	/**
	 * Checks whether analytics tracking is enabled and if so adds an event with the specified parameters to the internal cache
	 * @param category Event category
	 * @param action Event action
	 * @see recordEvent
	 */
	protected void trackIfEnabled(String category, String action) {
		// Both the analytics.enable setting and the "analytics" variable or session value must be
		// true.
		if (Settings.getBoolean("analytics.enable", false) && ValueUtils.toBoolean(getObject("analytics"), false))
			recordEvent(category, action, getSink());
	}

	/**
	 * Gets the current session
	 */
	public abstract UserSession getSink();

	/**
	 * Gets the value of the specified variable
	 * @param name Variable name
	 * @param defaultValue Default value (if variable is not defined, or null)
	 * @return the variable value
	 */
	public String getString(String name, String defaultValue) {
		// Works only for string values; any other type throws ClassCastException.
		return (String) getValue(name, defaultValue);
	}

	/**
	 * Gets a reference to the attached variables
	 * @return Variables
	 */
	public Variables getVariables() {
		return variables;
	}

	/**
	 * Gets the value of the specified variable, falling back to the session
	 * @param name Variable name
	 * @param defaultValue Default value (if variable is not defined, or null)
	 * @return the variable value
	 */
	public Object getValue(String name, Object defaultValue) {
		var result = variables.get(name);

		// The session is consulted when the variable is absent or holds null.
		if (result == null)
			result = getSink().getSessionValue(name);

		return result != null ? result : defaultValue;
	}
}
