/*
 * Customises a ChannelAndroid application by adding its own entries to the framework's registries.
 * Each registry method starts from the superclass map and puts token-to-class entries on top, so a
 * key that is already registered gets replaced. Session creation returns a GuestAwareSession. At
 * startup and when an account is added, bundled asset folders are copied into storage below the
 * root path. addAccount also keeps the serialized "accounts" list and seeds each new account's
 * database file from a template asset. Activity creation sets up optional crash reporting and
 * purchasing, and locks phones to portrait.
 */
package com.brarolor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;

import com.crittercism.app.Crittercism;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.brarolor.actions.CalendarDeleteAction;
import com.brarolor.actions.CalendarEventAction;
import com.brarolor.actions.CalendarUpdateAction;
import com.brarolor.actions.LoginAction;
import com.brarolor.actions.RefreshModAction;
import com.brarolor.actions.SignupAction;
import com.brarolor.actions.SumChildrenAction;
import com.brarolor.actions.TableOpAction;
import com.brarolor.actions.TableReadAction;
import com.brarolor.actions.TableWriteCommand;
import com.brarolor.billing.BrarolorInAppPurchaseManager;
import com.brarolor.timespan.TimeSpanFormatter;
import com.brarolor.g.BottomMarginForm;
import com.brarolor.g.CancellableDialogForm;
import com.brarolor.g.GuestSettingsForm;
import com.brarolor.g.OverflowIconForm;
import com.brarolor.g.SectionListForm;
import com.brarolor.g.TrackedScreenForm;
import com.brarolor.grid.ButtonContainerField;
import com.brarolor.grid.ButtonField;
import com.brarolor.grid.CalendarField;
import com.brarolor.grid.CheckboxField;
import com.brarolor.grid.CircleIconField;
import com.brarolor.grid.ContactField;
import com.brarolor.grid.CustomTabHost;
import com.brarolor.grid.FloatField;
import com.brarolor.grid.FormulaDateField;
import com.brarolor.grid.GridField;
import com.brarolor.grid.SelectableGridField;
import com.brarolor.grid.SlideshowTourField;
import com.brarolor.grid.SpacerField;
import com.brarolor.grid.SwipeHeaderField;
import com.brarolor.grid.SwipeListField;
import com.brarolor.resources.LayoutIds;
import com.brarolor.res.StringIds;
import com.brarolor.resources.TrackerIds;
import com.brarolor.guest.GuestAwareSession;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.field.SessionSettings;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.ChannelAndroid;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.kernel.ActionTokens;
import com.pelrizo.more.util.java.kernel.ComponentTypes;
import com.pelrizo.more.util.java.kernel.LayoutTypes;
import com.pelrizo.more.util.java.kernel.Token;
import com.pelrizo.more.util.java.kernel.ViewTypes;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.serialization.Serializer;
import com.pelrizo.more.util.android.SettingsReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * Application that registers the Brarolor fields, actions and forms with the framework, and creates
 * a GuestAwareSession for each session.
 */
public class Brarolor extends ChannelAndroid {

	/**
	 * Lazily created by getTracker and null until its first call; only that synchronized method
	 * reads or writes it.
	 */
	private Tracker tracker;

	/**
	 * Replaces the given file with the contents of an asset.
	 * 
	 * @param name
	 *            asset file name
	 * @param file
	 *            target file
	 * @param assets
	 *            asset folder holding the file
	 */
	private void copyAssetToFile(String name, File file, String assets) {
		// The file is rebuilt from its own path, so the original object is used only for that
		// path.
		String target = file.getPath();
		File file2 = new File(target);
		// An existing file is deleted first so that createNewFile starts empty; otherwise the
		// missing parent folders are created.
		if (file2.exists()) {
			file2.delete();
		} else {
			if (file2.getParentFile() != null)
				file2.getParentFile().mkdirs();
		}

		// If writing fails, including when readAssetPath returns null for an unreadable asset, the
		// partial file is deleted. copyAssetDirectory only copies missing files, so the next run
		// tries again instead of keeping a broken copy.
		try {
			file2.createNewFile();
			FileOutputStream fop2 = new FileOutputStream(file2);
			byte[] read = readAssetPath(assets + "/" + name);
			fop2.write(read);
			fop2.close();
		} catch (Exception ex) {
			if (file2.exists()) {
				file2.delete();
			}
		}
	}

	/**
	 * Copies the files of an asset folder, except the MORE databases, below
	 * the root path unless they already exist.
	 */
	private void copyAssetDirectory(final String assets, final String dbDirAbsolutePath) throws IOException {
		// Each target path is rootPath, then dbDirAbsolutePath, then "/" and the asset name,
		// joined directly; for example "tours" and "attachments" copy tours/a.png to rootPath +
		// "attachments/a.png".
		final String rootPath = getRootPath();
		final AssetManager assetManager = getAssets();
		final String[] assetDir = assetManager.list(assets);
		for (String name : assetDir) {

			// These two names are skipped in any folder passed in, so database files are never
			// overwritten from here.
			if ("MORE.db3".equals(name) || "MORE_S.db3".equals(name))
				continue;

			final File file = new File(rootPath + dbDirAbsolutePath + "/" + name);
			// Files already present are kept as they are, so a changed asset does not replace an
			// earlier copy.
			if (!file.exists()) {
				copyAssetToFile(name, file, assets);
			}
		}
	}

	/**
	 * Writes an array of bytes to a file in storage.
	 * 
	 * @param bytes
	 * @param pathname
	 *            path where to write the contents
	 * @return true if success, false otherwise
	 */
	private static boolean writeBytesToFile(byte[] bytes, String pathname) {
		// Returns false for null bytes, a null or empty path, or an IOException; it returns true
		// only after every byte has been written and both streams closed.
		boolean retVal = false;
		if (bytes != null && !StringUtils.isNullOrEmpty(pathname)) {
			try {
				File out = new File(pathname);
				if (!out.getParentFile().exists()) {
					out.getParentFile().mkdirs();
				}
				OutputStream output = new FileOutputStream(out);
				InputStream input = new ByteArrayInputStream(bytes);
				byte[] buffer = new byte[1024];
				int bytesRead = 0;
				// The bytes are copied in chunks of up to 1024; 2500 bytes are written as 1024,
				// 1024 and 452. An empty array reads -1 at once, which leaves an empty file and
				// still returns true.
				while ((bytesRead = input.read(buffer)) > 0) {
					output.write(buffer, 0, bytesRead);
				}

				output.flush();
				output.close();
				input.close();

				return true;
			} catch (IOException ex) {
				Logger.error(log, "Error copy DB.", ex);
			}
		}
		return retVal;
	}

	/**
	 * Returns the whole asset as bytes, or null if opening or reading fails, because every
	 * exception is swallowed.
	 */
	private byte[] readAssetPath(String filename) {
		InputStream fin = null;
		byte[] data = null;

		try {
			// Open the in put stream.
			fin = getAssets().open(filename);

			// Create a ByteArrayOutputStream to hold the bytes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Read from the InputStream and write to the
			// ByteArrayOutputStream.
			byte[] buffer = new byte[1024];
			int readCount = 0;

			// The stream is read until -1, so an asset of any size is collected into the in-memory
			// buffer before it is returned.
			while ((readCount = fin.read(buffer)) != -1) {
				baos.write(buffer, 0, readCount);
			}

			// Close the ByteArrayOutputStream.
			baos.close();

			// Convert the array of bytes.
			data = baos.toByteArray();
		} catch (Exception ex) {
		} finally {
			// If there's a problem, close the InputStream and return null.
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (Exception ex) {
			}
		}

		return data;
	}

	/**
	 * Synchronized so that threads calling at the same time share a single tracker instead of each
	 * creating one.
	 */
	synchronized public Tracker getTracker() {

		if (this.tracker == null) {
			// The global tracker is used for tracking the app.
			this.tracker = GoogleAnalytics.getInstance(this).newTracker(TrackerIds.global_tracker);
		}

		return this.tracker;
	}

	@Override
	protected void postInit() {
		super.postInit();

		try {

			// Runs after the superclass has finished initialising; a failure to list or copy is
			// only printed to stderr, so startup goes on.
			copyAssetDirectory("tours", "attachments");

		} catch (Exception e) {

			System.err.println(e.getLocalizedMessage());
		}

	}

	@Override
	public HashMap getFieldClasses() {
		// Entries put below add to the inherited field registry or override it for the same key.
		final HashMap retVal = super.getFieldClasses();

		// Custom component names are registered as new string tokens, beside the predefined
		// ComponentTypes constants.
		retVal.put(new Token("formulaFilter"), FormulaDateField.class);

		retVal.put(new Token("fixedSpace"), SpacerField.class);

		retVal.put(ComponentTypes.BUTTON, ButtonField.class);

		retVal.put(ComponentTypes.COMPONENT_0000000116, CheckboxField.class);

		retVal.put(ComponentTypes.CONTAINER_ACCORDION, SwipeHeaderField.class);

		retVal.put(ComponentTypes.CONTAINER_COMPACT_LIST, SwipeListField.class);

		retVal.put(ComponentTypes.COMPONENT_0000000135, GridField.class);

		retVal.put(ComponentTypes.COMPONENT_0000000138, FloatField.class);

		// SELECTABLE GRID
		retVal.put(ComponentTypes.COMPONENT_0000000136, SelectableGridField.class);

		// CustomTabHost
		retVal.put(ComponentTypes.CONT_TAB, CustomTabHost.class);

		retVal.put(ComponentTypes.COMPONENT_0000000102, CircleIconField.class);

		retVal.put(ComponentTypes.COMPONENT_0000000072, ContactField.class);

		// slideshow
		retVal.put(ComponentTypes.SLIDESHOW, SlideshowTourField.class);

		retVal.put(ComponentTypes.CALENDAR, CalendarField.class);

		retVal.put(ComponentTypes.BTN_CONT_MAP, ButtonContainerField.class);

		return retVal;
	}

	@Override
	public HashMap getChannelClasses() {
		// The standard login, create, update and delete tokens are remapped here to the Brarolor
		// actions.
		final HashMap retVal = super.getChannelClasses();

		retVal.put(ActionTokens.login, SignupAction.class);
		retVal.put(ActionTokens.create, CalendarUpdateAction.class);
		retVal.put(ActionTokens.update, CalendarEventAction.class);
		retVal.put(ActionTokens.delete, CalendarDeleteAction.class);

		// The entries below bind custom action names, not standard tokens, to Brarolor action
		// classes.
		retVal.put(new Token("callLogin"), LoginAction.class);

		retVal.put(new Token("refreshmod"), RefreshModAction.class);

		retVal.put(new Token("sumchilds"), SumChildrenAction.class);

		retVal.put(new Token("tableop"), TableOpAction.class);

		retVal.put(new Token("tableread"), TableReadAction.class);

		retVal.put(new Token("tablewrite"), TableWriteCommand.class);

		return retVal;
	}

	@Override
	protected HashMap getPresentationClasses() {
		final HashMap retVal = super.getPresentationClasses();

		// Layout tokens map to form classes; the login, guest, modal and header layouts replace
		// any inherited forms.
		retVal.put(new Token("brarolor"), OverflowIconForm.class);
		retVal.put(LayoutTypes.login, TrackedScreenForm.class);
		retVal.put(LayoutTypes.guest, GuestSettingsForm.class);
		retVal.put(LayoutTypes.modal, CancellableDialogForm.class);
		retVal.put(LayoutTypes.header, BottomMarginForm.class);
		return retVal;
	}

	@Override
	protected HashMap getPresentationMap() {

		// A fresh map is built instead of the superclass one, so this presentation map holds only
		// the consolidated view entry.
		final HashMap retVal = new HashMap();

		retVal.put(ViewTypes.consolidated, SectionListForm.class);

		return retVal;
	}

	@Override
	public HashMap getUtilActivityClasses() {
		final HashMap retVal = super.getUtilActivityClasses();

		// Unlike the other registries, the key here is a one-element Token array rather than a
		// single Token.
		retVal.put(new Token[] { new Token("formattedtimespan") }, TimeSpanFormatter.class);

		return retVal;
	}

	@Override
	public String getTitle() {
		return "BRAROLOR";
	}

	@Override
	public String getSubtitle() {
		// The title is fixed, while the subtitle comes from a string resource.
		return getResources().getString(StringIds.channel_name);
	}

	/**
	 * Creates the session kernel, in this case a GuestAwareSession.
	 * 
	 * @param sessionSettings
	 * @param context
	 * @return the new session
	 */
	@Override
	protected MainKernel createSession(final SessionSettings sessionSettings, final ConnectorInfo context) {
		return new GuestAwareSession(sessionSettings, context);
	}

	/**
	 * Stores the account if it is not known yet and prepares its database and
	 * attachments.
	 * 
	 * @param addedAccount
	 * @return true if the account was added
	 */
	@Override
	protected boolean addAccount(final Dictionary2 addedAccount) {

		// Every new account gets its database from the same template asset, "MORE_USER_S.db3".
		final String substituteName = "MORE_USER_S";
		Sequence items = getItems();
		boolean exists = false;

		// With no stored accounts, the new account starts a fresh list.
		if (items == null)
			items = new ArrayList();

		for (int i = 0; i < items.count(); i++) {
			final Dictionary2 item = (Dictionary2) items.get(i);
			// An account counts as a duplicate when both its code and its orgunit match a stored
			// entry.
			if (item.get("code").equals(addedAccount.get("code")) && item.get("orgunit").equals(addedAccount.get("orgunit"))) {
				exists = true;
				break;
			}
		}

		if (exists == false) {

			items.add(addedAccount);

			// setar acount
			setAttribute("accounts", Serializer.serialize(items));

			final String databaseName = buildDatabaseName((String) addedAccount.get("code"),
					(String) addedAccount.get("orgunit"));

			// The database file name is the built name plus "_S.db3".
			File dbFile = ChannelApplication.getDatabaseFile(databaseName + "_S.db3");

			byte[] substituteDBbytes = ChannelApplication.readAsset((substituteName + ".db3"));

			// Attachments are copied only when the template asset was read and written to the
			// database path.
			if (null != substituteDBbytes && writeBytesToFile(substituteDBbytes, dbFile.getAbsolutePath())) {

				try {

					// The attachment folder is the database name with "MORE_" removed; for example
					// "MORE_X" gives "X".
					copyAssetDirectory("attachments", databaseName.replace("MORE_", ""));

				} catch (Exception e) {

					System.err.println(e.getLocalizedMessage());
				}

			}
		}

		// Returns true only when the account was added; for a duplicate nothing is stored or
		// copied and false is returned.
		return !exists;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs right after the base context is attached, so the classes in
		// secondary dex files can be loaded before the application uses them.
		MultiDex.install(this);
	}

	@Override
	public void onActivityCreated(final Activity activity) {
		super.onActivityCreated(activity);
		// Crash reporting starts only when a non-empty "crittercismapikey" setting exists, and
		// this check runs on every activity creation.
		if (!StringUtils.isNullOrEmpty(Settings.getString("crittercismapikey", null))) {
			Crittercism.initialize(getApplicationContext(), Settings.getString("crittercismapikey", ""));
		}

		// The purchase manager is fetched and its inventory refreshed only while the
		// "buyCredits.show" setting is true.
		if (Settings.getBoolean("buyCredits.show", false)) {
			final BrarolorInAppPurchaseManager manager = BrarolorInAppPurchaseManager.getInstance(activity);
			manager.onInventoryUpdated();

		}

		// Devices that are not tablets are held in portrait, following the sensor between the two
		// portrait directions.
		if (!DeviceUtils.isTablet(activity)) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}

	}

	@Override
	public void init() {
		super.init();

		// Show billing button
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// Only a true value is carried from the default shared preferences into SettingsReader;
		// false leaves the current setting unchanged.
		boolean show = sharedPrefs.getBoolean("buyCredits.show", false);

		if (show)
			SettingsReader.setValue("buyCredits.show", true);

	}

	@Override
	public void setLabel(final String actionableKey) {
		new Hashtable().put("flowcode", actionableKey);
	}

	@Override
	public void setCaption(final String actionableKey) {
		new Hashtable().put("flowcode", actionableKey);
	}

	@Override
	public void onCreate() {
		// Default preference values from the debugpreferences resource are applied before
		// super.onCreate, so anything read during it sees them; with false, defaults already
		// applied once are not applied again.
		PreferenceManager.setDefaultValues(this, LayoutIds.debugpreferences, false);
		super.onCreate();
	}

}
