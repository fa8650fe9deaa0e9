package com.pelrizo.more.channel.events;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.ObjectQueue;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.channel.action.CollectFormChannel;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.FlowModel;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.channel.field.SessionSettings;
import com.pelrizo.more.model.java.HashList;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.kernel.Variables;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.util.Enumeration;

/** Gestor principal de ciclo de vida do lado Java.
 *
 * <p>
 * A classe mantém o estado da sessão, menu, formulários navegáveis,
 * dispatch de comandos, gestão de navegação entre flows e políticas transversais
 * como idle timeout e restart.
 * </p>
 *
 * <p>
 * As capacidades específicas de cada runtime são implementadas
 * em kernels derivados através de métodos abstratos como
 * {@code runCommandIn(...)},
 * {@code showError(...)}, {@code storeSession(...)},
 * {@code confirmDialog(...)} e
 * {@code showMessage(...)}.
 * </p>
 *
 * @see KernelChannel
 * @see SessionSettings
 * @see FlowModel
 * @see FlowForm
 * @see ResourceManager
 */

public abstract class MainKernel {
	private final static Logger log = new Logger();
	/**
	 * Static and overwritten by every constructor, so all kernels share the app info of the most
	 * recently constructed one.
	 */
	private static ConnectorInfo appInfo;

	// menu wizard
	private FlowModel menu;
	private final HashList forms = new HashList();   // all forms of the app (contains the main and the children dialogs)
	/**
	 * getMainForm looks the main form up under this id; disposeKernel and handleFlowResult never
	 * remove a kernel with this id, and only quit removes it.
	 */
	protected final String mainKernelId = "__MORE_MAIN_KERNEL__";
	/**
	 * Maps a parent id to a Sequence of its child kernels; entries are created on the first child
	 * and removed by disposeChildren.
	 */
	protected final Dictionary2 childForms = new Hashtable();

	// session state
	protected SessionSettings session;
	/**
	 * Checked first in handleFlowResult; when set, the flow result ends in logout instead of the
	 * normal error and navigation handling.
	 */
	private boolean messagePending;

	/**
	 * Static and shared by all kernels; refreshed by every runFlow and when the idle timer
	 * starts.
	 */
	protected static DateTime lastActivity;
	private static Thread idleThread;
	protected boolean idleTimerEnabled=true;
	protected boolean locked;
	private boolean restartPending;

	// pending action over main window
	protected String pendingAction;
	protected Dictionary2 pendingParams;

	protected static int idleTimeoutMillis;

	/**
	 * Unlike setSession, this does not pass the session to SessionResourceManager.
	 */
	protected MainKernel(SessionSettings session, ConnectorInfo appInfo) {
		this.session = session;
		MainKernel.appInfo = appInfo;
	}

	public static final ConnectorInfo getAppInfo() {
		return MainKernel.appInfo;
	}

	// destroys the kernel and detaches it from its parent and from the forms registry
	private void removeKernel(KernelChannel kernel) {
		if (kernel != null) {

			// The kernel is destroyed first, then unlinked from its parent's child list (only if
			// that list still exists) and from the forms registry.
			kernel.destroy();
			if(kernel.getParent()!=null && this.childForms.get(kernel.getParent().getId())!=null) {
				((Sequence) this.childForms.get(kernel.getParent().getId())).remove(kernel);
			}
			forms.remove(kernel.getId());
		}
	}

	public final FlowModel getMenu() {
		return menu;
	}

	/**
	 * Builds a new map on every call; "user" and "userCode" hold the same value, so formulas may
	 * use either key.
	 */
	public Dictionary2 getSessionParams() {
		SessionSettings current = getSession();
		Dictionary2 params = new Hashtable();
		params.put("session", current);
		params.put("userCode", current.getUser());
		params.put("user", current.getUser());
		params.put("userLogin", current.getUserLogin());
		params.put("orgunit", current.getOrgunit());
		params.put("group", current.getGroup());
		params.put("userName", current.getUserName());
		params.put("language", current.getLanguage());
		params.put("channel", current.getChannel());
		params.put("version", getAppInfo().getVersion());
		params.put("appVersion", getAppInfo().getAppVersion());
		params.put("now", current.getCurrentTime());
		params.put("MORE-UUID", getAppInfo().getCategory());
		return params;
	}

	/**
	 * With a validation action configured, its flow opens in a new channel (layout defaults to
	 * "unlock"); otherwise the user is told and logged out.
	 */
	public void checkSessionActive() {
		String path=Settings.getString("session.validateActive.action");
		if (!StringUtils.isEmpty(path)) {
			KernelChannel kernel = this.createForm(Settings.getString("session.validateActive.action.layout", "unlock"), null);
			// Set before runFlow so the flow already sees it when it starts.
			kernel.setVariableScoped("allowSync", false, -1);
			this.runFlow(path, true, false, kernel);
		} else {
			showErrorText(com.pelrizo.more.util.java.presentation.ResourceManager.resolveKey("Your user is locked and you'll be logged out. Please contact support."));
			logout();
		}
	}

	/**
	 * Re-runs every registered form, then refreshes the main form without force, which only
	 * updates badge counts.
	 */
	public void refreshForms() {
		Sequence forms = getFormList();
		for (int idx = 0; idx < forms.count(); idx++) {
			KernelChannel form = (KernelChannel) forms.get(idx);
			form.flowCall(null);
		}
		this.refreshMain(false);
	}

	public Sequence getMenuItems() {
		return this.getVisibleMenu(65535, 0);
	}

	public final Sequence getFormList() {
		return forms.values();
	}

	public final KernelChannel getMainForm() {
		return this.getFormById(mainKernelId);
	}

	public final KernelChannel createMainForm() {
		return this.createFormById(null);
	}

	/**
	 * Needs pendingParams to be non-null whenever pendingAction is non-empty.
	 */
	public void applyPendingAction() {
		if (!StringUtils.isEmpty(pendingAction)) {
			KernelChannel main = getMainForm();
			if (main != null) {
				String layout = (String) pendingParams.get("action.layout");

				// Removed so the layout key is not copied into the dialog as a variable.
				pendingParams.remove("action.layout");

				KernelChannel dialog = main;
				if (!StringUtils.isEmpty(layout)) {
					dialog = this.createForm(layout, null);
				}

				// Cleared before the pending variables are set, so values from an earlier flow do
				// not remain.
				dialog.clear();

				Enumeration keys = pendingParams.keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();

					dialog.setVariable(key, pendingParams.get(key));
				}

				this.openItemByCode(pendingAction, dialog);
			}

			// Cleared even when there is no main form, so the action is dropped rather than kept
			// for later.
			setPendingAction(null, null);
		}
	}

	public final SessionSettings getSession() {
		return session;
	}

	public boolean isRestartPending() {
		return this.restartPending;
	}

	/**
	 * Does nothing when the session timeout is zero or negative.
	 */
	protected final void startIdleTimer() {
		if (session.getSessionTimeout() > 0) {
			Logger.debug(log, "Starting idle time verifier with idle timeout " + session.getSessionTimeout() + " minutes");

			lastActivity = DateTime.utcNow();
			// Minutes to milliseconds in int arithmetic, e.g. 30 gives 1800000; values above 35791
			// minutes no longer fit in an int.
			idleTimeoutMillis = session.getSessionTimeout() * 60 * 1000;
			idleThread = new Thread(new IdleCheckTask(this), "Main Idle time verifier");
			// Overrides the name passed to the constructor, so the thread runs as "Idle Time
			// Verifier".
			idleThread.setName("Idle Time Verifier");
			idleThread.start();
		}
	}

	protected final void stopIdleTimer() {
		// Interrupts only while idleTimerEnabled is true; how the thread reacts depends on onIdle.
		if (idleThread != null && this.idleTimerEnabled) {
			idleThread.interrupt();
		}
	}

	protected abstract void onIdle();

	public boolean isUnlocked() {
		return !this.locked;
	}

	public final int askChoice(String[] values, int selectedItem, boolean cancelable){
		return runCommandIn(values, null, selectedItem, cancelable);
	}
	// A choice dialog: returns the index of the value picked; selectedItem -1 preselects none.
	protected abstract int runCommandIn(String[] values, String caption, int selectedItem, boolean cancelable);

	public final KernelChannel createForm(String flow, SessionListener observer) {
		return createForm(flow, observer, null, null, null);
	}

	public final KernelChannel createForm(String kernelType, SessionListener observer, KernelChannel parent) {
		return createForm(kernelType, observer, parent, null);
	}

	public final KernelChannel createForm(String kernelType, SessionListener observer, KernelChannel parent, Object userFlag) {
		return createForm(kernelType, observer, parent, userFlag, null);
	}

	/**
	 * Cria um {@link KernelChannel} através da fábrica do runtime, regista-o no
	 * mapa de formulários do kernel e, quando <code>parent</code> não é nulo,
	 * associa-o como canal filho através de <code>addChildChannel(parent, kernel)</code>.
	 *
	 * @param flow identificador do flow/layout a associar ao kernel
	 * @param observer listener de eventos da sessão para este canal
	 * @param parent canal pai ao qual o novo canal ficará associado (árvore filho), podendo ser nulo
	 * @param userFlag não é utilizado
	 * @param id identificador do novo canal, podendo ser nulo
	 * @return canal recém-criado
	 * @see KernelChannel
	 * @see SessionListener
	 */
	public final KernelChannel createForm(String flow, SessionListener observer, KernelChannel parent, Object userFlag, String id) {
		// The runtime factory builds the channel, which is then registered under its own id and
		// linked to its parent.
		KernelChannel kernel = createKernelChannel(id, flow, parent, observer);
		forms.put(kernel.getId(), kernel);
		addChildChannel(parent, kernel);
		return kernel;
	}

	public final KernelChannel createForm(String kernelType, SessionListener observer, String id) {
		return createForm(kernelType, observer, null, null, id);
	}

	/**
	 * Cria um objeto {@link KernelChannel} que é a componente nativa que suporta cada
	 * formulário de cada flow. A forma como este elemento é criado depende do runtime
	 * específico, pelo que a implementação concreta está delegada às subclasses,
	 * através da criação apropriada do canal.
	 *
	 * @param id identificador do kernel/canal a criar
	 * @param flow identificador do flow/layout associado ao kernel
	 * @param parent canal pai, quando o novo canal é um filho, podendo ser nulo
	 * @param observer listener de eventos da sessão para o novo canal
	 * @return nova instância de {@link KernelChannel}
	 * @see KernelChannel
	 * @see SessionListener
	 */
	protected abstract KernelChannel createKernelChannel(String id, String flow, KernelChannel parent, SessionListener observer);

	/**
	 * Synchronized with disposeChildren and getChildKernels. A null parent or kernel is ignored, and
	 * the child list is created on the first child.
	 */
	protected final synchronized void addChildChannel(KernelChannel parent, KernelChannel kernel) {
		if(parent != null && kernel !=null) {
			if(this.childForms.get(parent.getId()) == null) {
				this.childForms.put(parent.getId(), new ArrayList());
			}
			((Sequence) this.childForms.get(parent.getId())).add(kernel);
		}
	}

	/**
	 * Every registered form has its field cache cleared whenever the menu changes.
	 */
	public final void setModelStore(FlowModel flowChildren) {
		this.menu = flowChildren;
		// reset forms cache menu
		Enumeration keys = this.forms.keys();
		while (keys.hasMoreElements()) {
			((KernelChannel) this.forms.get(keys.nextElement())).clearFieldCache();

		}
	}

	public final void setSession(SessionSettings session) {
		this.session = session;
		// Keeps SessionResourceManager on the same session as this kernel.
		SessionResourceManager.setSession(this.session);
	}

	/**
	 * Copies each return value into the kernel with scope -1. For a CollectFormChannel, the
	 * collected code fields are also stored under the form's "returnName", defaulting to
	 * "returnValue".
	 */
	public void applyReturnValues(FlowForm form, KernelChannel kernel) {
		Dictionary2 returnObjects = form.collectReturnValues();
		Enumeration keys = returnObjects.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			kernel.setVariableScoped(key, returnObjects.get(key), -1);
		}
		if (form instanceof CollectFormChannel) {
			kernel.setVariableScoped(form.getValue("returnName", "returnValue"), form.collectCodeFields(), -1);
		}
	}

	public void onFlowEnter(String flowCode, KernelChannel kernel) {

	}

	/**
	 * With a layout, the flow opens in a new channel; otherwise it opens in parent. A null parent
	 * and empty layout do nothing.
	 */
	public void startFlow(String path, String layout, KernelChannel parent) {
		KernelChannel receiver = parent;
		if (!StringUtils.isEmpty(layout)) {
			receiver = this.createForm(layout, null);
		}

		if (receiver != null) {
			this.runFlow(path, true, true, receiver);
		}
	}

	protected abstract void showMessage(String title, String text, String layout, Object callerObject);

	/** Abre e executa um flow pelo nome no canal indicado.
	 *
	 * <p>
	 * Regista a última atividade e, se a sessão for válida, notifica
	 * <code>onFlowEnter(name, kernel)</code>, reinicializa o canal quando pedido,
	 * define o nome atual do flow com <code>kernel.setFlowCode(name)</code>,
	 * executa o canal com <code>runChannel(refresh, kernel)</code> e processa o
	 * resultado com <code>handleFlowResult(kernel)</code>.
	 * </p>
	 *
	 * @param name nome do flow a abrir e executar
	 * @param refresh indica se a execução deve refrescar dados antes de apresentar
	 * @param clear indica se o canal e os seus filhos devem ser reinicializados antes da execução
	 * @param kernel canal onde o flow será executado
	 * @see KernelChannel
	 */
	protected void runFlow(String name, boolean refresh, boolean clear, KernelChannel kernel) {
		// Updated before the session check, so even a rejected open counts as activity.
		this.lastActivity = DateTime.utcNow();

		// On an invalid session, isSessionValid has already closed the kernel and logged out, so
		// nothing else runs.
		if (isSessionValid(kernel)) {
            onFlowEnter(name, kernel);

			if (clear) {
				// The reset happens before setFlowCode, so the new flow code is set on the reset
				// channel.
				this.resetKernel(kernel);
			}

            kernel.setFlowCode(name);

           runChannel(refresh, kernel);

			handleFlowResult(kernel);
		}
	}

    protected void runChannel(boolean refresh, KernelChannel kernel) {
        kernel.run(refresh);
    }

    public boolean validate(Sequence pages, FlowForm form, FormulaEvaluator evaluator) {
		boolean valid = true;
		FormField formControl = form.findFormControl();
		// A form without a form control is always valid.
		if(formControl!=null) {
			valid = formControl.validate(evaluator);
		}
		return valid;
	}

	protected abstract boolean confirmDialog(String title, String text, String layout, String path, Object callerObject);

	/**
	 * Modules are walked breadth-first through their visible submodules; an invisible module hides
	 * its whole subtree.
	 */
	public Sequence getVisibleMenu(int maxLevels, int depth) {
		Sequence menuItems = new ArrayList();
		Sequence modules = menu.getModules(null);
		Dictionary2 items = this.getSessionParams();
		// Temporary form that supplies "data" to the formula evaluator; it is disposed before
		// returning.
		KernelChannel kernel = createFormById(null);
		items.put("data", kernel.getRequestData());
		FormulaEvaluator evaluator = new FormulaEvaluator(items);

		Dictionary2 resources = new Hashtable();
		boolean useParentResource = Settings.getBoolean("layout.menu.inheritResource", true);
		for (int idx = 0; idx < modules.count(); idx++) {
			Dictionary2 module = (Dictionary2) modules.get(idx);
			// check module visibility
			if (ValueUtils.toBoolean(module.get("visible"), true)) {
				ObjectQueue queue = new ObjectQueue();
				queue.enqueue(module.get("code"));
				if (module.get("uiResourceCode") != null) {
					resources.put(module.get("code"), module.get("uiResourceCode"));
				}

				Sequence flows = new ArrayList();
				while (queue.count() > 0) {
					String moduleCode = (String) queue.dequeue();

					// get all flows menuItems current module codes
					((ArrayList)flows).addRange(menu.getVisibleModuleFlows(moduleCode, maxLevels, depth));

					// get all modules children
					Sequence subModules = menu.getModules(moduleCode);
					for (int idx2 = 0; idx2 < subModules.count(); idx2++) {
						Dictionary2 submodule = (Dictionary2) subModules.get(idx2);
						if (ValueUtils.toBoolean(submodule.get("visible"), true)) {
							queue.enqueue(submodule.get("code"));

							if (submodule.get("uiResourceCode") != null) {
								// A submodule always has its parent's resource entry available
								// here, because the queue handles a parent before its children.
								resources.put(submodule.get("code"), submodule.get("uiResourceCode"));
							} else if (resources.get(submodule.get("parent")) != null) {
								// inherit resource from parent
								resources.put(submodule.get("code"), resources.get(submodule.get("parent")));
							}
						}
					}

				}

				if (flows.count() > 0) {
					// convert flow names to format text
					for (int flowIndex = flows.count() - 1; flowIndex >= 0; flowIndex--) {
						Dictionary2 flow = (Dictionary2) flows.get(flowIndex);
						String flowNameText = (String) flow.get("name");
						// build flow name using dependant variables (only if it starts with "(")
						if (flowNameText != null && flowNameText.startsWith("(")) {
							String flowText = (String) evaluator.evaluate(flowNameText);
							if (flowText != null) {
								flow.put("name", flowText);
							}
						}

						// load flow properties
						Sequence flowProps = getMenu().getFlowProperties((String) flow.get("code"));
						for (int propertyIndex = 0; propertyIndex < flowProps.count(); propertyIndex++) {
							Dictionary2 property = (Dictionary2) flowProps.get(propertyIndex);
							String flowProperty = (String) property.get("name");
							Object flowPropertyValue = property.get("value");

							// evaluate flow properties value to actual one (based on evaluations)
							if (flowPropertyValue != null && flowPropertyValue instanceof String && ((String) flowPropertyValue).startsWith("(")) {
								flowPropertyValue = evaluator.evaluate((String) flowPropertyValue);
							}

							// "visible" is never copied onto the flow: a false value removes the
							// flow, and every other property is stored on the flow map.
							if ("visible".equals(flowProperty)) {
								if (!ValueUtils.toBoolean(flowPropertyValue, true)) {
									flows.removeAt(flowIndex);
								}
							} else {
								flow.put(flowProperty, flowPropertyValue);
							}
						}
					}

					// items will only be added if it has children
					if (flows.count() != 0) {
						Dictionary2 moduleItem = new Hashtable((Dictionary2) modules.get(idx));
						moduleItem.put("flows", flows);

						// also resolve flow resources
						for (int flowIndex = 0; flowIndex < flows.count(); flowIndex++) {
							Dictionary2 flow = (Dictionary2) flows.get(flowIndex);

							// lookup flow resource
							Object resource = flow.get("uiResourceCode");
							// Falls back to the module's resource only while
							// "layout.menu.inheritResource" is true, which is the default.
							if (resource == null && useParentResource) {
								// also get resource based on current module configuration
								resource = resources.get(flow.get("moduleCode"));
							}

							if (resource != null) {
								flow.put("uiResourceCode", resource);
								// Also recorded under the flow code, so it is part of the resource
								// refresh below.
								resources.put(flow.get("code"), resource);
							}
						}
						menuItems.add(moduleItem);
					}
				}
			}
		}

		// clear and fill cache field
		ArrayList resourceCodes = new ArrayList();
		// Non-null resource codes are gathered so the resource cache is refreshed once for the
		// whole menu.
		Enumeration keys = resources.value();
		while (keys.hasMoreElements()) {
			Object resoure = keys.nextElement();
			if(resoure!=null) {
				resourceCodes.add(resoure);
			}
		}
		ResourceManager.refresh(resourceCodes);
		this.disposeKernel(kernel);
		return menuItems;
	}

	protected final void showMessage(String title, String text) {
		this.showMessage(title, text, null, null);
	}

	protected final boolean askMessage(String title, String text) {
		return this.confirmDialog(title, text, null, null, null);
	}

	public final void alertMessage(String title, String text) {
		dispatchMessage(title, text, null, null);
	}

	public final boolean askConfirm(String title, String text) {
		return this.confirmWithData(title, text, null);
	}

	public final void showErrorOrDefault(String error, String defaultText) {
		this.alertMessage(error, StringUtils.isEmpty(defaultText) ? this.translateKey("mbpm-error") : defaultText);
	}

	/**
	 * Optional keys are left out when empty, and "imageData" is added only when the image loads.
	 */
	public final Dictionary2 buildItem(String path, String name, String objectCode, String layout, String image) {
		Dictionary2 item = new Hashtable();

		item.put("code", path);
		item.put("name", name);

		if (!StringUtils.isEmpty(objectCode)) {
			item.put("type", objectCode);
		}

		if (!StringUtils.isEmpty(layout)) {
			item.put("layout", layout);
		}

		if (!StringUtils.isEmpty(image)) {
			byte[] content = this.loadImageKey(image);
			if (content != null) {
				item.put("imageData", content);
			}
		}

		return item;
	}

	public final void renderItem(Dictionary2 item, KernelChannel parent) {
		this.handleCommand(item, parent);
	}

	/**
	 * A path the menu does not know is still rendered, as an item holding only its code.
	 */
	public final void openItemByCode(String path, KernelChannel parent) {
		Dictionary2 item = this.getMenu().findFlow(path, session);

		if (item == null) {
			item = new Hashtable();

			item.put("code", path);
		}

		this.handleCommand(item, parent);
	}

	public void dispatchMessage(String title, String text, String layout, Object callerObject) {
		this.showMessage(title, text, layout, callerObject);
	}

	public final boolean confirmWithData(String title, String text, Object callerObject) {
		return this.confirmWithTypes(title, text, null, null, callerObject);
	}

	public final boolean confirmWithTypes(String title, String text, String layout, String path, Object callerObject) {
		if (Settings.getBoolean("messagebox.always", false) == true) {
			return true;
		} else if (Settings.getBoolean("messagebox.always", true) == true) {
			return this.confirmDialog(title, text, layout, path, callerObject);
		}
		return false;
	}

	public abstract void handleCommand(Dictionary2 item, KernelChannel parent);

	public void logoutConfirmed(boolean confirm) {
		// When confirm is false, logout happens at once without asking.
		if (!confirm || askConfirmKey(this.translateKey("mbpm-exit-qst")) == true) {
			logout();
		}
	}

	/**
	 * Runs only when the main form has a layout with a title; force rebuilds the whole menu for
	 * badges.
	 */
	public void refreshMain(boolean force) {
		KernelChannel main = this.getMainForm();

		if (main != null) {
			final UILayout window = main.getLayout();
			if (window != null && window.getTitleText() != null) {
				window.runOnUiThread(new FlowRefreshTask(this, force, window));
			}
		}
	}

	public void setMessagePending(boolean pending) {
		this.messagePending = pending;
	}


	public void setRestartPending(boolean restartPending) {
		this.restartPending = restartPending;
	}

	public final String translate(String key, Dictionary2 args) {
		return com.pelrizo.more.util.java.presentation.ResourceManager.getText(key, args, this.session);
	}

	/**
	 * An offline timeout closes and dismisses the kernel and logs out without asking, then returns
	 * false.
	 */
	protected boolean isSessionValid(KernelChannel kernel) {
		boolean result = false;
		if (session.isOfflineTimedOut()) {
			// user in offline without connectivity
			showErrorText(com.pelrizo.more.util.java.presentation.ResourceManager.getText("INVALID_SESSION", null, this.session));
			onKernelClose(kernel);
			onKernelDismiss(kernel);
			logoutConfirmed(false);
		} else {
			result = true;
		}
		return result;
	}

	public abstract void exit();

	public void presentForm(FlowForm flow) {
		Dictionary2 formTitle = buildTitle(flow);
		UILayout window = flow.getContext().getLayout();

		window.bindField(flow.findFormControl());
		window.storeFile((String) formTitle.get("name"), (byte[]) formTitle.get("resource"));

		Sequence items = buildFormItems(flow);

		window.setItems(items);
		window.show();
	}

	/**
	 * Order of precedence is message pending, then restart pending, then normal handling. Only
	 * normal handling returns true.
	 */
	protected boolean handleFlowResult(KernelChannel kernel) {
		boolean result=false;
		if (this.messagePending) {
			this.messagePending = false;
			if (!StringUtils.isEmpty(kernel.getErrorMessage())) {
				this.showErrorText(this.translateKey(kernel.getErrorMessage()));
			}

			// Logs out without asking for confirmation.
			this.logoutConfirmed(false); // session completly finished
		} else if (this.restartPending) {
			this.restartPending = false;
			this.restart();
		} else {
			// preseve the error
			this.showError(kernel.getErrorCode(), kernel.getErrorMessage());

			// only leave the kernel when there is no flow, or an error ended an empty history without form
			if (kernel.flow == null || kernel.getHistory().count() == 0 && !StringUtils.isEmpty(kernel.getErrorMessage()) && !kernel.flow.hasFormCode()) {
				if (kernel.kernelSource != null) {
					kernel.kernelSource.onSessionReady(kernel);
				}
				if(kernel.getParent()!=null) {
					KernelChannel parent = kernel.getParent();
					if(parent != null) {
						// A child hands control back to its parent: variables are merged when
						// kernel.merge is true, then either action.termination opens in the parent
						// or the parent re-runs unless refreshParent is false.
						Variables useVariables = kernel.loadIkcVariables();
						boolean kernelMerge = ValueUtils.toBoolean(useVariables.get("kernel.merge"));
						if(kernelMerge) {
							parent.getVariables().merge(useVariables);
						}
						String navigateTo = (String) useVariables.get("action.termination");
						if(!StringUtils.isEmpty(navigateTo)) {
							this.runFlow(navigateTo, false, false, parent);
						}
						else if(ValueUtils.toBoolean(useVariables.get("refreshParent"), true)){
							parent.flowCall(null);
						}
					}
				}

				// Non-main kernels are disposed; the main kernel stays and either opens the flow
				// named by its subtitle or clears its layout.
				if (!this.mainKernelId.equals(kernel.getId())) {
					this.disposeKernel(kernel);
					// the screen beneath takes over again
					this.onKernelDismiss(kernel);
				} else {
					// apply subtitle navigation not to log out but to navigate to flow
					String navigateTo = kernel.getLayout() != null ? kernel.getLayout().getSubtitleText() : null;
					// The subtitle must name a known flow, and the session must be valid or have
					// no id.
					if(!StringUtils.isEmpty(navigateTo) && this.getMenu().findNode("F", navigateTo)!=null && (this.session.isValid() || StringUtils.isEmpty(this.session.getId()))) {
						runFlow(kernel.getLayout().getSubtitleText(), true, true, kernel);
					} else {
						UILayout mounted = kernel.getLayout();
						if (mounted != null) {
							mounted.clear();
						}
					}
				}
			}
			result = true;
		}
		return result;
	}

	public final byte[] loadResource(String code, Dictionary2 variables) {
		return ResourceManager.getImageData(code, variables, this.session);
	}

	protected Dictionary2 buildTitle(FlowForm flow) {
		String imageResource = flow.getSetting("uiResourceCode");
		byte[] resource = null;
		// The title image loads only when showTitleResource is set (defaulting to the layout
		// setting) and the flow has a resource code.
		if(flow.getFlag("showTitleResource", Settings.getBoolean("layout.title.showResource")) && !StringUtils.isEmpty(imageResource)) {
			resource = loadImageKey(imageResource);
		}
		String title = flow.getValue("flowTitle");
		String label = StringUtils.isEmpty(title) ? flow.getName() : title;
		Dictionary2 result = new Hashtable();
		result.put("name", this.translateKey(label));
		result.put("resource", resource);

		return result;
	}

	/**
	 * Returns null when the parent has no children.
	 */
	public final synchronized Sequence getChildKernels(KernelChannel parent) {
		return (Sequence)this.childForms.get(parent.getId());
	}

	/**
	 * Flows already bound to a visible or inherited field through action* or activationFlow
	 * properties, or through "<fieldId>.action*" variables, are not listed again as items.
	 */
	protected Sequence buildFormItems(FlowForm flow) {
		Sequence items = new ArrayList();
		Sequence children = flow.getContext().getFlowEntries();
		Dictionary2 controls = new Hashtable(); // flow names already bound to field actions

		for (int idx = 0; idx < flow.getFields().count(); idx++) {
			FormField field = (FormField) flow.getFields().get(idx);
			if (field.isVisible() || field.isInherited()) {
				Enumeration keys = field.copyProperties().keys();
				while (keys.hasMoreElements()) {
					String key = (String) keys.nextElement();
					if (key.startsWith("action") || "activationFlow".equals(key)) {
						String flowName = field.getProperty(key);
						if (!StringUtils.isEmpty(flowName)) {
							controls.put(flowName, flowName);
						}
					}
				}

				// actions defined in the context variables
				Enumeration variables = flow.getContext().getVariables().keys();
				while (variables.hasMoreElements()) {
					String key = (String) variables.nextElement();
					if (key.startsWith(field.getId() + ".action")) {
						String flowName = flow.getContext().getStringValue(key);
						if (!StringUtils.isEmpty(flowName)) {
							controls.put(flowName, flowName);
						}
					}
				}

			}
		}

		for (int idx = 0; idx < children.count(); idx++) {
			Dictionary2 child = (Dictionary2) children.get(idx);

			// special case when we have only one flow and action name will be set to null
			if (child.get("code") == null && children.count() == 1) {
				break;
			}

			String childCode = (String) child.get("code");

			// skip children already bound to a field action
			if (!controls.contains(childCode)) {
                if(ValueUtils.toBoolean(flow.getContext().getObject(childCode + ".visible"),true)) {
                    String objectCode = flow.getContext().getStringValue(childCode + ".type");
                    String name = flow.getContext().getStringValue(childCode + ".name");
                    String childName = StringUtils.isEmpty(name) ? (String) child.get("name") : name;
                    // "save" children get the translated continue label. "layout" children are
                    // opened at once in a child channel of the form's context and are not listed.
                    if ("save".equals(objectCode)) {
                        childName = this.translateKey("mbpm-cont");
                    } else if ("layout".equals(objectCode)) {
                        String childFlow = flow.getValue(childCode + ".layout", null);
                        this.runFlow(childCode, true, false, this.createForm(childFlow, null, flow.getContext()));

                        continue;
                    }

                    Dictionary2 result = this.buildItem(childCode, childName, objectCode, flow.getContext().getStringValue(childCode + ".layout"), flow.getContext().getStringValue(childCode + ".resource"));
                    items.add(result);
                }
			}
		}

		// append actions to render type actions
		((ArrayList)items).addRange(flow.buildActions());

		// The export item is appended last, after the form's own actions.
		if (flow.isExportEnabled()) {
			items.add(this.buildItem("more-export-dialog", this.translateKey("Export"), "export", null, null));
		}

		return items;
	}

	public final void resetKernel(KernelChannel kernel) {
		// Children are disposed before the reset, so none stay linked to the reset channel.
		this.disposeChildren(kernel);
		kernel.reset();
	}

	public final void disposeKernel(KernelChannel kernel) {
		this.disposeChildren(kernel);
		// The main kernel keeps its registry entry; only its children are disposed.
		if (!this.mainKernelId.equals(kernel.getId())) {
			this.removeKernel(kernel);
		}
	}

	// just set the pending actions
	public void setPendingAction(String path, Dictionary2 variables) {
		this.pendingAction = path;
		this.pendingParams = variables;
	}

	// it will destroy all the children tree forms
	public final synchronized void disposeChildren(KernelChannel kernel) {
		if(this.childForms.get(kernel.getId())!=null) {
			Sequence children = (Sequence) this.childForms.get(kernel.getId());

			int idx = children.count()-1;
			while(idx>=0) {
				KernelChannel child = (KernelChannel) children.get(idx);
				this.disposeKernel(child);
				idx--;
			}
			// clear forms
			this.childForms.remove(kernel.getId());
		}
	}

	public final void showErrorKey(String key) {
		this.showErrorOrDefault(key, null);
	}
	protected final String translateKey(String key) {
		return translate(key, null);
	}
	protected final byte[] loadImageKey(String key) {
		return this.loadResource(key, null);
	}
	public final int askChoice(String[] values) {
		return this.askChoice(values, -1, false);
	}
	protected abstract void showError(int errorCode, String errorMessage);

	public final void goBack(KernelChannel kernel) {
		if(kernel.canGoBack()) {
			// With one entry or none, the channel goes back to the menu; otherwise it goes back
			// within the flow.
			if(kernel.getHistory().count() <= 1) {
				this.openItemByCode("menuBack", kernel);
			} else {
				this.openItemByCode("flowBack", kernel);
			}
		}
	}
	public final KernelChannel getFormById(String kernelType) {
		return (KernelChannel) forms.get(kernelType);
	}
	public final KernelChannel createFormById(String kernelType) {
		return createForm((String)null, null, (KernelChannel)null, null, kernelType);
	}
	public final boolean askConfirmKey(String key) {
		return this.askConfirm(key, com.pelrizo.more.util.java.presentation.ResourceManager.getText(this.getAppInfo().getTitle(), null, this.session));
	}
	public final void showErrorText(String message) {
		this.alertMessage(message, com.pelrizo.more.util.java.presentation.ResourceManager.getText(this.getAppInfo().getTitle(), null, this.session));
	}
	public final void showWarning(String message) {
		this.alertMessage(message, com.pelrizo.more.util.java.presentation.ResourceManager.getText("mbpm-warn", null, this.session));
	}
	public void onMessage(String key) {

	}
	/**
	 * The main form is notified of closing before quit disposes it.
	 */
	public void logout() {
		onKernelClose(this.getMainForm());
		this.quit();
	}

    public String getLayoutName(KernelChannel parent) {
		return null;
    }

	/**
	 * Names the flow a kernel's layout shows; getLayoutName reads it back.
	 */
	public abstract void setLayoutName(String layout, KernelChannel kernel);

	// The cached login is the "setting" row type "login", name "session" ("sessionGuest" for guests).
	public abstract Dictionary2 loadSettingValue(KernelChannel kernel, boolean useGuest, boolean validatePassword);
	public abstract String getPassword(Dictionary2 session);
	public abstract void storeSession(KernelChannel kernel, UserSession session, String password, boolean useGuest);
	public abstract void clearSession(KernelChannel kernel);
	public abstract void rememberLoggedUser(KernelChannel kernel);
	public abstract void forgetLoggedUser(KernelChannel kernel);

	public final void registerForm(KernelChannel kernel) {
		forms.put(kernel.getId(), kernel);
	}

	/**
	 * Runs the flow in the given channel, continuing from its current form. CallAction starts the
	 * called flow in its new layout channel this way, and resumes its own channel when that layout
	 * ends.
	 */
	public void registerChannel(String flowCode, KernelChannel kernel) {
		this.runFlow(flowCode, true, false, kernel);
	}

	/**
	 * A new registered channel for running flows apart from the screens; hand it back with release.
	 */
	public KernelChannel acquire() {
		return this.createMainForm();
	}

	public void release(KernelChannel kernel) {
		this.disposeKernel(kernel);
	}

	public void refresh(KernelChannel kernel) {
		kernel.flowCall(null);
	}

	public abstract void onKernelOpen(KernelChannel kernel);
	public abstract void onKernelClose(KernelChannel kernel);
	public abstract void onKernelDismiss(KernelChannel kernel);

	public void quit() {
		this.stopIdleTimer();

		//dispose all forms
		Sequence forms = new ArrayList(this.getFormList());
		for(int idx=0;idx < forms.count(); idx++) {
			KernelChannel child =(KernelChannel) forms.get(idx);
			this.disposeKernel(child);
		}
		// after all destroy main
		KernelChannel main = this.getFormById(mainKernelId);
		if(main!=null) {
			this.removeKernel(main);
		}

		String exitAction = Settings.getString("logout.exec","");
		if(!StringUtils.isEmpty(exitAction)) {
			// The optional logout flow runs in a freshly created main form.
			this.runFlow(exitAction, false, true, this.createMainForm());
		}
	}

	public abstract void restart();

}
