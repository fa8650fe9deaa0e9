/*
 * User session with per-user timeouts and a lazily loaded cache of stored user settings. Timeouts
 * come from the user map or fall back to the global Settings, and toMap writes them back under the
 * same keys the first constructor reads. User settings are read from the UserSetting table on the
 * first get or set and deserialized into the cache; each set serializes the value, updates or
 * inserts the table row, then updates the cache.
 */
package com.pelrizo.more.channel.field;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.DataUtil;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.kernel.SessionHolder;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.query.QueryEngine;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;

public class SessionSettings extends UserSession {
    /**
     * Null until the first getUserSetting or setUserSetting call; then maps each setting name to
     * its deserialized value.
     */
    private Dictionary2 userSettings;

    /**
     * -1 when neither the user map nor the setting gives a value; the second constructor leaves
     * both timeouts at -1.
     */
    protected int offlineTimeout = -1;
    protected int sessionTimeout = -1;
    // Set from the "debug" attribute of each successful server reply.
    public boolean debugMode;

    public SessionSettings(Dictionary2 user, int channel) {
        super(user);
        super.orgunitName = (String) user.get("orgunitName");
        super.sessionTag = (String) user.get("groupName");

        // Example: a user map without "timeout" and a session.timeout setting of 30 give
        // sessionTimeout 30.
        offlineTimeout = ValueUtils.toInt(user.get("offline.timeout"), Settings.getInt("session.offline.timeout", -1));
        sessionTimeout = ValueUtils.toInt(user.get("timeout"), Settings.getInt("session.timeout", -1));
        super.channel = channel;
    }

    public SessionSettings(String userId, String orgUnitCode, String groupCode,
        String groupName, String groupSystem, String orgunitName, Sequence orgunits,
        String token, String sessionTag, String language, boolean admin, int channel) {
        super(userId, orgUnitCode, groupCode, groupName, groupSystem, token);

        super.orgunitName = orgunitName;
        super.sessionTag = sessionTag;
        super.language = language;
        super.channel = channel;
        super.orgunits = orgunits;
        // Every session starts at the user level, and admin raises it to the admin level.
        super.level = SessionHolder.userLevel;

        if (admin)
            super.level = SessionHolder.adminLevel;
    }

    private Dictionary2 loadUserSettings(QueryEngine qe) {
        Dictionary2 settings = new Hashtable();
        Sequence rows = qe.findByField("UserSetting", "userCode", getUser(), -1);
        for (int i = 0; i < rows.count(); i++) {
            Dictionary2 row = (Dictionary2) rows.get(i);
            settings.put(row.get("name"), Deserializer.deserialize((String) row.get("value")));
        }

        return settings;
    }

    /**
     * True only when session.offline.timeout is above 0 and now is past lastAccess plus that many
     * minutes; e.g. with 15 and a last access at 10:00, it turns true just after 10:15. It reads
     * the global setting, not this session's offlineTimeout.
     */
    public boolean isOfflineTimedOut() {
        int offlineTimeout = Settings.getInt("session.offline.timeout", -1);

        return offlineTimeout > 0
                && (DateTime.utcNow().totalMilliseconds() > this.lastAccess
                .addMinutes(Settings.getInt("session.offline.timeout")).totalMilliseconds());
    }

    public int getSessionTimeout() {
        return this.sessionTimeout;
    }

    @Override
    public Dictionary2 toMap() {
        Dictionary2 map = super.toMap();
        map.put("offline.timeout", this.offlineTimeout);
        map.put("timeout", this.sessionTimeout);
        return map;
    }

    /**
     * Loads the cache on first use; the stored value must be a Dictionary2 or the cast throws
     * ClassCastException.
     */
    public Dictionary2 getUserSetting(String name, QueryEngine qe) {
        if (this.userSettings == null) {
            this.userSettings = loadUserSettings(qe);
        }

        return (Dictionary2) this.userSettings.get(name);
    }

    public void setUserSetting(String name, Dictionary2 value, QueryEngine qe) {
        if (this.userSettings == null) {
            this.userSettings = loadUserSettings(qe);
        }

        String strValue = Serializer.serialize(value);

        // An update rewrites only the row matching both name and user; a new name is inserted with
        // name, value and userCode.
        if (this.userSettings.contains(name)) {
            QueryRules qr = new QueryRules();
            qr.addEqual("name", name);
            qr.addEqual("userCode", getUser());

            qe.updateWhere("UserSetting", DataUtil.arrayToMap(new Object[] { "value", strValue }), qr);
        } else {
            qe.insert(
                    "UserSetting",
                    DataUtil.arrayToMap(new Object[] { "name",
                            name, "value", strValue, "userCode", getUser() }));
        }

        // The cache keeps the map passed in rather than the serialized string, so later gets
        // return this same object.
        this.userSettings.put(name, value);
    }
}
