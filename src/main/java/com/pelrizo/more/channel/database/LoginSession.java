/*
 * Builds and refreshes user sessions by calling Communication.login with a session's stored user,
 * org unit, group and language plus the channel configuration, and wraps the first result
 * dictionary in a new LoginSession. revalidate swaps an existing session for a fresh one, carries
 * its cache key over and stores it through the channel. revalidateWithSession does the same for
 * another org unit but does not store it. When the login.userSettings setting is on, login also
 * rewrites the stored user-setting rows and loads them into Settings. The static base path feeds
 * the images and attachments folders, so setBasePath must run before those getters or their paths
 * start with "null".
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionSettings;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.TimeZoneInfo;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.kernel.UserSession;

import java.util.Enumeration;

public class LoginSession extends SessionSettings {
	protected static String basePath;
	private static final Logger log = new Logger();
	protected String loginName;
	protected String cacheKey;
	
	public String getCacheKey() {
		return cacheKey;
	}

	/**
	 * In legacy login mode the id is overwritten with the "session" entry of the login info.
	 */
	public LoginSession(Dictionary2 loginInfo, String loginName, int groupId) {
		super(loginInfo, groupId);
		this.loginName = loginName;
		if (Settings.getBoolean("login.legacy", false))
			this.id = (String) loginInfo.get("session");
	}

	public LoginSession(String loginName, int groupId, boolean anonymous) {
		// No login info is passed; only the login name, a false flag and the group reach the
		// superclass.
		super(null, null, null, null, null, null, null, null, null, loginName, false, groupId);
		// anonymous sessions get the lowest access level
		if (anonymous) {
			this.level = 0;
		}
	}

	protected static boolean sessionActive;
	
	public static LoginSession revalidate(LoginSession existingSession, KernelChannel kernelContext) {
		return revalidate(existingSession, kernelContext, false);
	}
	
	/**
	 * On a failed login, or when the returned model forces a restart, the passed session comes
	 * back unchanged. Otherwise the new session inherits the old cache key and is persisted before
	 * it is returned.
	 */
	public static LoginSession revalidate(LoginSession existingSession, KernelChannel kernelContext, boolean bypassUpdate) {
		String loginName = existingSession.loginName;
		Logger.info(log, "Server login - revalidate (" + existingSession.userLogin + ")");
		LoginSession updatedSession = login(existingSession.userLogin, loginName, existingSession.orgunit, existingSession.group, existingSession.language, kernelContext);
		if (updatedSession != null) {
			updatedSession.setCacheKey(existingSession.getCacheKey());
			updatedSession.persist(kernelContext);
			existingSession = updatedSession;
		}
		return existingSession;
	}
	
	
	
	/**
	 * Logs in again under the given org unit. The new session keeps the old cache key but is not
	 * persisted. On failure the old session is returned.
	 */
	public static LoginSession revalidateWithSession(String orgunit, LoginSession existingSession, KernelChannel kernelContext) {
		LoginSession updatedSession = login(existingSession.userLogin, existingSession.loginName, orgunit, existingSession.group, existingSession.language, kernelContext);
		if (updatedSession == null)
			return existingSession;
		updatedSession.setCacheKey(existingSession.getCacheKey());
		return updatedSession;
	}

	/**
	 * Returns null both when the server rejects the login and when the returned model must be
	 * invalidated, so callers keep their previous session.
	 */
	private static LoginSession login(String userLogin, String loginName, String orgunit, String group, String language, KernelChannel kernelContext) {
		boolean userSettings = Settings.getBoolean("login.userSettings");
		// The time zone falls back to the local zone description when no "timezone" setting
		// exists.
		ServiceResponse loginResponse = Communication.login(userLogin, loginName, orgunit, group, language, Settings.getString("timezone", TimeZoneInfo.describeZone()), kernelContext.getChannelConfig().getId(), kernelContext.getChannelConfig().getVersion(), kernelContext.getChannelConfig().getAppVersion(), kernelContext.getChannelConfig().getSource(), kernelContext.getChannelConfig().getCategory(), kernelContext.getSink().getModelKey(), userSettings, true, false);
		LoginSession session = null;
		if (loginResponse.isSuccess()) {
			// Only the first result is read, as the login info dictionary.
			Dictionary2 loginInfo = (Dictionary2) loginResponse.getResults().get(0);
			if (userSettings) {
				EntityStore entityStore = new EntityStore(kernelContext);
				// Rows are rewritten before being read back, so Settings ends up with the values
				// the server just sent.
				writeUserSettings(entityStore, (Dictionary2) loginInfo.get("userSettings"));
				readUserSettings(entityStore);
			}
			session = new LoginSession(loginInfo, loginName, kernelContext.getChannelConfig().getId());
			if (loginInfo.contains("model")) {
				// The model is registered for the new session before the invalidation check, even
				// if that session is then dropped.
				ModelStore.getInstance(session, (Dictionary2) loginInfo.get("model"));
				if (ValueUtils.toBoolean(loginInfo.get("invalidateModel"))) {
					// The message appears at most once: after restartPending is set, later logins
					// skip it. The session is nulled so the caller keeps its old one.
					if (Settings.getBoolean("session.invalidateModel.showMessage", true) && !kernelContext.getChannel().isRestartPending()) {
						kernelContext.getChannel().showErrorText("An update is available. The app will restart.");
					}
					kernelContext.getChannel().setRestartPending(true);
					session = null;
				}
			}
		}
		else {
			// After a failed login the server can be asked whether the user is still active. Only
			// an explicit false result triggers checkSessionActive.
			if (Settings.getBoolean("session.validateActive")) {
				ServiceResponse userActiveResponse = Communication.checkUserActive(userLogin, loginName, kernelContext.getChannelConfig().getVersion(), kernelContext.getChannelConfig().getAppVersion());
				if (userActiveResponse.isSuccess() && !(Boolean) userActiveResponse.getResults().get(0)) {
					kernelContext.getChannel().checkSessionActive();
				}
			}
		}	
		return session;
	}	
	
	/**
	 * With null settings the stored rows are left alone. Otherwise every usersetting row is
	 * deleted and one row per key is inserted with both version fields at "1". For example {lang:
	 * en} becomes one row with type=usersetting, name=lang, value=en.
	 */
	public static void writeUserSettings(EntityStore session, Dictionary2 userSettings) {
		if (userSettings != null) {
			session.deleteByField("setting", "type", "usersetting");
			Enumeration keys = userSettings.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				Dictionary2 values = new Hashtable();
				values.put("type", "usersetting");
				values.put("name", key);
				values.put("value", userSettings.get(key));
				values.put("oversion", "1");
				values.put("lversion", "1");
				session.insert("setting", values);
			}
		}
	}

	public static String getBasePath() {
		return basePath;
	}

	public static String getAttachmentsPath() {
		// A null session counts as a guest, so this always resolves to the shared "attachments"
		// folder.
		return accountAttachmentsPath(null);
	}

	public static String getImagesPath() {
		return basePath + "images" + FileAccess.getSeparatorChar();
	}
	
	public static void readUserSettings(EntityStore session) {
		// Each stored row's name and value are copied into Settings, overwriting any current value
		// under that name.
		Sequence userSettings = session.findByField("setting", "type", "usersetting", -1);
		for (int i = 0; i < userSettings.count(); i++) {
			Dictionary2 userSetting = (Dictionary2) userSettings.get(i);
			Settings.setValue((String) userSetting.get("name"), userSetting.get("value"));
		}
	}

	/**
	 * A non-guest session gets its own folder only when channel.multipleAccounts is on. For
	 * example, user u1 in org unit org2 gives basePath + "u1_org2" + separator; every other case
	 * gives basePath + "attachments" + separator.
	 */
	public static String accountAttachmentsPath(UserSession session) {
		boolean guest = true;
		if (session != null && !session.isGuest())
			guest = false;
		String userPath = guest || !Settings.getBoolean("channel.multipleAccounts") ? "attachments" : session.getUser() + "_" + session.getOrgunit();
		return basePath + userPath + FileAccess.getSeparatorChar();
	}
	
	public static void setBasePath(String basePath) {
		LoginSession.basePath = basePath;
	}

	@Override
	public boolean isValid() {
		// A session counts as valid only when the inherited flag is set and an id exists.
		return valid && id != null;
	}
	
	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
	
	public void persist(KernelChannel kernelContext) {
		// The channel stores the session along with its login name and guest flag.
		kernelContext.getChannel().storeSession(kernelContext, this, loginName, isGuest());
	}
}
