/*
 * Holds the state of one signed-in user: identity, org units, language, timezone, access level,
 * lifetime and a store of named variables. A session is built either from a property map, which
 * toMap can produce again, or from six identity strings. In both paths, a login that is empty or
 * equal to the guest.user setting turns the session into a guest. Level checks compare one integer
 * against the SessionHolder constants, and validity combines the invalidate flag with a
 * time-to-live measured from creation.
 */
package com.pelrizo.more.util.java.kernel;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.util.Enumeration;

public abstract class UserSession {
    protected String id;

    protected String user;
    protected String userLogin;
    protected String userName;

    protected String orgunit;
    protected String orgunitName;
    protected String sortedOrgunits;
    protected String group;

    public boolean checked;

    protected String channelVersion;
    protected String appVersion;

    protected String modelKey;

    /**
     * These defaults are kept by the six-argument constructor. The map constructor always
     * overwrites language and timezone with the map's values, whether or not those keys are
     * present.
     */
    protected String language = ResourceManager.defaultLanguage;
    protected String timezone = Settings.getString("timezone", "0|0");
    protected String userAgent = "UNKNOWN";

    public boolean active = true;
    public int priority = -1;
    protected int channel;

    protected String sessionTag;

    protected Sequence orgunits = new ArrayList();
    protected Sequence history = new ArrayList();
    /**
     * Starts at 0, which equals superAdminLevel. The map constructor always sets it to user, admin
     * or guest, while the six-argument constructor changes it only for guest logins.
     */
    protected int level = 0;
    /**
     * A value of zero or below means the session never expires, since isExpired requires
     * ttlSeconds > 0.
     */
    protected int ttlSeconds = -1;
    protected int accessCount = 0;
    protected DateTime lastAccess = DateTime.utcNow();
    protected DateTime created = DateTime.utcNow();
    protected Variables variables = new Variables();

    public Dictionary2 sessionProperties = new Hashtable();
    protected boolean valid = true;

    protected boolean revalidate = Settings.getBoolean("session.revalidate", true);

    protected UserSession(Dictionary2 properties) {
        this();

        this.id = (String)properties.get("id");

        this.user = (String) properties.get("user");
        this.userLogin = (String) properties.get("userLogin");
        this.userName = (String) properties.get("userName");

        this.orgunit = (String) properties.get("orgunit");
        this.group = (String) properties.get("group");

        this.language = (String) properties.get("language");
        this.timezone = (String) properties.get("timezone");

        this.modelKey = (String) properties.get("modelKey");

        // Replaced only when the key is present, so a map without orgunits keeps the empty list
        // from the field initializer.
        if (properties.contains("orgunits")) {
            this.orgunits = (Sequence) properties.get("orgunits");
        }

        this.userAgent = ((String)properties.get("userAgent"));

        this.channelVersion = ((String)properties.get("channelVersion"));
        this.appVersion = ((String)properties.get("appVersion"));

        // The map can yield only user or admin here, never super admin. The guest check below runs
        // afterwards, so admin=true with an empty userLogin still ends as guestLevel.
        this.level = SessionHolder.userLevel;
        if(ValueUtils.toBoolean(properties.get("admin"), false)) {
            this.level = SessionHolder.adminLevel;
        }

        // -1 is passed to ValueUtils.toInt as its default, and isExpired treats it as never
        // expiring. revalidate falls back to the session.revalidate setting, itself defaulting to
        // true.
        this.ttlSeconds = ValueUtils.toInt(properties.get("ttl"), -1);
        this.revalidate = ValueUtils.toBoolean(properties.get("revalidate"), Settings.getBoolean("session.revalidate", true));
        
        // an empty login or the configured guest user makes this a guest session
        if(StringUtils.isNullOrEmpty(userLogin) || Settings.getString("guest.user", "").equals(userLogin)) {
            this.markAsGuest();
        }

        // add variables
        if(properties.contains("variables")) {
            // A variables entry that is not a Dictionary2 is ignored. Each key is turned into text
            // by string concatenation, and each pair is stored through setVariable.
            if(properties.get("variables") instanceof Dictionary2) {
                Dictionary2 auxVariables = (Dictionary2)properties.get("variables");
                for(Enumeration k = auxVariables.keys(); k.hasMoreElements();) {
                    String key = ""+k.nextElement();
                    setVariable(key, auxVariables.get(key));
                }
            }
        }
    }

    /**
     * Leaves language, timezone, ttl and revalidate at their field defaults, and level at 0 unless
     * the login makes the session a guest.
     */
    protected UserSession(String id, String user, String userLogin, String userName, String orgunit, String group) {
        this();
        this.id = id;

        this.user = user;
        this.userLogin = userLogin;
        this.userName = userName;
        this.orgunit = orgunit;
        this.group = group;

        // an empty login or the configured guest user makes this a guest session
        if(StringUtils.isNullOrEmpty(userLogin) || Settings.getString("guest.user", "").equals(userLogin)) {
            this.markAsGuest();
        }
    }

    protected UserSession() {
    }

    public String getTag() {
        return this.sessionTag;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public String getUserAgent() {
        return this.userAgent;
    }

    /**
     * Writes the keys the map constructor reads, plus orgunitName, but not variables. Because
     * admin comes from isAdmin, a super admin comes back as adminLevel, and a guest comes back as
     * guest only if its login is empty or equals guest.user.
     */
    public Dictionary2 toMap() {
        Dictionary2 map = new Hashtable();
        map.put("id", this.getId());

        map.put("user", this.getUser());
        map.put("userLogin", this.getUserLogin());
        map.put("userName", this.getUserName());

        map.put("orgunit", this.getOrgunit());
        map.put("orgunitName", this.getOrgunitName());
        map.put("group", this.getGroup());
        map.put("language", this.getLanguage());
        map.put("timezone", this.timezone);

        map.put("modelKey", this.getModelKey());

        map.put("orgunits", this.getOrgunits());

        map.put("userAgent", this.getUserAgent());
        map.put("admin", this.isAdmin());

        map.put("appVersion", this.getAppVersion());
        map.put("channelVersion", this.getChannelVersion());

        map.put("ttl", this.ttlSeconds);
        map.put("revalidate", this.revalidate);

        return map;
    }
    
    public void setVariable(String key, Object value) {
        putVariable(key, null, value);
    }
    
    public Object getVariable(String key, String session) {
        return getVariableOrDefault(key, session, null);
    }
    
    public boolean hasVariable(String key, String session) {
        return this.variables.contains(key);
    }
    
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public Variables getVariables() {
        return variables;
    }

    public String getUser() {
        return user;
    }

    public String getUserLogin() {
        return userLogin;
    }

    public String getOrgunit() {
        return orgunit;
    }

    public String getOrgunitName() {
        return orgunitName;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getModelKey() {
        return modelKey;
    }

    public String getChannelVersion() {
        return this.channelVersion;
    }

    public Sequence getOrgunits() {
        return this.orgunits;
    }

    /**
     * Sorts the shared orgunits list in place, so getOrgunits also sees the new order, then caches
     * the formatted text. The cache is rebuilt only while it is null or empty, so later changes to
     * orgunits are not reflected. The cast requires orgunits to be an ArrayList.
     */
    public String getSortedOrgunits() {
        if(StringUtils.isNullOrEmpty(this.sortedOrgunits)) {
            ((ArrayList) this.orgunits).sort();
            this.sortedOrgunits = DataUtil.formatList(this.orgunits);
        }
        return this.sortedOrgunits;
    }

    public Sequence getHistory() {
        return this.history;
    }

    public int getAccessCount() {
        return this.accessCount;
    }

    public DateTime getLastAccess() {
        return this.lastAccess;
    }

    /**
     * Updates the last-access time and the count together; resetAccessCount clears only the count
     * and leaves lastAccess as it was.
     */
    public void recordAccess() {
        this.lastAccess = DateTime.utcNow();
        this.accessCount++;
    }

    public void resetAccessCount() {
        this.accessCount = 0;
    }

    /**
     * Measured from created, not lastAccess, so access never extends the lifetime. For example, a
     * session created at 10:00:00 with ttlSeconds 60 reports expired only after 10:01:00, since
     * the comparison is strictly greater.
     */
    public boolean isExpired() {
        return this.ttlSeconds > 0 && DateTime.utcNow().totalMilliseconds() > this.created.addSeconds(this.ttlSeconds).totalMilliseconds();
    }

    /**
     * Lower level numbers mean more rights. guestLevel 3 also counts as a standard user (3 >= 2),
     * and superAdminLevel 0 also counts as admin (0 <= 1).
     */
    public boolean isStandardUser() {
        return this.level >= SessionHolder.userLevel;
    }

    public boolean isAdmin() {
        return this.level <= SessionHolder.adminLevel;
    }

    public boolean isSuperAdmin() {
        return this.level == SessionHolder.superAdminLevel;
    }

    public boolean isGuest() {
        return this.level == SessionHolder.guestLevel;
    }

    public void markAsGuest() {
        this.level = SessionHolder.guestLevel;
    }

    public boolean getRevalidate() {
        return this.revalidate;
    }

    public DateTime getCurrentTime() {
        return DateTime.now();
    }

    private Sequence debugContext;

    public Sequence getDebugContext() {
        if(debugContext == null) {
            this.debugContext = new ArrayList();
        }

        return this.debugContext;
    }

    /**
     * Removes $debug from the caller's map itself, then replaces the list with a new one holding
     * only that map. A list returned earlier by getDebugContext is no longer the session's list.
     */
    public void setDebugContext(Dictionary2 context) {
        context.remove("$debug");

        this.debugContext = new ArrayList(new Object[]{context});
    }

    public int getChannel() {
        return channel;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * One-way: valid is set true only by its initializer, so nothing in this class restores a
     * session after this call.
     */
    public void invalidate() {
        this.valid = false;
    }

    public boolean isValid() {
        return this.valid && !this.isExpired();
    }
    
    /**
     * Any null read from the store becomes defaultValue, so a stored null and a missing key give
     * the same result.
     */
    public Object getVariableOrDefault(String key, String session, Object defaultValue) {
        Object value = this.variables.get(key);
        return value != null ? value : defaultValue;
    }
    
    public Object getSessionValue(String key) {
        return getVariable(key, null);
    }

    public void setModelKey(String modelKey) {
        this.modelKey = modelKey;
    }

    public void putVariable(String key, String session, Object value) {
        this.variables.set(key, value);
    }
    
    @Override
    public String toString() {
        return this.getId() + " [" + this.getUserLogin() + ";" + this.getUserName() + ";"+ this.getOrgunit() + "]";
    }

}
