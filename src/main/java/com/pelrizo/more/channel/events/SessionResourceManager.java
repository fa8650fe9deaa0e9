package com.pelrizo.more.channel.events;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.StringUtils;

/**
 * Channel implementation of a resource manager
 */
public class SessionResourceManager extends ResourceManager {
	/** logging utility */
	private static final Logger log = new Logger();

	/** The session in use for looking up messages */
	protected static UserSession session = null;

	/**
	 * constructor
	 * 
	 * @param clazz
	 *            the class that requires the resources
	 * @param p
	 *            the path to use to search for resources
	 */
	protected SessionResourceManager(Class clazz, String p) {
		super(clazz, p);
	}

	// ===============================================================

	/**
	 * sets the session used for looking up messages
	 * 
	 * @param s
	 *            the session to be used
	 */
	public static void setSession(UserSession s) {
		// The session is static, so it is shared by every resource manager, and the last call wins
		// for all of them.
		session = s;
	}

	/**
	 * fills in missing language, orgunit, group and user parameters from the
	 * context, assuming that the context is a session
	 * 
	 * @param c
	 *            the session to be used
	 */
	@Override
	protected Dictionary2 findBestMatch(String mobj, Dictionary2 pars, Object c) {
		// check session
		UserSession s = null;
		// A null context logs an error and returns null without a lookup. A context that is not a
		// UserSession fails at the cast instead.
		if ((s = (UserSession) c) == null) {
			Logger.error(log,"Session not found for accessing resources");
			return null;
		}

		// take from session
		if (StringUtils.isEmpty((String) pars.get("language")))
			pars.put("language", s.getLanguage());
		// Only missing or empty values are filled, so values the caller supplies win over the
		// session's. The map is changed in place, so the caller sees the added values.
		if (StringUtils.isEmpty((String) pars.get("orgunit")))
			pars.put("orgunit", s.getOrgunit());
		if (StringUtils.isEmpty((String) pars.get("group")))
			pars.put("group", s.getGroup());
		if (StringUtils.isEmpty((String) pars.get("user")))
			pars.put("user", s.getUser());

		// return found
		return super.findBestMatch(mobj, pars, c);
	}

	/**
	 * gets the text for a key, using the current session
	 * 
	 * @param k
	 *            the key to lookup - normally a combination of componentId +
	 *            field
	 * @return the text
	 */
	@Override
	protected String mapKey(String k) {
		// The lookup uses the static session, which is null until setSession is called.
		return getText(k, null, session);
	}
}
