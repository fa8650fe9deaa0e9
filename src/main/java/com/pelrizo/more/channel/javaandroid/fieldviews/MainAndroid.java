/*
 * Android login channel that listens to the lifecycle of every activity and drives the app through
 * the single MOREActivity it tracks. Dialogs are always built on the main thread, while worker
 * threads block on a lock or runnable until the dialog writes its answer into a field or buffer.
 * Login sessions are saved as setting rows, either serialized or encrypted, and may hold a
 * password that only a PIN, entered on a custom keypad, can decrypt. Back, menu and key events go
 * to the newest suitable presentation on the activity. Pause and resume toggle the locked flag,
 * and destroy resets the channel to a fresh login session.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.Base642;
import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Md5Digest;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.database.LoginChannel;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.PushNotifications;
import com.pelrizo.more.channel.javaandroid.ChannelAndroid;
import com.pelrizo.more.channel.javaandroid.actions.AttachmentOpener;
import com.pelrizo.more.channel.javaandroid.presentation.AbstractFlowView;
import com.pelrizo.more.channel.javaandroid.presentation.ChildPresentation;
import com.pelrizo.more.channel.javaandroid.presentation.GridPresentation;
import com.pelrizo.more.channel.javaandroid.presentation.ListPresentation;
import com.pelrizo.more.channel.javaandroid.presentation.ModalPresentation;
import com.pelrizo.more.channel.javaandroid.presentation.PanelPresentation;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.control.MessageDialog;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ActivityCallbacks;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.LifecycleRegistrar;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.field.SessionListener;
import com.pelrizo.more.channel.field.SessionSettings;
import com.pelrizo.more.util.wear.WearGateway;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;

import java.util.Date;
import java.util.Iterator;
import java.util.Random;

/**
 * Registered in the constructor as a lifecycle listener, so callbacks arrive for every activity of
 * the application; most of them act only on MOREActivity instances.
 */
public class MainAndroid extends LoginChannel implements ActivityCallbacks {
	protected static final Logger log = new Logger();
	/**
	 * Set on the first start of a MOREActivity and cleared on its destroy; getDecorView2 and every
	 * dialog helper depend on it being set.
	 */
	private MOREActivity activity;
	/**
	 * True between onActivityPaused and the next onActivityResumed; resume restarts the background
	 * flow only when this was set.
	 */
	public boolean paused = false;
	/**
	 * Written by ChoiceDialogTask and read by runCommandIn once the waiting thread wakes.
	 */
	int questionChoice;
	/**
	 * Answer slot for confirmDialog, read after the ConfirmWithLabelsRunnable wait ends.
	 */
	boolean questionAnswer;
	/**
	 * Holds -1 when the launching intent carried no notification id, and applyPendingAction then
	 * skips cancelling a notification.
	 */
	protected int notificationId;

	/**
	 * The application info is cast to Application for LifecycleRegistrar, so getAppInfo must
	 * return the Android Application here.
	 */
	public MainAndroid(SessionSettings sessionSettings, ConnectorInfo connectorInfo) {
		super(sessionSettings, connectorInfo);
		
		// register for activity lifecycle callbacks
		LifecycleRegistrar.registerListener((Application) getAppInfo(), this);
		
	}

	/********************************/
	/** UI Answer and Display	**/
	/********************************/
	
	public static void showMessageBox(final Context context, String mensage, String title, final DialogInterface.OnClickListener mcl) {
		// Passes no label and no custom view, so the single button falls back to the OK label.
		showCustomMessageBox(context, mensage, title, null, null, mcl);
	}

	/**
	 * Title, message and label are resource keys resolved through ResourceManager. The same
	 * listener handles the positive button and, through CancelDelegateListener, cancellation, so
	 * callers get one callback for both outcomes.
	 */
	public static void showCustomMessageBox(final Context context, String mensage, String title, String label, Object customContentView, final DialogInterface.OnClickListener mcl) {
		
		if (StringUtils.isEmpty(label))
			label = "OK";

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!StringUtils.isEmpty(title))
			builder.setTitle(ResourceManager.resolveKey(title));

		if (!StringUtils.isEmpty(mensage))
			builder.setMessage(ResourceManager.resolveKey(mensage));

		if (customContentView != null)
			builder.setView((View) customContentView);

		// Whether back or an outside touch dismisses the box comes from a setting, with true as
		// the default.
		builder.setCancelable(Settings.getBoolean("main.messagebox.cancelable", true));
		builder.setPositiveButton(ResourceManager.resolveKey(label), mcl);
		builder.setOnCancelListener(new CancelDelegateListener(mcl));
		AlertDialog alert = builder.create();
		alert.show();
		// On the mobile channel the window is restyled after show(), once the dialog window
		// exists: no horizontal margin, the configured background colour, and layout -1, -1, which
		// is MATCH_PARENT on both axes, so the box fills the screen.
		if (((ChannelApplication) getAppInfo()).isMobileChannel()) {
			alert.getWindow().getAttributes().horizontalMargin = 0;
			alert.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor(Settings.getString("layout.progress.backgroundColor", "#eeeeee"))));
			alert.getWindow().setLayout(-1, -1);
		}

	}

	/**
	 * sim and nao are the positive and negative button labels as resource keys and fall back to
	 * the yes and no keys. Both buttons share ql, which tells them apart by the which argument
	 * Android passes.
	 */
	public static void showConfirmBox(final Context context, String mensage, String title, String sim, String nao, Object view,
			final DialogInterface.OnClickListener ql) {
		if (StringUtils.isEmpty(sim))
			sim = "mbpm-yes";
		if (StringUtils.isEmpty(nao))
			nao = "mbpm-no";
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (!StringUtils.isEmpty(title))
			builder.setTitle(ResourceManager.resolveKey(title));

		if (!StringUtils.isEmpty(mensage))
			builder.setMessage(StringUtils.replace(ResourceManager.resolveKey(mensage), "\\n", String.valueOf('\n')));

		if (view != null)
			builder.setView((View) view);

		// Back and outside touches cannot dismiss the box, so the answer comes from one of the two
		// buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(ResourceManager.resolveKey(sim), ql);
		builder.setNegativeButton(ResourceManager.resolveKey(nao), ql);
		builder.setOnCancelListener(new DialogCancelAdapter(ql));
		AlertDialog alert = builder.create();
		alert.show();
		if (((ChannelApplication) getAppInfo()).isMobileChannel()) {
			alert.getWindow().getAttributes().horizontalMargin = 0;
			alert.getWindow().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor(Settings.getString("layout.progress.backgroundColor", "#eeeeee"))));
			alert.getWindow().setLayout(-1, -1);
		}
	}

	/**
	 * A non-negative selectedItem shows single-choice items with that entry checked, and a
	 * negative one shows a plain item list. The title is used as given and is not resolved as a
	 * resource key.
	 */
	public static void showChoiceBox(Context context, String[] items, String title, int selectedItem, boolean cancelable,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		if (selectedItem >= 0) {
			builder.setSingleChoiceItems(items, selectedItem, listener);
		} else {
			builder.setItems(items, listener);
		}
		builder.setCancelable(cancelable);
		builder.create().show();
		return;
	}

	/**
	 * Finds the presentation on the current activity and posts a PanelRefreshRunnable for it to
	 * the main thread; nothing is posted when no presentation matches.
	 */
	private void refreshPresentation() {
		AbstractFlowView presentation = findPresentation(getActivity());
		if (presentation != null) {
			DeviceUtils.runOnMainThread(new PanelRefreshRunnable(this, presentation));
		}

		return;
	}

	public static void showConfirmMessage(Context context, String mensage, String title, DialogInterface.OnClickListener ql) {
		// No labels and no view are passed, so the box shows the default yes and no keys.
		showConfirmBox(context, mensage, title, null, null, null, ql);
	}

	/**
	 * Adds two device-capability flags to the inherited session parameters. Both read from the
	 * current activity, which is null until the first MOREActivity has started.
	 */
	@Override
	public Dictionary2 getSessionParams() {
		Dictionary2 params = super.getSessionParams();
		params.put("isWatchPaired", DeviceUtils.hasWearableApp(this.getActivity()));
		params.put("canReadFingerPrint", DeviceUtils.isFingerprintReady(this.getActivity()));
		return params;
	}
	

	/********************************/
	/** UI Management				**/
	/********************************/

	
	@Override
	public void applyPendingAction() {
		// The notification that delivered the action is cancelled only when there is an action, an
		// id from the intent and an activity to use as context.
		if (!StringUtils.isEmpty(this.pendingAction) && this.notificationId != -1 && this.activity != null) {
			PushNotifications.cancelNotification(this.activity, this.notificationId);
		}
		super.applyPendingAction();
	}

	/**
	 * Asks for the PIN up to five times and counts failures in a session attribute keyed by user
	 * and org unit. On success the encrypted password bytes are replaced by the decrypted value,
	 * and the PIN is kept as encryptionKey. Example: with 2 stored attempts the first prompt shows
	 * 3 tries left, and two more failures show 2, then 1; a third failure ends the loop.
	 */
	protected Dictionary2 verifyPin(Dictionary2 resultTable) {

		byte[] encryptedPassword = (byte[]) resultTable.get("password");
		byte[] fingerPrint = this.getFingerprint((String) resultTable.get("user"), (String) resultTable.get("orgunit"));

		// Same user_orgunit prefix that the fingerprint key uses, with its own suffix.
		String tryCountKey = resultTable.get("user") + "_" + resultTable.get("orgunit") + "_pinAttempts";
		int attempts = ValueUtils.toInt(((ChannelSession) this.getAppInfo()).findScreen(tryCountKey));
		String prompt = ResourceManager.resolveKey("more-accounts-pin-insert");
		String incorrectMessage = ResourceManager.resolveKey("more-accounts-pin-incorrect");
		String triesLeftMessage = ResourceManager.resolveKey("you have {0} tries left");

		if (attempts > 0) {
			prompt += ", " + ("" + triesLeftMessage).replace("{0}", "" + (5 - attempts));
		}

		// The cap of five also appears in the tries-left arithmetic and in the final check, so all
		// three must change together.
		while (attempts < 5) {

			// askPinText blocks a worker thread until the PIN dialog produces an entry.
			String pin = this.askPinText(prompt, fingerPrint);
			// A null result from decryptObject counts as a wrong PIN.
			Object decryptedPwd = DeviceUtils.decryptObject(encryptedPassword, pin);
			if (decryptedPwd != null) {
				resultTable.put("encryptionKey", pin);
				resultTable.put("password", decryptedPwd);
				break;
			}
			attempts += 1;
			prompt = incorrectMessage + ", " + ("" + triesLeftMessage).replace("{0}", "" + (5 - attempts));

			((ChannelSession) this.getAppInfo()).setAttribute(tryCountKey, attempts);
		}

		((ChannelSession) this.getAppInfo()).setAttribute(tryCountKey, 0);

		// Exactly five means every try failed: the saved fingerprint is passed as null to
		// saveFingerprint, and null is returned, so callers get no session or password.
		if (attempts == 5) {
			saveFingerprint((String) resultTable.get("user"), (String) resultTable.get("orgunit"), null);
			resultTable = null;
		}
		return resultTable;
	}

	/**
	 * Runs ChoiceDialogTask on the main thread and, from a worker thread, waits on a private lock
	 * until it is notified; the chosen index is then read from questionChoice. Returns 0 without
	 * asking when there is no activity window.
	 */
	@Override
	protected int runCommandIn(String[] values, String caption, int selectedItem, boolean cancelable) {
		View decorView = (View) getDecorView2();
		if (decorView == null)
			return 0;

		Context context = decorView.getContext();
		Object lock = new Object();
		DeviceUtils.runAndWait(new ChoiceDialogTask(this, context, values, caption, selectedItem, cancelable, lock));
		// The main thread cannot wait for its own dialog, so there the method returns whatever
		// questionChoice already held.
		if (DeviceUtils.isMainThread()) {
			Logger.warn(log, "Calling QuestionBox in Main Thread. It can't be blocked.");
		} else {
			try {
					synchronized (lock) {
						lock.wait();
					}
			} catch (InterruptedException e) {
			}
		}
		return questionChoice;
	}
	
	/**
	 * Rows with binaryData are decrypted into the session map, and rows whose value is
	 * encryptedPassword also go through verifyPin when validatePassword is set. Other rows are
	 * deserialized from the value string. Returns null when no row exists or PIN verification
	 * fails.
	 */
	@Override
	@Nullable
	public Dictionary2 loadSettingValue(KernelChannel kernelChannel, boolean useGuest, boolean validatePassword) {
		// get login setting with session information
		Dictionary2 setting = this.findSessionSetting(kernelChannel, useGuest);

		Dictionary2 session = null;
		if (setting != null) {
			// read session
			if (setting.get("binaryData") != null) {
				// new encryption
				session = (Dictionary2) DeviceUtils.decrypt((byte[]) setting.get("binaryData"));

				if (validatePassword) {
					if ("encryptedPassword".equals(setting.get("value"))) {
						session = verifyPin(session);

					}
				}
			} else {
				// old encoding
				session = (Dictionary2) Deserializer.deserialize((String) setting.get("value"));
			}
		}

		return session;
	}

	/**
	 * An empty id gets a generated one: the MD5 of the current time in milliseconds plus a random
	 * int, encoded with Base642 and cut to its first nine characters.
	 */
	@Override
	protected KernelChannel createKernelChannel(String id, String name, KernelChannel parent, SessionListener listener) {
		String kernelId;
		if (StringUtils.isEmpty(id)) {
			// random short id from the current time
			Md5Digest hashAlgorithm = Md5Digest.newInstance();
			Random random = new Random();
			kernelId = Base642.encode(hashAlgorithm.digest((Long.toString(new Date().getTime())
					+ Integer.toString(random.nextInt())).getBytes())).substring(0, 9);
		} else {
			kernelId = id;
		}
		return new WifiSyncTask(kernelId, this, name, parent, listener);
	}

	/**
	 * Reads the same user_orgUnit_fingerprint key that saveFingerprint writes, so the two key
	 * formats must stay in step.
	 */
	public byte[] getFingerprint(String user, String orgUnit) {
		return (byte[]) ((ChannelSession) getAppInfo()).findScreen(user + "_" + orgUnit + "_fingerprint");
	}

	/**
	 * A null fingerprint takes the selectScreen branch instead of storing null; verifyPin passes
	 * null after five failed attempts.
	 */
	public void saveFingerprint(String user, String orgUnit, Object fingerprint) {
		String fingerprintKey = user + "_" + orgUnit + "_fingerprint";
		if (fingerprint != null) {
			((ChannelSession) getAppInfo()).setAttribute(fingerprintKey, fingerprint);
		} else {
			((ChannelSession) getAppInfo()).selectScreen(fingerprintKey);
		}
	}
	
	/********************************/
	/** Activity Lifecycle			**/
	/********************************/

	@Override
	public void onActivityResumed(Activity activity) {
		// Only a resume that follows a recorded pause unlocks the channel, updates the
		// presentation and restarts the background flow. The first resume after a create finds
		// paused false and does nothing more.
		if (activity instanceof MOREActivity) {
			if (this.paused) {
				Logger.debug(log, "MOREActivity will resume");

				this.locked = false;

				
				AbstractFlowView presentation = this.findPresentation(activity);
				if (presentation != null)
					presentation.updateState();
				
				this.startBackgroundFlow();

				Logger.debug(log, "MOREActivity was resumed");

			}
			
		}
		// Cleared for every activity, not only MOREActivity.
		this.paused = false;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		this.paused = true;

		// A finishing activity skips the lock and dismiss steps, because onActivityDestroyed does
		// its cleanup.
		if (activity.isFinishing())
			return; // was closed and will be destroyed

		if (activity instanceof MOREActivity) {
			// Marks the channel locked while it is in the background; the matching resume clears
			// it.
			this.locked = true;

			Logger.debug(log, "MOREActivity will pause");

			// cancell all finger print auth
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// The shared cancellation signal is the one showPinPad passes to fingerprint
				// authentication, so this stops a running fingerprint prompt.
				ChannelApplication.getCancellationSignal().cancel(); // cancel fp auth
			}
			// Dismisses open message boxes so none stay attached to the paused activity.
			MessageDialog.dismissAll((MOREActivity) activity); // dismiss message boxes

			AbstractFlowView presentation = this.findPresentation(activity);
			if (presentation != null)
				presentation.updateState();

			Logger.debug(log, "MOREActivity was paused");

		}
	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (activity instanceof MOREActivity) {
			// Only the first MOREActivity start is handled. Later starts while the field is set
			// show no new login screen, until onActivityDestroyed clears it.
			if (this.activity == null) { // ensures this is the first
				Logger.debug(log, "MOREActivity will start");

				this.activity = (MOREActivity) activity;
				// start channel
				this.showLoginScreen();

				Logger.debug(log, "MOREActivity was started");
			}
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Tears down in order: quit the channel, stop the application session and release the
		// registered menu. The session is then replaced with a fresh LoginSession in the stored or
		// configured language, and the activity is cleared so the next start shows the login
		// screen again.
		if (activity instanceof MOREActivity) {
			Logger.debug(log, "MOREActivity will destroy");

			// release
			ChannelSession channelApplication = (ChannelSession) this.getAppInfo();
			
			this.quit();
			channelApplication.stop();
			AbstractFlowView.registerMenu((MOREActivity) activity, (Menu) null); // release menu

			// reset login
			this.setSession(new LoginSession(
					(String) ((ChannelSession) this.getAppInfo()).getAttributeOrDefault("language", Settings.getString("language", null)),
					this.getAppInfo().getId(), true));
			this.activity = null; 

			Logger.debug(log, "MOREActivity was destroyed");
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		// The launch intent is processed first, so a notification action becomes the pending
		// action; ConnectorRegistry then gets the activity as its context.
		if (activity instanceof MOREActivity) {
			Logger.debug(log, "MOREActivity will create");

			this.paused = false;

			// handle intent
			Intent intent = activity.getIntent(); 
			this.onNewIntent(intent);

			// init
			ConnectorRegistry.setContext(activity);

			Logger.debug(log, "MOREActivity was created");
		}

	}

	@Override
	public void onFragmentAttached(Activity activity, Fragment fragment) {
	}

	@Override
	public void onNewIntent(Intent intent) {
		Logger.debug(log, "MainAndroid onNewIntent: " + intent.getExtras() + " - " + intent.getAction() + " - "
				+ intent.getStringExtra("notification.action"));
		
		// -1 marks an intent without a notification id.
		this.notificationId = intent.getIntExtra("notification.id", -1);

		String action = intent.getStringExtra("notification.action");

		// The action extra is removed right after it is read, so processing the same intent again
		// finds no action.
		intent.removeExtra("notification.action");

		Dictionary2 parameters = null;

		// With an action, every remaining extra is copied into the parameters and removed from the
		// intent. Without one, setPendingAction gets the empty or null action and null parameters.
		if (!StringUtils.isEmpty(action)) {
			parameters = new Hashtable();

			Bundle extras = intent.getExtras();
			if (extras != null) {
				Iterator<String> keys = extras.keySet().iterator();
				while (keys.hasNext()) {
					String representation = keys.next();
					parameters.put(representation, extras.get(representation));
					intent.removeExtra(representation);
				}
			}
		}
		this.setPendingAction(action, parameters);
	}

	/**
	 * Walks the open forms from the newest to the oldest. It returns the first presentation on the
	 * given activity that is modal, a standalone non-child, or belongs to the main kernel id. A
	 * panel on the activity redirects to the main form's layout, and when there is no main form
	 * the search continues with older forms. Returns null when nothing matches.
	 */
	protected AbstractFlowView findPresentation(Activity parentActivity) {
		Sequence forms = this.getFormList();
		int index = (forms.count() + -1);

		while (index >= 0) {
			KernelChannel kernel = (KernelChannel) forms.get(index);
			AbstractFlowView presentation = (AbstractFlowView) kernel.getLayout();

			if (presentation != null && parentActivity == presentation.getActivity()) {
				// dont attach if is panel
				if (presentation instanceof PanelPresentation) {
					KernelChannel mainForm = this.getMainForm();
					if (mainForm != null) {
						return (AbstractFlowView) mainForm.getLayout();
					}
				} else if (((presentation instanceof ModalPresentation)) || (!(presentation instanceof ChildPresentation) && presentation.isStandalone())
						|| ("__MORE_MAIN_KERNEL__".equals(kernel.getId()))) {
					return presentation;
				}
			}
			index += -1;
		}
		return null;
	}

	/**
	 * Returns false when no presentation matches the activity.
	 */
	@Override
	public boolean onActivityBackPressed(Activity parentActivity) {
		boolean back = false;
		AbstractFlowView presentation = this.findPresentation(parentActivity);
		if (presentation != null)
			back = presentation.onBackPressed();

		return back;
	}

	/**
	 * Uses the main form's layout or, with no main form, the first form that has a layout. Only
	 * list and grid presentations receive the item as a home selection, and only then is it
	 * reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(Activity parentActivity, MenuItem item) {
		boolean handled = false;
		Sequence forms = this.getFormList();
		if (forms.count() > 0) { 
			KernelChannel mainForm = this.getMainForm();
			AbstractFlowView layout = null;
			if (mainForm == null) {
 
				int index = 0;
				while (index < forms.count()) {
					KernelChannel form = ((KernelChannel) forms.get(index));
					layout = ((AbstractFlowView) form.getLayout());
					if (layout != null) {
						break;
					}
					index += 1;
				}
			} else {
				layout = ((AbstractFlowView) mainForm.getLayout());
			}
			if (layout != null)
			if (layout instanceof ListPresentation || (layout instanceof GridPresentation)) {
				layout.onHomeSelected(item);
				handled = true;
			}
		}
		return handled;
	}
	
	@Override
	public boolean onPrepareMenu(Activity parentActivity, Menu menu) {
		if (parentActivity instanceof MOREActivity) {
			// The menu is registered with AbstractFlowView before it is filled;
			// onActivityDestroyed releases it by registering null.
			AbstractFlowView.registerMenu((MOREActivity) parentActivity, menu);
		}

		// Picks the layout the same way as onOptionsItemSelected. The method always returns true,
		// even when nothing was added.
		Sequence forms = getFormList();
		if (forms.count() > 0) {
			AbstractFlowView layout = null;

			KernelChannel mainForm = getMainForm();
			if (mainForm == null) {
				for (int i = 0; i < forms.count(); i++) {
					layout = (AbstractFlowView) ((KernelChannel) forms.get(i)).getLayout();
					if (layout != null)
						break;
				}
			} else
				layout = (AbstractFlowView) mainForm.getLayout();

			if (layout != null ) {
				if ((layout instanceof ListPresentation) || (layout instanceof GridPresentation)) {
					layout.populateMenu(menu);
				}
			}
		}

		return true;
	}
	
	@Override
	public boolean onKeyEvent(Activity parentActivity, KeyEvent event) {
		boolean handled = false;
		AbstractFlowView presentation = this.findPresentation(parentActivity);
		if (presentation != null) {
			// Key handling is left wholly to the matching presentation; with none, the event is
			// reported unhandled.
			handled = presentation.dispatchKeyEvent(parentActivity, event);
		}

		return handled;
	}

	
	/********************************/
	/** Activity Actions			**/
	/********************************/
   
	@Override
	public void handleCommand(Dictionary2 command, KernelChannel kernel) {
		// The command id is read from the code entry and used as a string switch key.
		String cmdId = (String) command.get("code");
 
		switch (cmdId) {
		case "more-export-dialog": {
	 
			// The choice index maps in order to the three export connector ids.
			int choice = askChoice(new String[] { "PDF", "CSV", "Excel" });
			String connectorId = null;
			// An index outside 0 to 2 leaves connectorId null.
			switch (choice) {
			case 0:
				connectorId = "pdfexport";
				break;
			case 1:
				connectorId = "csvexport";
				break;
			case 2:
				connectorId = "xlsexport";
				break;
			}

			// The kernel's flow exports through the chosen connector, and AttachmentOpener opens
			// the resulting file.
			AttachmentOpener.openFile(kernel.getFlow().export(ConnectorRegistry.getConnector(connectorId)),
					(ChannelApplication) this.getAppInfo());

			break;
		}

		default: {
			super.handleCommand(command, kernel);
			break;
		}
		}

	}

	/**
	 * Posts ConfirmDialogRunnable to the main thread and, from a worker thread, waits on the
	 * runnable's own monitor until it is notified, which makes the call blocking. On the main
	 * thread it returns at once, and without an activity window nothing is shown.
	 */
	@Override
	protected void showMessage(String mensagem, String titulo, String botao, Object view ) {
		
		
		View decorView = (View) getDecorView2();
		if (decorView == null)
			return;

		Context context = decorView.getContext();
		ConfirmDialogRunnable vdr = new ConfirmDialogRunnable(this, context,mensagem, titulo, botao, view);
				 

		DeviceUtils.runOnMainThread(vdr);
		if (DeviceUtils.isMainThread()) {

			Logger.warn(log, "Calling MessageBox in Main Thread. It can't be blocked.");
		} else {
			try {
				synchronized (vdr) {

					vdr.wait();
				}
			} catch (InterruptedException e) {
			}
		}
	}
 
	/**
	 * Uses the same blocking pattern with ConfirmWithLabelsRunnable, and the result is whatever
	 * questionAnswer holds after the wait. Returns false when there is no activity window.
	 */
	@Override
	protected boolean confirmDialog(String mensagem, String title, String okLabel, String CancelLabel, Object customContentView ) {

		boolean value = false;
		
		View decorView = (View) getDecorView2();
		if (decorView == null)
			return false;

		Context context = decorView.getContext();
		ConfirmWithLabelsRunnable cwlr = new ConfirmWithLabelsRunnable(this, context, mensagem, title, okLabel, CancelLabel, customContentView);
		DeviceUtils.runAndWait(cwlr);
		 
		if (DeviceUtils.isMainThread()) {

			Logger.warn(log, "Calling QuestionBox in Main Thread. It can't be blocked.");
		} else {
			try {
				synchronized (cwlr) {

					cwlr.wait();
				}
			} catch (InterruptedException e) {
			}
		}
		
		value = this.questionAnswer;		 
		
		return value;
	}
 

	/**
	 * Catches the NullPointerException raised when there is no activity or window and returns
	 * null; every dialog helper checks for that null before building a dialog.
	 */
	public Object getDecorView2() {
 
		Object decorView = null;
		try {
			decorView = this.getActivity().getWindow().getDecorView();
		} catch (NullPointerException npe) {
			 
		}
		return decorView;
	}

	/**
	 * Queries setting rows of type login named session or sessionGuest and uses only the first
	 * match. storeSession deletes matching rows before inserting, so it leaves a single row per
	 * name.
	 */
	public Dictionary2 findSessionSetting(KernelChannel kernelChannel, boolean useGuest) {
		Sequence settings;
		QueryRules rules = new QueryRules();
 
		rules.addEqual("type", "login");
		if (!useGuest) {
			rules.addEqual("name", "session");
		} else {
			rules.addEqual("name", "sessionGuest");
		}
		settings = new EntityStore(kernelChannel).findWhere("setting", rules);
		return settings.count() > 0 ? ((Dictionary2 ) settings.get(0)) : null;
	}

	@Override
	public void logoutConfirmed(boolean answer) {
		// A true answer asks a second question, about exiting, through LogoutConfirmListener,
		// while false logs out straight away.
		if (answer) {
			// exit application
			showConfirmMessage(this.getActivity(), ResourceManager.resolveKey("mbpm-exit-qst"), "", new LogoutConfirmListener(this));
		}else{
			this.logout();
		}
	}

	@Override
	public void logout() {
		super.logout();
		// Only ChannelAndroid apps notify the wear device, with a serialized logout message
		// stamped with the current UTC milliseconds.
		if (getAppInfo() instanceof ChannelAndroid) {
			// tell the paired watch about the logout
			WearGateway.sendDataAsync("Logout", "ChannelWear", Serializer.serialize("logout"),
					DateTime.utcNow().totalMilliseconds());
		}
	}

	@Override
	public void quit() {
		// Push is unregistered only when unregistering on logout is enabled (default true) and
		// push is enabled; the session attribute overrides the setting default of false.
		if (Settings.getBoolean("pushnotifications.logout.unregister", true)
				&& ValueUtils.toBoolean(((ChannelSession) getAppInfo()).findScreen("pushnotifications.enable"),
				Settings.getBoolean("pushnotifications.enable", false))) {
			PushNotifications.unregister();
		}
		super.quit();
	}

	@Override
	public void restart() {
		// quit runs first, so the login screen starts from a closed channel.
		quit();
		showLoginScreen();
	}

	@Override
	public void onKernelClose(KernelChannel kernelChannel) {
		// A logout before the main screen exists (a failed login) has no kernel to close.
		AbstractFlowView layout = kernelChannel == null ? null : (AbstractFlowView) kernelChannel
				.getLayout();
		// Hides the soft keyboard from the focused item of the closing layout.
		if (layout != null) {
			if (layout.getCurrentItem() != null)
				DeviceUtils.hideSoftInput(layout.getActivity(), (View) layout.getCurrentItem());
		}
	}

	@Override
	public void onKernelDismiss(KernelChannel kernelChannel) {
		// The remaining presentation is refreshed first, and then any action queued from a
		// notification is applied.
		refreshPresentation();
		applyPendingAction();
	}

	@Override
	public void onKernelOpen(KernelChannel kernelChannel) {
		// Presentation setup touches views, so it is posted to the main thread.
		DeviceUtils.runOnMainThread(new PresentationStartTask(this, kernelChannel));
	}

	// the login flow ended without success and without logout: offer retry or exit
	@Override
	protected void onFlowComplete(KernelChannel kernelChannel) {
		final AbstractFlowView layout = (AbstractFlowView) kernelChannel.getLayout();
		if (layout != null) {
			// Blocks the calling thread until showRetryDialog has run on the UI thread.
			layout.runOnUiThreadAndWait(layout::showRetryDialog);
		}
	}
 
	@Override
	public void exit() {
		this.getActivity().finish();
	}

	public MOREActivity getActivity() {
		return this.activity;
	}

	/**
	 * AsyncCallTask shows the PIN entry on the main thread and fills result. A worker thread waits
	 * on lock and reads result after the notification. On the main thread, or after an
	 * interruption, the current contents of result are returned, which may be empty.
	 */
	protected String askPinText(String title, byte[] fingerPrint) {

		String pin;
		Object lock = new Object();
		StringBuilder result = new StringBuilder();

		DeviceUtils.runAndWait(new AsyncCallTask(this, title, fingerPrint, lock, result));
		if (DeviceUtils.isMainThread()) {
			Logger.warn(log, "Calling QuestionBox in Main Thread. It can\'t be blocked.");
			pin = result.toString();
		} else {
			try {

				synchronized (lock) {

					lock.wait();
					pin = result.toString();
				}
			} catch (InterruptedException e) {
				pin = result.toString();
			}
		}

		return pin;
	}

	@Override
	protected void showError(int error, String message) {
		// The error code is not used, and an empty message shows nothing.
		if (!StringUtils.isEmpty(message)) {
			this.showErrorKey(ResourceManager.resolveKey(message));
		}
	}

	@Override
	public String getPassword(Dictionary2 session) {
		// A byte[] means the password was stored encrypted under a PIN, so verifyPin decrypts it
		// and a failed verification yields null. Any other value is cast to String as stored.
		Object storedPassword = session.get("password");
		String password;
		if (storedPassword instanceof byte[]) {
			// encrypted password, ask for the pin
			password = null;
			Dictionary2 verified = verifyPin(session);
			if (verified != null) {
				password = (String) verified.get("password");
			}
		} else {
			password = (String) storedPassword;
		}
		return password;
	}

	/**
	 * Writes the login session as a single setting row and replaces any earlier row with the same
	 * name.
	 */
	@Override
	public void storeSession(KernelChannel kernelChannel, UserSession loginSession, String password, boolean useGuest) {

		// Guest sessions are always stored, and regular ones only when login.storeSession allows
		// it.
		if (!Settings.getBoolean("login.storeSession", true) && !useGuest)
			return;

		// save logged session info to database
		Dictionary2 session = loginSession.toMap();
		if (Settings.getBoolean("login.password.store", true))
			session.put("password", password);
		// These two entries are left out of the stored map.
		session.remove("id"); // only transient and not meatadata representation
		session.remove("modelKey");

		// save to database
		EntityStore es = new EntityStore(kernelChannel);
		QueryRules rules = new QueryRules();
		rules.addEqual("type", "login");
		rules.addEqual("name", (!useGuest) ? "session" : "sessionGuest");
		es.deleteWhere("setting", rules);

		// save new
		Dictionary2 settingRow = new Hashtable();
		settingRow.put("type", "login");
		settingRow.put("name", (!useGuest) ? "session" : "sessionGuest");
		settingRow.put("oversion", "1");
		settingRow.put("lversion", "1");

		// Encryption defaults to the opposite of login.password.encode unless
		// login.session.encrypt is set. Example: with neither set, encode is true, so encrypt
		// defaults to false and the session is serialized into value.
		boolean encodePassword = Settings.getBoolean("login.session.encrypt",
				!Settings.getBoolean("login.password.encode", true));
		// use alias for deferred verify
		String keyAlias = ((LoginSession) loginSession).getCacheKey();
		
		// With a cache key the password is encrypted under that alias and the row is marked
		// encryptedPassword, which makes loadSettingValue run verifyPin; the whole session is then
		// also encrypted into binaryData.
		if (!StringUtils.isEmpty(keyAlias)) {
			settingRow.put("value", "encryptedPassword");
			session.put("password", DeviceUtils.encryptWithAlias(this.getActivity(), password, keyAlias));
			encodePassword = true;
		} 
		
		if (!encodePassword)
			settingRow.put("value", Serializer.serialize(session));
		else
			settingRow.put("binaryData", DeviceUtils.encrypt(this.getActivity(), session));

		es.insert("setting", settingRow);	 
	}
 	 
	/**
	 * Shows a cancelable pad without fingerprint authentication.
	 */
	public void showPinEntry(String caption, Consumer consumer) {
		showPinPad(caption, null, true, consumer);

	}

	/**
	 * Captured only while null, so later pads keep the first value; OrientationSetter runs when a
	 * pad is dismissed.
	 */
	Integer savedOrientation;

	/**
	 * Builds a numeric keypad dialog: a masked four-character field, rows 1–3, 4–6 and 7–9, then a
	 * row holding a blank, 0 and clear. b makes the dialog cancelable. DialogCallback receives the
	 * dialog, fingerprint and consumer and is shared by PinTextView and fingerprint
	 * authentication.
	 */
	protected void showPinPad(String message, byte[] fingerPrint, boolean b, Consumer consumer) {

		int margin = UiHelper.dpToPxInt(8, this.getActivity());

		Drawable pinPanelBg = UiHelper.createStateDrawableAlt(new int[] { -1, -1 }, new int[] { -1, -1 }, 0, true, Color.DKGRAY,
				this.getActivity());

		// fixed orientation on handsets
		if (this.savedOrientation == null)
			this.savedOrientation = this.getActivity().getRequestedOrientation();

		// Handsets are locked to portrait while the pad is shown, and tablets keep their
		// orientation.
		if (!DeviceUtils.isTablet(this.getActivity()))
			this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// create pad
		LinearLayout panelLayout = new LinearLayout(this.getActivity());
		panelLayout.setPadding(0, margin, 0, margin);
		panelLayout.setOrientation(LinearLayout.VERTICAL);
		panelLayout.setGravity(Gravity.CENTER);

		// display dialog
		Dictionary2 messageData = new Hashtable();
		messageData.put("title", message);
		// The last flag is the opposite of b.
		MessageDialog pinDialog = MessageDialog.show(this.getActivity(), panelLayout, messageData, "PIN", false, !b);
		pinDialog.setCancelable(b);
		pinDialog.setOnDismissRunnable(new OrientationSetter(this));

		final DialogCallback callback = new DialogCallback(this, pinDialog, fingerPrint, consumer);

		// layout for pin view
		LinearLayout pinEntry = new LinearLayout(this.getActivity());
		pinEntry.setGravity(Gravity.CENTER);

		pinEntry.setBackgroundDrawable(pinPanelBg);

		// add pin text view
		TextView pinEntryTextView = new PinTextView(this, this.getActivity(), callback);
		// The field accepts at most four characters.
		pinEntryTextView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });
		pinEntryTextView.setTransformationMethod(new PasswordTransformationMethod()); // ascii dots
		pinEntryTextView.setGravity(Gravity.CENTER);
		pinEntryTextView.setTextSize(50);
		pinEntryTextView.setTextColor(Color.DKGRAY);
		pinEntry.addView(pinEntryTextView);
		panelLayout.addView(pinEntry);

		// add keypad to dialog
		View.OnClickListener keypadListener = new KeypadAppendListener(this, pinEntryTextView);

		LinearLayout buttonLayout = new LinearLayout(this.getActivity());
		buttonLayout.setPadding(margin, margin, margin, margin);

		// Digits go into the current row, and after 3, 6 and 9 the row is attached and a new one
		// started, which gives three rows of three. Width 0 with weight 1 splits each row evenly.
		for (int i = 1; i < 10; i++) {
			TextView numberTextView = new TextView(this.getActivity());
			numberTextView.setText("" + i);
			numberTextView.setTextColor(Color.DKGRAY);
			numberTextView.setTextSize(32);
			numberTextView.setGravity(Gravity.CENTER);
			numberTextView.setOnClickListener(keypadListener);

			buttonLayout.addView(numberTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

			if (i == 3 || i == 6 || i == 9) {
				panelLayout.addView(buttonLayout);

				buttonLayout = new LinearLayout(this.getActivity());
				buttonLayout.setPadding(margin, margin, margin, margin);
			}
		}

		LinearLayout linearLayout3 = new LinearLayout(this.getActivity());
		linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout3.setPadding(margin, margin, margin, margin);
		panelLayout.addView(linearLayout3);

		// empty
		TextView emptyView = new TextView(this.getActivity());
		// The blank spacer keeps 0 in the middle column, under 2, 5 and 8.
		linearLayout3.addView(emptyView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		//  zero
		TextView numberTextView = new TextView(this.getActivity());
		numberTextView.setText("0");
		numberTextView.setTextColor(Color.DKGRAY);
		numberTextView.setTextSize(32);
		numberTextView.setGravity(Gravity.CENTER);
		numberTextView.setOnClickListener(keypadListener);
		linearLayout3.addView(numberTextView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		// clear 
		ImageView clearTextViewImg = new ImageView(this.getActivity());
		clearTextViewImg.setImageResource(DrawableIds.ic_input_delete_dark); 
		clearTextViewImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
		clearTextViewImg.setOnClickListener(new KeypadClearListener(this, pinEntryTextView));
		linearLayout3.addView(clearTextViewImg, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		// add finger print (if available)
		if (fingerPrint != null) {
			// icon finger print
			ImageView fingerPrintImageView = new ImageView(this.getActivity());
			fingerPrintImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			fingerPrintImageView.setImageResource(DrawableIds.ic_fp_40px);
			panelLayout.addView(fingerPrintImageView, 0);

			DeviceUtils.authenticateBytes(this.getActivity(), fingerPrint, ChannelApplication.getCancellationSignal(),
					callback);

		}

	}
}
