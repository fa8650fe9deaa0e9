/*
 * Drives the login lifecycle: renderLogin builds the "login" flow form, maybe filled with guest
 * credentials, and either shows it modally or runs a LoginFlowTask at once, whose finish step
 * calls startLogin on success. startLogin then runs a configured login.exec flow or builds the
 * main screen. runFlow always hands flows to a new thread through FlowRunTask, which calls back
 * into runFlowNow, and logout and the server side of quit also run on their own threads. A
 * "rememberLoggedUser" row in the "setting" entity records a remembered login and blocks guest
 * login.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.events.UILayout;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionSettings;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.channel.session2.ConnectionMode;
import com.pelrizo.more.model.java.SecurityFlags;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.channel.smart.resources.SmartResourceManager;
import com.pelrizo.more.channel.smart.model.ModelStore;

import java.util.Enumeration;

/**
 * Provides the main Login and Main Screen.
 * This channel handles the user Login. If the login.exec property is set,
 * the login.exec Flow is run after a successful login.
 */
public abstract class LoginChannel extends MainKernel {

	/**
	 * Shared with LoginFlowFinishTask, which logs the render timing through it.
	 */
	static final Logger log = new Logger();

	protected LoginChannel(SessionSettings session, ConnectorInfo appInfo) {
		super(session, appInfo);
	}

	final void renderLogin(Object error) {
		Logger.info(log, "MainStart Profiler-macro: renderLogin");
		// Passed to LoginFlowTask so LoginFlowFinishTask can log the time from here until the
		// login flow finishes.
		long s = System.currentTimeMillis();
		// The parameter is typed Object; anything but a KernelChannel fails here with
		// ClassCastException.
		KernelChannel kernel = (KernelChannel) error;
		final String user = Settings.getString("guest.user", null);
		final String pass = Settings.getString("guest.password", null);

		boolean hasGuest = false;
		// Guest login needs both guest.user and guest.password to be non-empty and no
		// rememberLoggedUser row in the kernel's store, so a remembered user takes precedence over
		// the guest account.
		if (!StringUtils.isNullOrEmpty(user) && !StringUtils.isNullOrEmpty(pass) && !isRememberLoggedUser(new EntityStore(kernel))) {
			hasGuest = true;
			kernel.setVariable("user", user);
			kernel.setVariable("password", pass);
			kernel.setVariable("group", Settings.getString("guest.group", null));
			kernel.setVariable("orgunit", Settings.getString("guest.orgunit", null));
			kernel.setVariable("store.password", "0");
			kernel.setVariable("isGuest", true);
			if (Settings.getBoolean("channel.multipleAccounts"))
				((ChannelSession) getAppInfo()).canHandle(null);
		}
		Dictionary2 settings = new Hashtable();
		settings.put("code", "login");
		settings.put("name", "Login");
		settings.put("flowTypeCode", Settings.getString("login.flow", "login"));
		try {
			// Defaults to true without guest credentials and false with them; LoginFlowFinishTask
			// logs out on a failed flow only when this is true and a connection exists.
			boolean logout = com.pelrizo.more.util.java.ValueUtils.toBoolean(kernel.getObject("logoutOnError"), !hasGuest);

			final FlowForm form = kernel.createFlow(settings);
			kernel.flow = form;
			// Only a non-guest login stores the task as "loginAction", where the form can reach
			// it.
			Runnable loginTask = new LoginFlowTask(this, kernel, form, logout, s);
			if (!hasGuest) {
				kernel.setVariable("loginAction", loginTask);
			}
			form.loadEntityState();
			// A form with a code is shown modally; otherwise the task runs straight away and
			// schedules LoginFlowFinishTask for after the layout loads.
			if (form.hasFormCode()) {
				showModalFlow(kernel);
			} else {
				loginTask.run();
			}
		} catch (Exception exception) {
			Logger.error(log, "Error instantiating login Flow", exception);
		}

	}

	/**
	 * With multiple accounts only the current account item is removed from the channel session and
	 * no logout follows. Otherwise logout goes ahead when there is no main form,
	 * logout.unsyncdata.ask is off, or the user confirms; declining keeps the session.
	 */
	final void performLogout() {
		KernelChannel mainForm = getMainForm();
		if (Settings.getBoolean("channel.multipleAccounts")) {
			((ChannelSession) getAppInfo()).removeItem(null);
		} else if (mainForm == null || !Settings.getBoolean("logout.unsyncdata.ask")
				|| confirmUserSwitch(mainForm, mainForm.getSink(),
				translateKey("Do you wish to logout?"))) {
			super.logout();
			// Settings are reloaded after the session ends, so the guest credentials below come
			// from the reloaded values.
			Settings.reload();
			String user = Settings.getString("guest.user");
			String pass = Settings.getString("guest.password");
			// without guest credentials the cached model is dropped
			if (StringUtils.isNullOrEmpty(user) || StringUtils.isNullOrEmpty(pass)) {
				ModelStore.clearModelCache();
			}
			showLoginScreen();
		}
	}

	/**
	 * Each control flow from the menu runs automatically only if its properties hold a truthy
	 * login.exec and a non-empty layout, in a new form of that layout. When "layout" appears more
	 * than once, the last value wins. Each run starts its own thread through runFlow.
	 */
	private void runAutoLoginFlows() {
		Sequence flows = getMenu().findControlFlows(null, 0);
		for (int i = 0; i < flows.count(); i++) {

			Dictionary2 flow = (Dictionary2) flows.get(i);
			Sequence settings = getMenu().getFlowProperties((String) flow.get("code"));
			boolean isLoginExec = false;
			String s = null;
			for (int j = 0; j < settings.count(); j++) {
				Dictionary2 setting = (Dictionary2) settings.get(j);
				final String name = (String) setting.get("name");
				final Object value = setting.get("value");
				if ("login.exec".equals(name) && ValueUtils.toBoolean(value)) {
					isLoginExec = true;
				} else if ("layout".equals(name)) {
					s = value + "";
				}
			}
			if (isLoginExec && !StringUtils.isNullOrEmpty(s)) {
				final KernelChannel k = createForm(s, null);
				runFlow((String) flow.get("code"), true, true, k);
			}
		}

	}

	public void showLoginScreen() {
		showScreen(createForm("login", null));
	}

	/**
	 * Registers the kernel and loads smart resources before choosing the post-login flow. For a
	 * guest session with guest.login.exec set, that flow replaces login.exec and its layout comes
	 * from the kernel's "layout" variable, else guest.login.exec.layout.type, else
	 * login.exec.layout.type (default "guest"). With no flow configured the main screen is built
	 * directly.
	 */
	final void startLogin(KernelChannel kernel) {
		registerForm(kernel);
		SmartResourceManager.load(session, getMenu());
		String runAfterLogin = Settings.getString("login.exec", "");
		String layout = null;
		boolean loginExecGuest = false;
		layout = Settings.getString("login.exec.layout.type", "guest");
		if (!StringUtils.isNullOrEmpty(Settings.getString("guest.login.exec", "")) && session.isGuest()) {
			runAfterLogin = Settings.getString("guest.login.exec", "");
			layout = kernel.getString("layout", Settings.getString("guest.login.exec.layout.type", layout));
			loginExecGuest = true;
		}
		if (!StringUtils.isNullOrEmpty(runAfterLogin)) {
			// Example: a guest session with guest.login.exec "A" and login.exec "B" runs A; when
			// A's form is ready, LoginExecCallback runs B, and B's MainScreenCallback builds the
			// main screen.
			runFlow(runAfterLogin, false, true,
					createForm(layout, new LoginExecCallback(this, loginExecGuest, this)));
		} else {
			createMainScreen();
		}
		// a login shown in a modal (an account added from the settings panel) closes with it
		if ("loginmodal".equals(kernel.getString("layout", null)))
			disposeKernel(kernel);
	}

	/**
	 * Creates the main form with id "__MORE_MAIN_KERNEL__" and layout.type (default "base"),
	 * starts background sync and the idle timer, runs the auto-login flows, then applies a pending
	 * action or, failing that, starts the layout's subtitle flow.
	 */
	protected KernelChannel createMainScreen() {
		final KernelChannel kernel = createForm(Settings.getString("layout.type", "base"),
				null, "__MORE_MAIN_KERNEL__");
		SyncChannel.startBackgroundSync(this);
		startIdleTimer();
		runAutoLoginFlows();
		if (!StringUtils.isNullOrEmpty(pendingAction)) {
			applyPendingAction();
		} else if (kernel.getLayout() != null && !StringUtils.isNullOrEmpty(kernel.getLayout().getSubtitleText())) {
			// The layout's subtitle text serves as the landing flow code; the "home" command in
			// handleCommand runs the same flow.
			startFlow(kernel.getLayout().getSubtitleText(), null, kernel);
		}
		return kernel;
	}

	protected abstract void onFlowComplete(KernelChannel kernel);

	protected void onScreenClosed(KernelChannel kernel) {
	}

	@Override
	protected void onIdle() {
		try {
			// The idle check runs only every 30 seconds, so logout can trail the timeout by up to
			// that much: with a 600000 ms timeout and 590 s since the last activity, the check
			// fails, and the next one at 620 s logs out.
			do {
				double elapsed = (DateTime.utcNow().totalMilliseconds() - lastActivity.totalMilliseconds());
				if (elapsed > idleTimeoutMillis)
					break;
				Thread.sleep(1000 * 30);
			} while (true);
			// Logout runs while holding SyncChannel.syncLock, so it cannot overlap code
			// synchronised on that lock, and idleTimerEnabled is false during performLogout. Any
			// exception, including an interrupt during sleep, ends the method silently.
			synchronized (SyncChannel.syncLock) {
				idleTimerEnabled = false;
				performLogout();
				idleTimerEnabled = true;
				Logger.debug(log, "Reached maximum idle time. User has been logged out");
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void setLayoutName(String layout, KernelChannel kernel) {
		final UILayout uiLayout = kernel.getLayout();
		if (uiLayout != null && !StringUtils.isNullOrEmpty(layout)) {
			Dictionary2 dictionary2 = getMenu().findFlow(layout, session);
			if (dictionary2 != null && SecurityFlags.isAllowed(dictionary2.get("control")) && !SecurityFlags.isRestricted(dictionary2.get("control"))) {
				uiLayout.setLayoutName(layout);
			}
		}
	}

	@Override
	protected void runFlow(final String flowCode, final boolean skipValidation,
						 final boolean autoSync, final KernelChannel kernel) {
		// Each call starts a new "MainSmart run" thread, so callers return before the flow
		// finishes; FlowRunTask reaches the superclass runFlow through runFlowNow.
		new Thread(new FlowRunTask(this, kernel, flowCode, skipValidation, autoSync), "MainSmart run").start();
	}

	// Runs the flow on the calling thread
	void runFlowNow(String flowCode, boolean skipValidation, boolean autoSync, KernelChannel kernel) {
		super.runFlow(flowCode, skipValidation, autoSync, kernel);
	}

	@Override
	public boolean validate(Sequence fields, FlowForm fc,
					FormulaEvaluator formula) {
		// Once base validation passes, validationFormula.0, .1, ... are evaluated in order until
		// the first empty one, and the first false formula shows its message and title and returns
		// false. A gap ends the scan: with .0 and .2 set but .1 empty, .2 is never checked.
		boolean valid = super.validate(fields, fc, formula);
		if (valid) {
			int i = 0;
			while (!StringUtils.isNullOrEmpty(fc.getValue("validationFormula." + i))) {
				if (!ValueUtils.toBoolean(formula.evaluate(fc
						.getValue("validationFormula." + i)))) {
					showErrorOrDefault(translateKey(fc.getValue("validationErrorMessage." + i, "Invalid value")),
							translateKey(fc.getValue("validationErrorTitle." + i)));
					return false;
				}
				i++;
			}
		} else {
			// On failure only the first field that carries an error message is refreshed.
			for (int i = 0; i < fields.count(); i++) {
				FormField formField = (FormField) fields.get(i);
				if (!StringUtils.isNullOrEmpty(formField.getErrorMessage())) {
					formField.onRefreshState();
					break;
				}
			}
		}
		return valid;
	}

	@Override
	public void onMessage(final String message) {
		// Nothing happens without a main form; FlowEventTask checks the layout again when it runs
		// on the UI thread.
		final KernelChannel kernel = getMainForm();
		if (kernel != null)
			kernel.getLayout().runOnUiThread(new FlowEventTask(this, kernel, message));
	}

	protected void showModalFlow(KernelChannel kernel) {
		kernel.getFlow().showForm();
	}

	public boolean confirmUserSwitch(KernelChannel mainForm, UserSession session, String confirm) {
		return prepareUserSwitch(mainForm, session, confirm, true);
	}

	public boolean isRememberLoggedUser(EntityStore entityStore) {
		QueryRules qr = new QueryRules();
		qr.addEqual("type", "login");
		qr.addEqual("name", "rememberLoggedUser");
		// Any matching row, not a particular value, counts as a remembered user.
		return entityStore.countWhere("setting", qr) > 0;
	}

	/**
	 * Builds one message with a line per entity that has pending records, such as "'order' = 3
	 * record(s)", followed by the translated confirm text. Returns true without asking when
	 * nothing is pending, and false only when the user declines.
	 */
	public boolean confirmUnsentData(EntityStore store, String confirm) {
		final Dictionary2 counts = store.countRecordsByEntity();
		if (counts.count() > 0) {
			StringBuffer sb = new StringBuffer();
			sb.append(translateKey("There are unsent data in the following Entities"))
					.append("\n");
			final Enumeration keys = counts.keys();
			while (keys.hasMoreElements()) {
				final String entity = (String) keys.nextElement();
				final int total = (Integer) counts.get(entity);
				sb.append("'").append(translateKey(entity)).append("' = ").append(total)
						.append(" ").append(translateKey("record(s)")).append("\n");
			}
			sb.append(translateKey(confirm));
			if (!askConfirm(sb.toString(), translateKey("Unsent Data"))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The onBackgroundFlow flow runs in a form with id "backgroundFlowKernel" only when it is
	 * configured and no such form exists; ScreenCloseCallback then calls onScreenClosed. Otherwise
	 * onScreenClosed is called at once for the main form.
	 */
	public void startBackgroundFlow() {
		String onBackgroundFlow = Settings.getString("onBackgroundFlow", null);
		if (!StringUtils.isNullOrEmpty(onBackgroundFlow) && !hasBackgroundFlow()) {
			runFlow(onBackgroundFlow, true, false, createForm(Settings.getString("onBackgroundFlow.layout", "modal"), new ScreenCloseCallback(this), "backgroundFlowKernel"));
		} else {
			onScreenClosed(getMainForm());
		}
	}

	public boolean hasBackgroundFlow() {
		return getFormById("backgroundFlowKernel") != null;
	}

	/**
	 * Prepares the switch to another user. In case the channel has multiple accounts
	 * the switch is delegated to the channel session.<br/>
	 * If login.deletedata.onuserchange is false, nothing is deleted and true is returned.<br/>
	 * In case <b>ask</b> is true, login.changeuser.ask asks the user to confirm the change,
	 * login.unsyncedData.ask shows any unsynced data of the current session and
	 * sync.deletedata.ask asks the user to confirm the deletion of the data.<br/>
	 * In case <b>ask</b> is false, the data is deleted without any confirmation.
	 *
	 * @param mainForm the main form
	 * @param user     the user to switch to
	 * @param confirm  the message appended to the unsynced data confirmation
	 * @param ask      if false the user is not asked before the data is deleted
	 * @return true if the new user may proceed, false if the user declined.
	 */
	public boolean prepareUserSwitch(KernelChannel mainForm, UserSession user, String confirm, boolean ask) {
		boolean createDatabase;
		if (!Settings.getBoolean("channel.multipleAccounts")) {
			if (!Settings.getBoolean("login.deletedata.onuserchange", true)) {
				return true;
			}
			if (ask) {
				if (Settings.getBoolean("login.changeuser.ask", false) && !askConfirm(
						translateKey("mbpm-other-user-qst"),
						translateKey("mbpm-other-user"))) {
					return false;
				}
				if (Settings.getBoolean("login.unsyncedData.ask", true)) {

					Dictionary2 dictionary2 = loadSettingValue(mainForm, false, false);
					// When loadSettingValue returns null the unsent-data check is skipped.
					if (dictionary2 != null) {
						final Dictionary2 m = new Hashtable(dictionary2);
						// The copy gets the model key so a ModelStore can be opened for that
						// session through a LoginSession, and its EntityStore is then searched for
						// unsent records.
						m.put("modelKey", ModelStore.getModelKey(false));
						ModelStore inst = ModelStore.getInstance(new LoginSession(m, null, 0));

						if (!confirmUnsentData(new EntityStore(inst), confirm))
							return false;
					}
				}
				if (Settings.getBoolean("sync.deletedata.ask", false) && !askConfirm(
						translateKey("Do you wish to delete all data?"),
						translateKey("Delete Data"))) {
					return false;
				}
			}
			createDatabase = true;
		} else {
			createDatabase = ((ChannelSession) getAppInfo()).canHandle(user);
		}
		// With a single account, passing every check always recreates the database; with multiple
		// accounts that happens only when the channel session's canHandle returns true.
		return createDatabase ? ModelStore.getInstance((UserSession) null).createDatabase() : true;
	}

	@Override
	public void handleCommand(Dictionary2 pendingAction, KernelChannel kernel) {
		String code = (String) pendingAction.get("code");
		// The layout comes from the kernel variable "<code>.layout", falling back to the action's
		// "layout"; with one, the code runs as a flow in that form, where "main" reuses the main
		// form and any other name creates a child form. Without one the code is handled as a
		// built-in command below.
		String layout = kernel.getString(code + ".layout", (String) pendingAction.get("layout"));
		if (!StringUtils.isNullOrEmpty(layout)) {
			KernelChannel kernel1 = null;
			if ("main".equals(layout)) {
				kernel1 = getMainForm();
			} else {
				kernel1 = createForm(layout, null, kernel, null);
			}
			if (kernel1 != null) {
				kernel1.removeVariable(code + ".layout");
				if (pendingAction.contains("variables")) {
					final Dictionary2 variables = (Dictionary2) pendingAction.get("variables");
					final Enumeration keys = variables.keys();
					while (keys.hasMoreElements()) {
						final String name = (String) keys.nextElement();
						kernel1.setVariableScoped(name, variables.get(name), -1);
					}
				}
				// Return values of the current form's flow are copied into the target form before
				// its flow starts.
				if (kernel.flow != null) {
					applyReturnValues(kernel.flow, kernel1);
				}

				runFlow(code, true, false, kernel1);
			}

		} else {
			switch (code) {
				case "exit":
				case "mbpm-exit":
					logout();
					break;
				case "back":
					goBack(kernel);
					break;
				case "home":
				case "flowBack":
				case "menuBack": {
					boolean back = true;
					// A confirmation is asked only when the form has a flow with changes and
					// modifiedData.ask is on (its default); declining cancels home, flowBack and
					// menuBack alike.
					if (kernel.getFlow() != null && Settings.getBoolean("modifiedData.ask", true) && kernel.getFlow().hasChanges()) {
						back = askConfirmKey(kernel.getString("unsavedChangesMessage", translateKey("There are unsaved changes. Do you really wish to go back?")));
					}
					if (back) {
						switch (code) {
							case "home":
								runFlow(kernel.getLayout().getSubtitleText(), true, true, kernel);
								break;
							case "flowBack":
								// Two goBack calls come before the flow held in kernel.flowCode is
								// rerun with validation skipped and autoSync off.
								kernel.goBack();
								kernel.goBack();
								runFlow(kernel.flowCode, true, false, kernel);
								break;
							// menuBack leaves the flow for the menu: a stacked screen closes, the main
							// screen goes on to its landing flow.
							case "menuBack":
								resetKernel(kernel);
								handleFlowResult(kernel);
								break;
						}
					}
					break;
				}
				case "refreshLayouts":
					// This form's values are merged into each of its child forms and into its
					// parent, and flowCall(null) is invoked on each of them.
					if (childForms.get(kernel.getId()) != null) {
						final Sequence seq = (Sequence) childForms.get(kernel.getId());
						for (int i = 0; i < seq.count(); i++) {
							final KernelChannel channel = (KernelChannel) seq.get(i);
							channel.mergeFrom(kernel, false);
							channel.flowCall(null);
						}
					}
					if (kernel.getParent() != null) {
						final KernelChannel parent = kernel.getParent();
						parent.mergeFrom(kernel, false);
						parent.flowCall(null);
					}
					break;
				case "refreshLayout": {
					kernel.flowCall(null);
					break;
				}
				case "syncall": {
					if (Settings.getBoolean("developerMode", false))
						setSession(LoginSession.revalidate((LoginSession) session, kernel, false));
					SyncChannel syncChannel = (SyncChannel) createFormById(null);
					SyncChannel.syncNow(syncChannel);
					registerForm(syncChannel);
					break;
				}
				default:
					// Any other code runs as a flow only when the form has no flow, "<code>.skip"
					// is truthy, or shouldSkipValidation allows it; "mbpm-cont" runs with a null
					// flow code.
					if (kernel.flow == null || ValueUtils.toBoolean(kernel.getObject(code + ".skip")) || kernel.shouldSkipValidation(code)) {
						if ("mbpm-cont".equals(code)) {
							runFlow(null, true, false, kernel);
						} else {
							runFlow(code, true, false, kernel);
						}
					}
			}
		}
	}

	@Override
	public void logout() {
		// Returns at once; performLogout runs on a "MainSmart logout" thread.
		new Thread(new LogoutTask(this), "MainSmart logout").start();
	}

	@Override
	public String getLayoutName(KernelChannel kernel) {
		UILayout layout = kernel.getLayout();
		return layout == null ? null : layout.getLayoutName();
	}

	@Override
	public void rememberLoggedUser(KernelChannel kernel) {
		// Deleting first leaves a single rememberLoggedUser row after the insert.
		forgetLoggedUser(kernel);
		EntityStore entityStore = null;
		// Without a kernel the store is built from the menu, the same choice forgetLoggedUser
		// makes.
		if (kernel != null)
			entityStore = new EntityStore(kernel);
		else
			entityStore = new EntityStore(getMenu());
		Dictionary2 record = new Hashtable();
		record.put("type", "login");
		record.put("name", "rememberLoggedUser");
		record.put("value", "1");
		record.put("oversion", "1");
		record.put("lversion", "1");
		entityStore.insert("setting", record);
	}

	@Override
	public void forgetLoggedUser(KernelChannel kernel) {
		EntityStore entityStore = null;
		if (kernel != null)
			entityStore = new EntityStore(kernel);
		else
			entityStore = new EntityStore(getMenu());
		QueryRules query = new QueryRules();
		query.addEqual("type", "login");
		query.addEqual("name", "rememberLoggedUser");
		entityStore.deleteWhere("setting", query);
	}

	@Override
	final public void clearSession(KernelChannel kernel) {
		// Removes only the login "session" rows, leaving any rememberLoggedUser row in place.
		EntityStore entityStore = new EntityStore(kernel);
		QueryRules query = new QueryRules();
		query.addEqual("type", "login");
		query.addEqual("name", "session");
		entityStore.deleteWhere("setting", query);
	}

	public void showScreen(KernelChannel kernel) {
		// renderLogin waits until the layout has loaded and then runs through LoginRenderTask.
		kernel.getLayout().runAfterLoad(new LoginRenderTask(this, kernel));
	}

	@Override
	public void quit() {
		// Background sync stops, the channel session pauses and communication switches to online
		// before the superclass quit; if the session is still valid after that, the server logout
		// for its id runs on a separate thread.
		SyncChannel.stopBackgroundSync(this);
		((ChannelSession) getAppInfo()).pause();
		Communication.setMode(ConnectionMode.ONLINE);
		super.quit();
		if (getSession().isValid()) {
			final String id = getSession().getId();
			new Thread(new QuitSessionTask(this, id), "MainSmart quit").start();
		}
	}

}
