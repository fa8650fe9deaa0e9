package com.pelrizo.more.channel.attachment;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.database.LoginChannel;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.channel.database.StoreAwareTask;
import com.pelrizo.more.channel.database.SyncChannel;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.channel.session2.ConnectionMode;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.TimeZoneInfo;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.rules.QueryRules;

/**
 * Login step that chooses between an auto login and a form login, authenticates online when
 * needed, and otherwise restores or checks the cached offline session.
 */
public class LoginScreen extends StoreAwareTask
{
	// Logger instance
	private static final Logger log = new Logger();

	/** Whether the login form is shown (no auto login) */
	protected boolean		formLogin			= true;

	/** Username field */
	protected FormField 	usernameField;

	/** Password field */
	protected FormField 	passwordField;

	/** Remember me field */
	protected FormField 	rememberField;

	/** Enter button field */
	protected FormField 	enterButtonField;

	/** Password obtained from the settings */
	protected String storedPassword;

	/** Panel containing the form fields */
	protected FormField 	formPanel;

	/** Message to be shown when the username may be changed */
	protected String changeUserMessage = "Do you wish to change the user?";

	/**
	 * Default constructor
	 */
	public LoginScreen()
	{
		super();
		mode = 0;
	}

	@Override
	public String getLabel ()
	{
		return setFlowName("login");
	}

	/**
	 * Login the user
	 *
	 * @return if the login was successful
	 */
	@Override
	public boolean saveAndReturn ()
	{
		// Flow of saveAndReturn: read credentials from the form, the flow values or the cache,
		// then compare them with the cached login. If nothing relevant changed and the cached
		// session can be restored, no server call is made. Otherwise log in online, falling back
		// to the cached credentials when no server session was obtained.
		boolean			loginResult;
		Dictionary2 	cachedLogin;
		String		username;
		String		password;
		boolean			isGuest   = false;

		try
		{
			// try to load cached properties (offline)
			cachedLogin = loadUserData(getFlag("isGuest"));

			// Check if the orgunit has been provided
			String orgunit = getValue("orgunit", Settings.getString("orgunit", ""));

			// Check if the group has been provided
			String group = getValue("group", Settings.getString("group", ""));

			// Get the channel
			ChannelSession channelSession = (ChannelSession) context.getChannelConfig();

			// Whether the credentials were provided (not restored from the cache)
			boolean providedCredentials;

			// obtain user credentials
			if (hasFormCode())
			{
				// Only the username is trimmed; the password is used exactly as typed.
				username			= ((String) usernameField.getValue()).trim();
				password			= (String) passwordField.getValue();
				providedCredentials = true;
			}
			else
			{
				username			= getValue("user");
				password			= getValue("password");

				// Restore the cached user from previous channel session
				if (StringUtils.isEmpty(username) && cachedLogin != null)
				{
					// The cached orgunit and group replace the provided ones, so restoring a
					// cached user never counts as an orgunit or group change.
					username = (String) cachedLogin.get("userLogin");
					orgunit  = (String) cachedLogin.get("orgunit");
					group = (String) cachedLogin.get("group");
					providedCredentials = false;
				}
				else
				{
					providedCredentials = true;
				}
			}

			// Convert the username to lowercase
			if (Settings.getBoolean("login.user.convertToLowercase"))
			{
				// Lowercasing happens before the guest comparison and the cache comparisons, so
				// the guest.user setting is matched against the lowercased name.
				username = username.toLowerCase();
			}

			// Check if this is a guest user
			String guestUsername = Settings.getString("guest.user", "");
			isGuest = guestUsername.equals(username);

			// Load the user language
			String language = getValue("language");
			if (StringUtils.isEmpty(language))
			{
				language = (String) channelSession.findScreen("language");
			}
			// Load the default language
			if (StringUtils.isEmpty(language))
			{
				language = Settings.getString("language", context.getSink().getLanguage());
			}

			// If a different user is trying to log-in clear user caches
			boolean userChanged = isUserChanged(cachedLogin, username);

			// If a different language is being used reload the screens
			boolean languageChanged = isLanguageChanged(cachedLogin, language);

			// If a different orgunit is being used reload the menus
			boolean orgunitChanged = isOrgunitChanged(cachedLogin, orgunit);

			// If a different group is being used reload the menus
			boolean groupChanged = isGroupChanged(cachedLogin, group);

			// If the user changed, orgunit changed or group changed the application should clean the local database
			boolean cleanApplication = userChanged || orgunitChanged || groupChanged;

			// Obtain the cached password if no form was used
			if((!hasFormCode() && StringUtils.isEmpty(password)))
			{
				// The cached password is used only when no form is shown and no password was
				// passed in.
				password = getContext().getChannel().getPassword(cachedLogin);
			}

			// encode the password
			if (providedCredentials && !StringUtils.areEqual(password, storedPassword)
					&& getFlag("password.encode", Settings.getBoolean("login.password.encode", true)))
			{
				password = StringUtils.encodePassword(username, password);
			}

			// Revalidate when requested or when the user and password changes
			// When the language changes reload the screens and menus
			if ((needsRevalidation(cachedLogin, isGuest)) || (cleanApplication)
					|| (languageChanged) || (!StringUtils.areEqual((String) cachedLogin.get("password"), password))
					|| (!saveOfflineSession(password, cachedLogin)))
			{
				// Remember the new username
				if (cleanApplication && shouldRememberUser())
				{
					rememberUsername(username);
				}

				// Obtain the model key
				String setKey = null;
				// The cached model key is sent only when language, orgunit and group are
				// unchanged; otherwise null is sent.
				if (!languageChanged && !orgunitChanged && !groupChanged)
				{
					setKey = ModelStore.getModelKey(isGuest);
				}

				LoginSession session	= null;
				Dictionary2		model	= null;
				Dictionary2		settings= null;
				// Obtain online credentials, if possible
				if (Communication.isOnline())
				{
					// get client timezone
					String timeZone = Settings.getString("timezone", TimeZoneInfo.describeZone());

					// Choose the organization unit if multiple accounts are allowed
					if (Settings.getBoolean("login.orgunit.select", Settings.getBoolean("channel.multipleAccounts")) && StringUtils.isEmpty(orgunit))
					{
						orgunit = selectOrgunit(username);
					}
					// Communicate login
					context.getLayout().showStatus(translateMessage("Connecting to server..."));
					Logger.info(log, "Server login (" + username + ", " + orgunit + ")");

					// Get user settings
					boolean userSettings = ValueUtils.toBoolean(
							getOrDefault("userSettings", Boolean.valueOf(Settings.getBoolean("login.userSettings"))));

					// Login user at the server side
					ServiceResponse result = Communication.login(username, password,
							orgunit, group, language, timeZone,
							channelSession.getId(), channelSession.getVersion(), channelSession.getAppVersion(),
							channelSession.getSource(), channelSession.getCategory(),
							setKey, userSettings, false, true);

					// The first result object is the login response, holding the model and user
					// settings.
					if (result.isSuccess())
					{
						// obtain the first call back object
						Dictionary2 loginResponse = (Dictionary2) result.getResults().get(0);
						// create session object with online credentials
						session = new LoginSession(loginResponse, password, channelSession.getId());
						// If the local data is kept use the cached key
						if (!cleanApplication && cachedLogin != null)
						{
							// Only when local data is kept is the cached encryption key reused. A
							// clean application keeps the session's own key.
							session.setCacheKey((String) cachedLogin.get("encryptionKey"));
						}
						// obtain model from the login response
						model	=	(Dictionary2) loginResponse.get("model");
						// Get user settings from the login results
						settings	=	userSettings ? (Dictionary2) loginResponse.get("userSettings") : null;
						// If the language changed clean the menu cache
						if (languageChanged)
						{
							// Clean all entities that may contain menus
							getEntityStore().deleteWhere("uiResourceDefinition", new QueryRules());
						}
					}
					else if (result.getStatus() == 6)
					{
						Logger.warn(log, "Invalid version");
						context.getChannel().showErrorKey(
								translateMessage("INVALID_VERSION"));
						// Status 6 ends the login at once, with no offline fallback.
						return finishLogin(false);
					}
					else if (result.getStatus() == 91)
					{
						// Status 91 only shows a message. session stays null, so the offline check
						// below still runs.
						context.getChannel().showErrorKey(
								translateMessage("NO_CONNECTIVITY"));
					}
					else if (!"TIMEOUT".equals(result.getDescription())
							&& !"NETWORK".equals(result.getDescription()))
					{
						// Get available orgunits, if relevant
						Sequence orgUnits = null;
						if (result.getResults() != null && result.getResults().count() > 0)
						{
							Dictionary2 object = (Dictionary2)result.getResults().get(0);
							orgUnits = (Sequence)object.get("availableOrgunits");
						}
						// do not show error message when reselecting an orgunit
						if (orgUnits == null || !isOrgunitAvailable(orgUnits, username, (String) passwordField.getValue()))
						{
							// show error message
							if (result.getDescription() != null)
							{
								context.getChannel().showErrorKey(translateMessage(result.getDescription()));
							}
							else
							{
								context.getChannel().showErrorKey(translateMessage("mbpm-comm-error"));
							}
						}
						// login failed
						return finishLogin(false);
					}
				}

				// session is null when offline, on status 91, or on a TIMEOUT or NETWORK failure.
				if (session == null)
				{
					// Communication failed
					if (checkOfflineCredentials(username, password, cachedLogin))
					{
						// OK, go offline
						Communication.setMode(ConnectionMode.OFFLINE);

						// Save the session
						final boolean sessionSaved = saveOfflineSession(password, cachedLogin);

						// Offline mode is set before the cached session is saved. The result of
						// saving decides the login result.
						loginResult = finishLogin(sessionSaved);
					}
					else {
						// Username mismatch or password incorrect
						loginResult = finishLogin(false);
					}
				}
				else
				{
					// To validate if the user is different
					// We do not use userChanged or clean application
					if (!userChanged && !orgunitChanged
							|| ((LoginChannel)getContext().getChannel()).prepareUserSwitch(context, session, changeUserMessage, cachedLogin != null))
					{
						// Remember the username
						if (shouldRememberUser())
						{
							rememberUsername(username);
						}

						// Check for model updates
						context.getLayout().showStatus(translateMessage("Checking for updates..."));

						// Custom model
						boolean customModel = Communication.isConnected() && !StringUtils.areEqual(session.getModelKey(), setKey);

						// get model (from server or cache)
						ModelStore store = ModelStore.getInstance(session, model);

						if (store == null)
						{
							loginResult = finishLogin(false);
						}
						else
						{
							// Save login session
							context.getChannel().setSession(session);
							// The login session and model store are installed before the sync and
							// before the channel session starts.
							context.getChannel().setModelStore(store);
							// Check if we should run smart sync
							if (!Settings.getBoolean("data.online") &&
									(customModel || cleanApplication) &&
									Settings.getBoolean("sync.data.login.onmodelchange"))
							{
								KernelChannel mainSession = getContext().getChannel().createMainForm();
								boolean success = SyncChannel.syncNow((SyncChannel) mainSession);
								getContext().getChannel().registerForm(mainSession);
								// A failed sync aborts before the channel session is started or
								// the login session is persisted.
								if (!success)
								{
									return finishLogin(false);
								}
							}

							// Start the channel session
							channelSession.start();

							// Persist the login session
							session.persist(context);

							LoginSession.writeUserSettings(getEntityStore(), settings);
							loginResult = finishLogin(true);
						}
					}
					else {
						loginResult = finishLogin(false);
					}
				}
			}
			else
			{
				// Offline session restored
				loginResult = finishLogin(true);
			}
		}
		catch (Exception e)
		{
			Logger.error(log, "loginUser", e);
			// Guests get the communication error text instead of the login error.
			if (!isGuest)
			{
				context.getChannel().showErrorKey(translateMessage("mbpm-loginerror"));
			}
			else
			{
				context.getChannel().showErrorKey(translateMessage("mbpm-comm-error"));
			}
			loginResult = finishLogin(false);
		}
		return loginResult;
	}

	/**
	 * Get the checkbox field
	 * @return
	 */
	protected Dictionary2 buildCheckboxField()
	{
		// Position is "x,y"; -1 keeps the default. Example: "-1,30" gives posX 85 and posY 30.
		String checkboxPosition = Settings.getString("login.checkbox.position", "-1,-1");
		String[] position = StringUtils.split(checkboxPosition, ',');
		int posX = ValueUtils.toInt(position[0], -1);
		int posY = ValueUtils.toInt(position[1], -1);

		if (posX == -1)
		{
			posX = 85;
		}
		if (posY == -1)
		{
			posY = 50;
		}

		Dictionary2 cbfield = new Hashtable();
		cbfield.put("code", "checkboxfield");
		cbfield.put("name", ResourceManager.resolveKey("Remember"));
		cbfield.put("size", "10");
		cbfield.put("posX", Integer.toString(posX));
		cbfield.put("posY", Integer.toString(posY));
		cbfield.put("refValue", " ");
		cbfield.put("type", "0000000116");
		cbfield.put("editable", "0000000140");
		cbfield.put("required", 0);
		cbfield.put("codeField", " ");

		cbfield.put("borderColor", "#00000000");

		return cbfield;
	}

	/**
	 * Get the enter button field
	 * @return
	 */
	protected Dictionary2 buildEnterButtonField()
	{
		Dictionary2 cbfield = new Hashtable();
		cbfield.put("code", "enterbuttonfield");
		cbfield.put("name", ResourceManager.resolveKey("mbpm-enter"));
		cbfield.put("size", "10");
		cbfield.put("refValue", " ");
		cbfield.put("type", "button");
		cbfield.put("editable", "0000000140");
		cbfield.put("required", 0);
		cbfield.put("event", getRawValue("loginAction"));

		// Style
		cbfield.put("backgroundColor", "#66000000");
		cbfield.put("color", "#FFFFFF");
		cbfield.put("paddingTop", "20");
		cbfield.put("paddingBottom", "20");
		cbfield.put("fontSize", "18");

		return cbfield;
	}

	/**
	 * Get the user field
	 * @return
	 */
	protected Dictionary2 buildUsernameField()
	{
		// Same "x,y" format as the checkbox. Example: "10,-1" gives posX 10 and posY 0.
		String usernamePosition = Settings.getString("login.username.position", "-1,-1");
		String[] position = StringUtils.split(usernamePosition, ',');
		int posX = ValueUtils.toInt(position[0], -1);
		int posY = ValueUtils.toInt(position[1], -1);

		if (posX == -1)
		{
			posX = 0;
		}
		if (posY == -1)
		{
			posY = 0;
		}

		Dictionary2 cbfield = new Hashtable();
		cbfield.put("code", "userfield");
		cbfield.put("name", ResourceManager.resolveKey("Username"));
		cbfield.put("size", "40");
		cbfield.put("posX", Integer.toString(posX));
		cbfield.put("posY", Integer.toString(posY));
		cbfield.put("sizeX", 100);
		cbfield.put("sizeY", 20);
		cbfield.put("refValue", " ");
		cbfield.put("required", 0);
		cbfield.put("editable", "0000000140");
		cbfield.put("labelStyleType", "0000001023");
		cbfield.put("type", "0000000068");
		cbfield.put("codeField", " ");

		cbfield.put("borderColor", "#00000000");
		cbfield.put("paddingTop", "15");
		cbfield.put("paddingBottom", "15");

		return cbfield;
	}

	/**
	 * Get the password field
	 * @return
	 */
	protected Dictionary2 buildPasswordField()
	{
		// Example: "-1,-1" gives posX 0 and posY 25, below the username at 0.
		String passwordPosition = Settings.getString("login.password.position", "-1,-1");
		String[] position = StringUtils.split(passwordPosition, ',');
		int posX = ValueUtils.toInt(position[0], -1);
		int posY = ValueUtils.toInt(position[1], -1);

		if (posX == -1)
		{
			posX = 0;
		}
		if (posY == -1)
		{
			posY = 25;
		}

		Dictionary2 cbfield = new Hashtable();
		cbfield.put("code", "passwordfield");
		cbfield.put("name", ResourceManager.resolveKey("Password"));
		cbfield.put("size", "25");
		cbfield.put("posX", Integer.toString(posX));
		cbfield.put("posY", Integer.toString(posY));
		cbfield.put("sizeX", 100);
		cbfield.put("sizeY", 20);
		cbfield.put("refValue", " ");
		cbfield.put("type", "0000000092");
		cbfield.put("editable", "0000000140");
		cbfield.put("required", 0);
		cbfield.put("labelStyleType", "0000001023");
		cbfield.put("codeField", " ");

		cbfield.put("borderColor", "#00000000");
		cbfield.put("paddingTop", "15");
		cbfield.put("paddingBottom", "15");

		return cbfield;
	}

	@Override
	public boolean hasFormCode() {
		return formLogin;
	}

	@Override
	public boolean loadEntityState()
	{
		super.loadEntityState();
		// formLogin must be set before hasFormCode is used below or elsewhere.
		formLogin	=	!canAutoLogin();

		// Is a simple login ?
		if (hasFormCode())
		{
			Dictionary2 panelField = new Hashtable();
			panelField.put("type", "0000000133");
			formPanel = createField(panelField);

			// Prepare panel construction
			FormField panel = createField(buildPanelProperties());
			formPanel.addField(panel);
			// This adds to the fields member; the local declared next shadows it, hence
			// this.fields in the loop.
			fields.add(panel);

			// Load fields
			Sequence fields = createFields();
			for(int fieldIndex = 0 ; fieldIndex < fields.count(); fieldIndex++)
			{
				FormField field = (FormField) fields.get(fieldIndex);
				// Identity comparison works because createFields has just assigned these members.
				// Username and password go inside the inner panel, and everything else goes in the
				// outer panel.
				if (field == usernameField || field == passwordField)
				{
					panel.addField(field);
				}
				else
				{
					formPanel.addField(field);
				}
				this.fields.add(field);
			}
			// Called once, after every field has been attached.
			formPanel.onBeforeCreate();
		}
		return true;
	}

	@Override
	public boolean showForm() {
		super.showForm();

		// get username from user settings
		QueryRules rules = new QueryRules();
		rules.addEqual("type", "login");
		rules.addEqual("name", "rememberedUsername");
		Sequence setting = getEntityStore().findWhere("setting", rules);
		String userValue = Settings.getString("user", "");
		if (setting != null && setting.count() > 0)
		{
			// A remembered username from the setting entity overrides the user setting.
			userValue = (String) ((Dictionary2)setting.get(0)).get("value");
		}

		// obtain password, if we have one, from a property
		String passValue = Settings.getString("password", "");
		// keep storedPassword to compare with encoded password on "saveAndReturn"
		storedPassword = passValue;

		// set values to fields
		usernameField.setValue(userValue);
		passwordField.setValue(passValue);

		// If there is no password, make sure the remember me is false
		// If there is a password , make sure the remember me is true
		if (StringUtils.isEmpty(passwordField.getStringValue()))
		{
			// The remember checkbox mirrors whether a password was prefilled.
			rememberField.setValue("0");
		}
		else
		{
			rememberField.setValue("1");
		}

		// Focus the username field if empty, password otherwise
		if (Settings.getBoolean("login.form.focus", true))
		{
			if (StringUtils.isEmpty(usernameField.getStringValue()))
			{
				usernameField.onLayout();
			}
			else
			{
				passwordField.onLayout();
			}
		}
		return true;
	}

	/**
	 * Find the main user input control
	 *
	 * @return
	 */
	@Override
	public FormField findFormControl() {
		return formPanel;
	}

	/**
	 * Check if the username has changed
	 *
	 * @param cached
	 * @param username
	 * @return
	 */
	protected boolean isUserChanged(Dictionary2 cached, String username) {
		// No cache counts as a changed user.
		return cached == null || !StringUtils.areEqual((String) cached.get("userLogin"), username);
	}

	/**
	 * Create the fields for this login screen
	 */
	protected Sequence createFields()
	{
		// User field
		usernameField = createField(buildUsernameField());
		// Password field
		passwordField = createField(buildPasswordField());

		// Remember me field
		rememberField = createField(buildCheckboxField());

		// Enter button field
		enterButtonField = createField(buildEnterButtonField());

		// Order here is the display order inside formPanel.
		return new ArrayList(
				new Object[]{ usernameField, passwordField, rememberField, createField(buildSpacerField()), enterButtonField });
	}

	/**
	 * Build the properties of the
	 * panel
	 * @return
	 */
	protected Dictionary2 buildPanelProperties() {
		Dictionary2 cbfield = new Hashtable();
		cbfield.put("code", "panelfield");
		cbfield.put("type", "0000000133");
		cbfield.put("backgroundColor", "#FFFFFF");
		cbfield.put("borderColor", "#33000000");
		cbfield.put("borderWidth", 1);
		cbfield.put("borderRadius", 2);
		cbfield.put("setPadding", "false");
		cbfield.put("showSeparators", "true");
		return cbfield;
	}

	/**
	 * Get the spacer field
	 * @return
	 */
	protected Dictionary2 buildSpacerField()
	{
		Dictionary2 cbfield = new Hashtable();
		cbfield.put("code", "spacerfield");
		cbfield.put("name", ResourceManager.resolveKey("Spacer"));
		cbfield.put("size", "40");
		cbfield.put("refValue", "");
		cbfield.put("required", 0);
		cbfield.put("editable", "0000000142");
		cbfield.put("labelStyleType", "0000000151");
		cbfield.put("type", "0000000068");
		cbfield.put("codeField", " ");

		cbfield.put("borderColor", "#00000000");
		cbfield.put("paddingTop", "10");
		cbfield.put("paddingBottom", "10");

		return cbfield;
	}

	/**
	 * Check if the username should be remembered
	 *
	 * @return
	 */
	protected boolean shouldRememberUser() {
		// Read as (allowed or checked) and flag. The flag defaults to hasFormCode, so an auto
		// login remembers only when rememberLogin is set.
		return (Settings.getBoolean("login.remembermeallowed")
				|| (rememberField != null && ValueUtils.toBoolean(rememberField.getValue()))) &&
				getFlag("rememberLogin", hasFormCode());
	}

	/**
	 * Check if auto login is allowed
	 *
	 * @return
	 */
	protected boolean canAutoLogin() {
		boolean canAutoLogin = getFlag("canDoAutoLogin", true);
		if (canAutoLogin)
		{
			String username = getValue("user");
			String password = getValue("password");
			// Auto login
			if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password))
			{
				// Without both user and password, auto login depends only on a remembered logged
				// user.
				canAutoLogin = ((LoginChannel) getContext().getChannel()).isRememberLoggedUser(getEntityStore());
			}

		}
		return canAutoLogin;
	}

	/**
	 * Check if the language was changed
	 *
	 * @param cached
	 * @param language
	 * @return
	 */
	protected boolean isLanguageChanged(Dictionary2 cached, String language) {
		// Unlike the other change checks, no cache means the language is unchanged.
		return cached != null && !StringUtils.areEqual((String) cached.get("language"), language);
	}

	/**
	 * Check if an orgunit is available
	 *
	 * @param availableOrgUnits
	 * @param username
	 * @param password
	 * @return
	 */
	protected boolean isOrgunitAvailable(Sequence availableOrgUnits, String username, String password) {
		// Returning false means the login error is always shown unless a subclass overrides this.
		return false;
	}

	/**
	 * Check if the orgunit was changed
	 *
	 * @param cached
	 * @param orgunit
	 * @return
	 */
	protected boolean isOrgunitChanged(Dictionary2 cached, String orgunit) {
		return cached == null || !StringUtils.areEqual((String) cached.get("orgunit"), orgunit);
	}

	/**
	 * Check if the credentials need revalidation
	 *
	 * @param cached
	 * @param isGuest
	 * @return
	 */
	protected boolean needsRevalidation(Dictionary2 cached, boolean isGuest) {
		// With no cache the result is always true. A cached revalidate value overrides the
		// setting. Example: setting true, cached "false" gives revalidate false. A positive
		// offline timeout, cached or configured, forces true.
		boolean needsRevalidation = true;
		if (cached != null)
		{
			boolean revalidate = Settings.getBoolean("session.revalidate", true);
			if (cached.get("revalidate") != null)
			{
				revalidate = ValueUtils.toBoolean(cached.get("revalidate"), revalidate);
			}

			// Verify if we have a timeout for offline login
			boolean offlineLoginTimeout = Settings.getInt("session.offline.timeout", -1) > 0;

			if (cached.get("session.offline.timeout") != null)
			{
				offlineLoginTimeout = ValueUtils.toInt(cached.get("session.offline.timeout"), -1) > 0;
			}

			needsRevalidation = shouldUseOffline(isGuest) || !revalidate || offlineLoginTimeout;
		}
		return needsRevalidation;
	}

	/**
	 * Check if the Group  was changed
	 *
	 * @param cached
	 * @param group
	 * @return
	 */
	protected boolean isGroupChanged(Dictionary2 cached, String group) {
		return cached == null || !StringUtils.areEqual((String) cached.get("group"), group);
	}

	/**
	 * Finish the login and return
	 *
	 * @param returnValue
	 * @return
	 */
	protected boolean finishLogin(boolean returnValue)
	{
		// Show the loading status
		context.getLayout().showStatus(translateMessage("Loading..."));
		// Stored before super.saveAndReturn, which is always called, success or not.
		this.returnValue = returnValue;
		if (returnValue)
		{
			// remember login info
			if (shouldRememberUser())
			{
				getContext().getChannel().rememberLoggedUser(getContext());
			}

			EntityStore estore = new EntityStore(context);
			estore.flush();

			// Reload settings from the database
			Settings.reload();

			// Load logged user settings
			LoginSession session = (LoginSession) getKernel();
			LoginSession.readUserSettings(getEntityStore());

			// Apply all non-editable properties
			getContext().getFlowModel().applyProperties(getKernel());
		}
		else
		{
			// Without a login form, failure steps back twice.
			back();
			if (!hasFormCode())
			{
				// Go back once more when no login form was shown
				back();
			}
		}
		return super.saveAndReturn();
	}

	/**
	 * Check if the login must be validated against the server
	 *
	 * @param isGuest
	 * @return
	 */
	protected boolean shouldUseOffline(boolean isGuest) {
		// True means the server must be contacted: online data, a forced online login, no model
		// key, or an already running channel session.
		boolean shouldUseOffline = Settings.getBoolean("data.online") || getFlag("forceOnlineLogin");

		if (!shouldUseOffline)
		{
			shouldUseOffline = !ModelStore.hasModelKey(isGuest);
		}

		if (!shouldUseOffline)
		{
			ChannelSession session = (ChannelSession) getContext().getChannelConfig();
			shouldUseOffline = session.isRunning();
		}
		if (!shouldUseOffline)
		{
			// Method variation
			String type = (String) getFlowValue("type", null);
			// Without a flow type, the smartNetworkHandling setting decides. Unknown types and
			// "offline" leave the result false.
			if (type == null)
			{
				shouldUseOffline = !Settings.getBoolean("smartNetworkHandling");
			}
			else
			{
				switch (type)
				{
				case "online":
					shouldUseOffline = true;
					break;
				case "offline":
					break;
				case "smart":
					// For "smart", true only when the server answers in time.
					shouldUseOffline = !Communication.isServerUnresponsive();
					break;
				}
			}
		}
		return shouldUseOffline;
	}

	/**
	 * Load the cached login data
	 *
	 * @param pristine
	 * @return
	 */
	protected Dictionary2 loadUserData(boolean pristine)
	{
		return getContext().getChannel().loadSettingValue(getContext(), pristine, false);
	}

	/**
	 * Check that the username and password match the cached credentials for an offline login
	 *
	 * @param username
	 * @param password
	 * @param cached
	 * @return
	 */
	protected boolean checkOfflineCredentials(String username, String password, Dictionary2 cached)
	{
		boolean success;
		// Guest detection here compares without the lowercasing done in saveAndReturn.
		boolean isGuest = Settings.getString("guest.user", "").equals(username);

		// Server unavailable => use cached properties
		if (needsRevalidation(cached, isGuest))
		{
			context.getChannel().alertMessage(translateMessage("mbpm-comm-error"), translateMessage("mbpm-error"));
			success = false;
		}
		// Compare the username with the cached one
		else if (cached == null || !StringUtils.areEqual((String) cached.get("userLogin"), username))
		{
			context.getChannel().alertMessage(translateMessage("mbpm-comm-error"), translateMessage("mbpm-error"));
			success = false;
		}
		// Compare password with the cached one
		else if (StringUtils.isEmpty(password) || !StringUtils.areEqual((String) cached.get("password"), password))
		{
			context.getChannel().showErrorText(translateMessage("mbpm-loginerror"));
			success = false;
		}
		else // credentials OK
		{
			success = true;

			// ask user if want to work offline
			if (Communication.isOnline() && !isGuest)
			{
				if (Settings.getBoolean("login.offline.ask", true))
				{
					final String questionText = translateMessage("mbpm-server-error-askoffline");
					final String confirmationPaneTitle = translateMessage("mbpm-comms");

					// When online and not a guest, the user's answer replaces the success result.
					success = context.getChannel().askConfirm(
							questionText,
							confirmationPaneTitle);
				}
			}
		}
		return success;
	}

	/**
	 * Save the offline session
	 *
	 * @param password
	 * @param cached
	 * @return
	 */
	protected boolean saveOfflineSession(String password, Dictionary2 cached) {
		boolean msComm = false;
		// create the session object for working offline
		LoginSession session = new LoginSession(cached, password, context.getChannelConfig().getId());
		// get model from cache
		ModelStore msStore = ModelStore.getInstance(session);

		// Without a cached model the session is not installed and false is returned.
		if (msStore != null)
		{
			msComm = true;
			session.setCacheKey((String)cached.get("encryptionKey"));

			// Save login session
			context.getChannel().setSession(session);
			context.getChannel().setModelStore(msStore);
		}
		return msComm;
	}

	/**
	 * Select an orgunit
	 *
	 * @param username
	 * @return
	 */
	protected String selectOrgunit(String username) {
		return null;
	}

	/**
	 * Save the username to later quick login
	 *
	 * @param username
	 */
	protected void rememberUsername(String username)
	{
		// With multiple accounts allowed no username is remembered. Otherwise delete-then-insert
		// keeps at most one remembered row.
		if (!Settings.getBoolean("channel.multipleAccounts"))
		{
			QueryRules whereRules = new QueryRules();
			whereRules.addEqual("type", "login");
			whereRules.addEqual("name", "rememberedUsername");
			getEntityStore().deleteWhere("setting", whereRules);

			Dictionary2 setting = new Hashtable();
			setting.put("type", "login");
			setting.put("name", "rememberedUsername");
			setting.put("value", username);
			setting.put("oversion", "1");
			setting.put("lversion", "1");
			getEntityStore().insert("setting", setting);
		}
	}
}
