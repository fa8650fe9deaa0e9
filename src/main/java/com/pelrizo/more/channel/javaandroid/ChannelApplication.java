/*
 * Boots the channel when Android creates the application and then serves as the channel's session
 * host. onCreate runs init, which loads settings and their stored overrides and registers every
 * token-to-class map. Only then does postInit build the channel, open or recreate the database and
 * run the one-time upgrades. Afterwards the instance keeps attributes, the account list and
 * one-time flags in the default shared preferences, switches between one database per account, and
 * counts callers of one progress dialog under progressLock. Several session methods do other work
 * than their names say: closeScreen shows progress, findScreen reads a preference and addItem
 * removes an account.
 */
package com.pelrizo.more.channel.javaandroid;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.model.ConnectorInfo;
import com.pelrizo.more.channel.session.ChannelSession;
import com.pelrizo.more.channel.attachment.AttachmentUpdate;
import com.pelrizo.more.channel.attachment.AttachmentUpload;
import com.pelrizo.more.channel.attachment.ChildEntityAction;
import com.pelrizo.more.channel.attachment.GetPositionAction;
import com.pelrizo.more.channel.attachment.ReadAttachScreen;
import com.pelrizo.more.channel.attachment.SyncAllChannel;
import com.pelrizo.more.channel.attachment.SyncChannel;
import com.pelrizo.more.channel.attachment.SyncSendChannel;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.channel.session2.ConnectionMode;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.channel.action.ChecklistChannel;
import com.pelrizo.more.channel.action.CollectFormChannel;
import com.pelrizo.more.channel.action.CountChannel;
import com.pelrizo.more.channel.action.CreateChannel;
import com.pelrizo.more.channel.action.RetrieveArrayAction;
import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.field.SessionSettings;
import com.pelrizo.more.channel.javaandroid.actions.AttachmentOpener;
import com.pelrizo.more.channel.javaandroid.actions.ConfirmDialog;
import com.pelrizo.more.channel.javaandroid.actions.ContextSetup;
import com.pelrizo.more.channel.javaandroid.actions.CreateAttach;
import com.pelrizo.more.channel.javaandroid.actions.FingerprintAuth;
import com.pelrizo.more.channel.javaandroid.actions.Geocode;
import com.pelrizo.more.channel.javaandroid.actions.LoginScreen;
import com.pelrizo.more.channel.javaandroid.actions.LogoutScreen;
import com.pelrizo.more.channel.javaandroid.actions.MessageDialog;
import com.pelrizo.more.channel.javaandroid.actions.PairedDeviceCall;
import com.pelrizo.more.channel.javaandroid.actions.PropertiesOperation;
import com.pelrizo.more.channel.javaandroid.actions.SearchAction;
import com.pelrizo.more.channel.javaandroid.actions.SettingsOperation;
import com.pelrizo.more.channel.javaandroid.actions.UrlOpenAction;
import com.pelrizo.more.channel.javaandroid.connectors.LocalNotificationsConnector;
import com.pelrizo.more.channel.javaandroid.fields.Attachment;
import com.pelrizo.more.channel.javaandroid.fields.ButtonContainerMap;
import com.pelrizo.more.channel.javaandroid.fields.Chart;
import com.pelrizo.more.channel.javaandroid.fields.ColorIndicatorField;
import com.pelrizo.more.channel.javaandroid.fields.AggregateField;
import com.pelrizo.more.channel.javaandroid.fields.BaseContainerField;
import com.pelrizo.more.channel.javaandroid.fields.TableField;
import com.pelrizo.more.channel.javaandroid.fields.VerticalFieldGroup;
import com.pelrizo.more.channel.javaandroid.fields.HorizontalListField;
import com.pelrizo.more.channel.javaandroid.fields.calendar.Calendar;
import com.pelrizo.more.channel.javaandroid.fields.RowsLayout;
import com.pelrizo.more.channel.javaandroid.fields.StackedRowsLayout;
import com.pelrizo.more.channel.javaandroid.fields.FixedField;
import com.pelrizo.more.channel.javaandroid.fields.ListLayout;
import com.pelrizo.more.channel.javaandroid.fields.ListPagerField;
import com.pelrizo.more.channel.javaandroid.fields.MapField;
import com.pelrizo.more.channel.javaandroid.fields.PagedContainer;
import com.pelrizo.more.channel.javaandroid.fields.SectionGroupContainer;
import com.pelrizo.more.channel.javaandroid.fields.SliderContainer;
import com.pelrizo.more.channel.javaandroid.fields.TabsField;
import com.pelrizo.more.channel.javaandroid.fields.CurrencyField;
import com.pelrizo.more.channel.javaandroid.fields.DateField;
import com.pelrizo.more.channel.javaandroid.fields.DateTimeField;
import com.pelrizo.more.channel.javaandroid.fields.DonutField;
import com.pelrizo.more.channel.javaandroid.fields.TextField;
import com.pelrizo.more.channel.javaandroid.fields.EntityCountField;
import com.pelrizo.more.channel.javaandroid.fields.EntityOperationField;
import com.pelrizo.more.channel.javaandroid.fields.FacebookField;
import com.pelrizo.more.channel.javaandroid.fields.FavoriteField;
import com.pelrizo.more.channel.javaandroid.fields.NumericField;
import com.pelrizo.more.channel.javaandroid.fields.GooglePlusField;
import com.pelrizo.more.channel.javaandroid.fields.HorizontalBarField;
import com.pelrizo.more.channel.javaandroid.fields.IbanField;
import com.pelrizo.more.channel.javaandroid.fields.ImageField;
import com.pelrizo.more.channel.javaandroid.fields.AttachmentField;
import com.pelrizo.more.channel.javaandroid.fields.IntegerField;
import com.pelrizo.more.channel.javaandroid.fields.MultilineTextField;
import com.pelrizo.more.channel.javaandroid.fields.LabelField;
import com.pelrizo.more.channel.javaandroid.fields.SelectionField;
import com.pelrizo.more.channel.javaandroid.fields.NibField;
import com.pelrizo.more.channel.javaandroid.fields.TaxNumberField;
import com.pelrizo.more.channel.javaandroid.fields.PasswordField;
import com.pelrizo.more.channel.javaandroid.fields.PercentField;
import com.pelrizo.more.channel.javaandroid.fields.PhoneField;
import com.pelrizo.more.channel.javaandroid.fields.RefField;
import com.pelrizo.more.channel.javaandroid.fields.ReverseGeoField;
import com.pelrizo.more.channel.javaandroid.fields.TextFieldBlock;
import com.pelrizo.more.channel.javaandroid.fields.GroupField;
import com.pelrizo.more.channel.javaandroid.fields.SelectionField2;
import com.pelrizo.more.channel.javaandroid.fields.SeparatorField;
import com.pelrizo.more.channel.javaandroid.fields.ImageField2;
import com.pelrizo.more.channel.javaandroid.fields.SliderField;
import com.pelrizo.more.channel.javaandroid.fields.SliderField2;
import com.pelrizo.more.channel.javaandroid.fields.SlideshowField;
import com.pelrizo.more.channel.javaandroid.fields.TextField2;
import com.pelrizo.more.channel.javaandroid.fields.SelectField;
import com.pelrizo.more.channel.javaandroid.fields.TimeField;
import com.pelrizo.more.channel.javaandroid.fields.DateField2;
import com.pelrizo.more.channel.javaandroid.fields.LinkField;
import com.pelrizo.more.channel.javaandroid.fields.SeparatorField2;
import com.pelrizo.more.channel.javaandroid.fields.VideoField;
import com.pelrizo.more.channel.javaandroid.fields.WebPageField;
import com.pelrizo.more.channel.javaandroid.fields.WebViewAttachmentField;
import com.pelrizo.more.channel.javaandroid.fields.legacy.TabbedContainer;
import com.pelrizo.more.channel.javaandroid.fields.legacy.TimelineContainer;
import com.pelrizo.more.channel.javaandroid.fieldviews.MainAndroid;
import com.pelrizo.more.channel.javaandroid.presentation.AttachablePanel;
import com.pelrizo.more.channel.javaandroid.presentation.PresentationHolder;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.model.java.AccessFlags;
import com.pelrizo.more.util.android.AndroidFileSystem;
import com.pelrizo.more.util.android.Base64Codec;
import com.pelrizo.more.util.images.ImagesAndroid;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.kernel.ActionTokens;
import com.pelrizo.more.util.java.kernel.ComponentTypes;
import com.pelrizo.more.util.java.kernel.DeviceFeatures;
import com.pelrizo.more.util.java.kernel.FunctionTokens;
import com.pelrizo.more.util.java.kernel.LayoutPositions;
import com.pelrizo.more.util.java.kernel.LayoutTypes;
import com.pelrizo.more.util.java.kernel.StorageFeatures;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.query.AbstractDatabase;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.e.functions.IsNullOrEmptyOperation;
import com.pelrizo.more.util.java.e.functions.LengthOperation;
import com.pelrizo.more.util.java.e.functions.LessEqual;
import com.pelrizo.more.util.java.e.functions.List2;
import com.pelrizo.more.util.java.e.functions.ListToString;
import com.pelrizo.more.util.java.e.functions.Lower;
import com.pelrizo.more.util.java.e.functions.Min;
import com.pelrizo.more.util.java.e.functions.Minutes;
import com.pelrizo.more.util.java.e.functions.Month;
import com.pelrizo.more.util.java.e.functions.Multiply;
import com.pelrizo.more.util.java.e.functions.Not;
import com.pelrizo.more.util.java.e.functions.NotEqual;
import com.pelrizo.more.util.java.e.functions.NotIn;
import com.pelrizo.more.util.java.e.functions.Or;
import com.pelrizo.more.util.java.e.functions.PadLeft;
import com.pelrizo.more.util.java.e.functions.PadRight;
import com.pelrizo.more.util.java.e.functions.ProcVar;
import com.pelrizo.more.util.java.e.functions.Rand;
import com.pelrizo.more.util.java.e.functions.Read;
import com.pelrizo.more.util.java.e.functions.RemoveDiacritics;
import com.pelrizo.more.util.java.e.functions.Resource;
import com.pelrizo.more.util.java.e.functions.SessionVarFunction;
import com.pelrizo.more.util.java.e.functions.SetDifferenceFunction;
import com.pelrizo.more.util.java.e.functions.StartsWithFunction;
import com.pelrizo.more.util.java.e.functions.StringFormatFunction;
import com.pelrizo.more.util.java.e.functions.SubstringFunction;
import com.pelrizo.more.util.java.e.functions.SubtractFunction;
import com.pelrizo.more.util.java.e.functions.SystemVarFunction;
import com.pelrizo.more.util.java.e.functions.TimeFunction;
import com.pelrizo.more.util.java.e.functions.TrimFunction;
import com.pelrizo.more.util.java.e.functions.TrimLeftFunction;
import com.pelrizo.more.util.java.e.functions.UpperFunction;
import com.pelrizo.more.util.java.e.functions.VarFunction;
import com.pelrizo.more.util.java.e.functions.YearFunction;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Application-level channel host. It keeps a static instance, persists attributes and accounts in
 * the default shared preferences, registers all type maps, and reference-counts one shared
 * progress dialog.
 */
public abstract class ChannelApplication extends android.app.Application implements ChannelSession {
	/**
	 * Changed only through setReady and read through isReady2; start-up here never sets it.
	 */
	private static boolean ready = false;
	/**
	 * One logger shared by every instance and static helper in this class.
	 */
	protected static final Logger log = new Logger();
	/**
	 * Null until getCancellationSignal is first called; stop cancels it, and the next
	 * getCancellationSignal call replaces it.
	 */
	private static CancellationSignal cancellationSignal;

	/**
	 * Set by the constructor; the static helpers read it, so they use the last application object
	 * created.
	 */
	protected static ChannelApplication instance;
	/**
	 * Created in postInit, so it is null until init reaches that step and stays null if init fails
	 * earlier.
	 */
	protected MainAndroid channel;
	/**
	 * Guards progressDialog and pendingProgressCount.
	 */
	static Object progressLock = new Object();
	/**
	 * Non-null while a progress dialog exists; closeScreen and reset decide from this reference
	 * whether to show or dismiss.
	 */
	protected static AlertDialog progressDialog = null;
	/**
	 * Calls to closeScreen not yet matched by reset; reset keeps it at zero or above.
	 */
	static int pendingProgressCount = 0;
	/**
	 * Tells scheduleProgressMessage whether its first, immediate message has been delivered; once
	 * true, messages go through the timer.
	 */
	boolean progressMessageShown = false;
	/**
	 * The pending coalescing timer, cancelled and replaced by each later message.
	 */
	java.util.Timer progressMessageTimer = null;

	/**
	 * Static helpers such as getRootPath() and getDatabaseFile() read this instance, so they work
	 * only after the application object exists.
	 */
	public ChannelApplication() {
		instance = this;
	}

	/**
	 * Package-level access to the same static instance the helpers use.
	 */
	static ChannelApplication getInstance() {
		return instance;
	}

	/**
	 * Runs only with multiple accounts enabled, and at most once: the "updateDatabaseNames" flag
	 * is written last. A crash part-way through leaves the flag unset, so the pass runs again on
	 * the next start.
	 */
	private void upgradeDatabaseNames() {
		// The setting comes from the files initProperties loaded, so this must run after
		// properties are loaded, as it does from postInit.
		if (!com.pelrizo.more.util.java.Settings.getBoolean("channel.multipleAccounts", false)) {
			return;
		}
		if (ValueUtils.toBoolean(instance.findScreen("updateDatabaseNames"))) {
			return;
		}
		// Lists the files in the app's private database directory. With none there, nothing is
		// renamed and neither preference is written, so the check repeats on the next start.
		String[] dbList = instance.getApplicationContext().databaseList();
		if (dbList == null || dbList.length == 0) {
			return;
		}

		// Every listed name is checked on its own, so one pass renames all account databases
		// found.
		for (int i = 0; i < dbList.length; i++) {
			String fileName = dbList[i];
			// Picks account databases named with the extension in the middle, and skips their
			// journal files.
			if (fileName.startsWith("MORE.db3_") && !fileName.endsWith("journal")) {
				// Moves ".db3" to the end. For example, "MORE.db3_u1_o2" becomes "MORE_u1_o2" and
				// then "MORE_u1_o2.db3".
				String fixedName = StringUtils.replace(fileName, ".db3", "");
				fixedName = fixedName + ".db3";
				// Both names resolve in the app's database directory, and moveFile works on their
				// absolute paths.
				File db1 = getDatabasePath(fileName);
				File db2 = getDatabasePath(fixedName);
				FileAccess.moveFile(db1.getAbsolutePath(), db2.getAbsolutePath());
			}
		}
		String nuName = (String) findScreen("databaseName");
		// The stored database name loses its ".db3" to match the new naming. For example,
		// "MORE_u1_o2.db3" becomes "MORE_u1_o2".
		nuName = StringUtils.replace(nuName, ".db3", "");
		instance.setAttribute("databaseName", nuName);
		instance.setAttribute("updateDatabaseNames", true);
	}

	/**
	 * The internal path ends with "/". The public-storage path ends with whatever the "rootpath"
	 * setting ends with, which is "/MORE/" by default.
	 */
	public static String getRootPath() {
		// Both paths end in a separator, so callers append file names directly; postInit hands
		// this value to LoginSession.setBasePath.
		String rootPath = instance.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
		if (com.pelrizo.more.util.java.Settings.getBoolean("publicStorage")) {
			// For example, an external root "/storage/emulated/0" with the default setting gives
			// "/storage/emulated/0/MORE/". The setting is appended as is, so it needs its own
			// leading slash.
			String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			storagePath += com.pelrizo.more.util.java.Settings.getString("rootpath", "/MORE/");
			return storagePath;
		}
		return rootPath;
	}

	/**
	 * Hands out one shared signal. Once it has been cancelled, for example by stop(), the next
	 * caller gets a fresh, uncancelled one.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static CancellationSignal getCancellationSignal() {
		if (cancellationSignal == null || cancellationSignal.isCanceled()) {
			cancellationSignal = new CancellationSignal();
		}
		return cancellationSignal;
	}

	/**
	 * Reports the flag set by setReady; it stays false until some caller sets it.
	 */
	public static boolean isReady2() {
		return ready;
	}

	public static boolean isMobileChannel() {
		instance.getChannelInstance();
		int channel = MainKernel.getAppInfo().getId();
		return channel == 20;
	}

	/**
	 * Does nothing when the static database already exists, or when there is no database under the
	 * current name to split.
	 */
	private void upgradeDatabaseTo95(MainKernel mainKernel) {
		// A static database already on disk means the split has run, so the method stops before
		// touching any connection.
		File target = getDatabaseFile(DatabaseChannel.getStaticDatabaseName());
		if (target.exists()) {
			return;
		}
		ModelStore model = ModelStore.getInstance(mainKernel.getSession());
		// One AndroidSessionSource over the model performs the releases, the session selection,
		// the row copies and the setting deletes below.
		AndroidSessionSource sessionCloser = new AndroidSessionSource(model);
		// Connections are closed before the file under the current name is checked and renamed.
		sessionCloser.releaseDatabases();
		target = getDatabaseFile(DatabaseChannel.getDatabaseName());
		if (!target.exists()) {
			return;
		}
		Logger.error(log, "Upgrade to MORE 9.5 needed");
		// The existing file is moved aside so createDatabase() runs against an empty path.
		// Whatever it writes there is then deleted and the old file is moved back, so the old rows
		// survive the recreate.
		File staticDb = getDatabaseFile(DatabaseChannel.getDefaultDatabaseName() + "_copy.db3");
		target.renameTo(staticDb);
		model.createDatabase();
		target.delete();
		staticDb.renameTo(target);

		// The connection is closed again so the selectSession(true) call below opens the files as
		// they are after the renames.
		sessionCloser.releaseDatabases();
		// Rows are read through this database and written back through sessionCloser.storeRows.
		AbstractDatabase db = sessionCloser.selectSession(true);

		Sequence models = model.getAllEntities(null);
		for (int i = 0; i < models.count(); i++) {
			Dictionary2 modelInfo = (Dictionary2) models.get(i);
			// Only entities whose "control" value passes hasFlag64 are copied. All others are left
			// where they are.
			if (!AccessFlags.hasFlag64(modelInfo.get("control"))) {
				continue;
			}
			String modelName = (String) modelInfo.get("name");

			// Each entity is copied on its own. A failure on one entity is swallowed, so the
			// remaining entities are still copied.
			try {
				// Rows are stored only when the select returns some, but the table is dropped
				// either way, so empty tables are dropped too.
				Sequence data = db.select(modelName, new QueryRules(), sessionCloser);
				if (data != null && data.count() > 0) {
					sessionCloser.storeRows(modelName, data);
				}
				db.dropTable(modelName, sessionCloser);
			} catch (Exception e) {
			}
		}

		// After the copy, the stored "synccontrol" settings and the model key setting are deleted.
		QueryRules rules = new QueryRules();
		rules.addEqual("type", "synccontrol");
		sessionCloser.deleteWhere("setting", rules);

		// A fresh QueryRules keeps the "synccontrol" condition out of the second delete.
		rules = new QueryRules();
		rules.addEqual("name", "modelKey");
		rules.addEqual("type", "model");
		sessionCloser.deleteWhere("setting", rules);
	}

	/**
	 * Runs only with multiple accounts enabled, and only until "upgradedToMORE9_4" is stored. That
	 * flag is set only on the full migration path, so every early return below repeats the checks
	 * on the next start.
	 */
	private static void upgradeDatabaseTo94(ModelStore model, ChannelApplication channelActivity) {
		if (!com.pelrizo.more.util.java.Settings.getBoolean("channel.multipleAccounts", false)) {
			return;
		}
		if (ValueUtils.toBoolean(instance.findScreen("upgradedToMORE9_4"))) {
			return;
		}
		// Finds the stored login session, the setting with type "login" and name "session".
		QueryRules rules = new QueryRules();
		rules.addEqual("type", "login");
		rules.addEqual("name", "session");

		// Wraps the model passed in from postInit, the same model whose database just opened.
		DatabaseChannel connector = new EntityStore(model);
		Sequence sessions = connector.findWhere("setting", rules);
		if (sessions.count() == 0) {
			return;
		}
		// Only the first stored login session is examined. A session that already carries
		// binaryData is skipped.
		Object bytes = ((Dictionary2) sessions.get(0)).get("binaryData");
		if (bytes != null) {
			return;
		}
		// The session's "value" holds a serialized dictionary with the user, orgunit, login and
		// name fields that the account below is built from.
		Dictionary2 session = (Dictionary2) Deserializer.deserialize((String) ((Dictionary2) sessions.get(0)).get("value"));

		// With the setting unset, lastLogin is "", so only a session whose userLogin is "" counts
		// as the guest here.
		String lastLogin = com.pelrizo.more.util.java.Settings.getString("guest.user", "");

		// No account is registered when the stored login matches the "guest.user" setting.
		if (lastLogin.equals(session.get("userLogin"))) {
			return;
		}
		// If an account-specific database already exists, this account has been migrated and
		// nothing is done.
		File dbPath = ChannelApplication.getDatabaseFile(ChannelApplication.buildDatabaseName((String) session.get("user"), (String) session.get("orgunit")));
		if (dbPath.exists()) {
			return;
		}
		// Both paths start from LoginSession.getBasePath(), which postInit sets before this runs;
		// the generic path is the database under the current name.
		String genericDbNam = LoginSession.getBasePath() + DatabaseChannel.getDatabaseName();
		String specificDbNam = LoginSession.getBasePath() + ChannelApplication.buildDatabaseName((String) session.get("user"), (String) session.get("orgunit"));
		// Continues only when FileAccess.moveFile returns true for the generic and the
		// account-specific paths.
		boolean isOnlyAccount = FileAccess.moveFile(genericDbNam, specificDbNam);
		if (!isOnlyAccount) {
			return;
		}

		Logger.error(log, "Upgrade to MORE 9.4 needed");

		Dictionary2 account = new Hashtable();
		account.put("code", session.get("user"));
		account.put("name", session.get("userName"));
		account.put("login", session.get("userLogin"));
		account.put("orgunit", session.get("orgunit"));
		account.put("orgunitName", session.get("orgunitName"));
		// Registers the account from the stored session with the same keys that canHandle() uses,
		// so addAccount() matches it on "code" and "orgunit".
		channelActivity.addAccount(account);

		// Once the account is registered, the remembered username setting is deleted and the done
		// flag is stored last, so a failure before that point repeats the whole check.
		rules = new QueryRules();
		rules.addEqual("type", "login");
		rules.addEqual("name", "rememberedUsername");
		connector.deleteWhere("setting", rules);
		instance.setAttribute("upgradedToMORE9_4", true);
	}

	/**
	 * Returns a name with no extension. For example, default name "X", user "u1" and orgunit "o2"
	 * give "X_u1_o2". If either part is empty, the default name alone is returned, so guest and
	 * unknown accounts share the default database.
	 */
	public static String buildDatabaseName(String user, String orgunit) {
		// switchAccount and addItem pass the result to getDatabaseFile; addItem adds ".db3" and
		// "_S.db3" to it.
		String filename = DatabaseChannel.getDefaultDatabaseName();
		if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(orgunit)) {
			filename = filename + "_" + user + "_" + orgunit;
		}
		return filename;
	}

	/**
	 * Static, so every caller shares the one flag.
	 */
	public static void setReady(boolean ready) {
		ChannelApplication.ready = ready;
	}

	/**
	 * Resolves the name in the app's database directory without creating anything; callers test
	 * exists() themselves.
	 */
	public static File getDatabaseFile(String fileName) {
		return instance.getDatabasePath(fileName);
	}

	/**
	 * Matches only top-level asset names, exactly. Returns null when the name is missing or
	 * reading fails.
	 */
	public static byte[] readAsset(String name) {
		AssetManager mgr = instance.getAssets();
		try {
			// list("") returns root names only, so a name with a directory part never matches.
			String[] list = mgr.list("");
			for (int i = 0; i < list.length; i++) {
				String file = list[i];
				if (!file.equals(name)) {
					continue;
				}
				// The matched asset is read in 1 KB chunks into memory, so the returned array
				// holds the whole file.
				InputStream asset = mgr.open(file);
				ByteArrayOutputStream result = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int length;
				while ((length = asset.read(buffer)) != -1) {
					result.write(buffer, 0, length);
				}
				result.close();
				return result.toByteArray();

			}

		} catch (IOException e) {
		}
		// Also reached when reading throws, so callers cannot tell a missing asset from a failed
		// read.
		return null;
	}

	/**
	 * Sets the text of the current dialog under progressLock on the calling thread; with no dialog
	 * the message is dropped.
	 */
	final void updateProgressMessage(String message) {
		synchronized (progressLock) {
			if (progressDialog != null) {
				progressDialog.setMessage(message);
			}
		}
	}

	@Override
	public void setAttribute(String endpoint, Object attribute) {
		// A null key is ignored before any editor is opened.
		if (endpoint == null) {
			return;
		}
		// Every call writes the base context's default preferences, the same file
		// getAttributeOrDefault, findScreen and selectScreen use.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();

		// Only these value types are written. Any other value, including null, writes nothing, but
		// the commit still runs, so passing null never removes a key. Use selectScreen() to remove
		// one.
		if (attribute instanceof String) {
			editor.putString(endpoint, (String) attribute);
		} else if (attribute instanceof Boolean) {
			editor.putBoolean(endpoint, (Boolean) attribute);
		} else if (attribute instanceof Long) {
			editor.putLong(endpoint, (Long) attribute);
		} else if (attribute instanceof Float) {
			editor.putFloat(endpoint, (Float) attribute);
		} else if (attribute instanceof Integer) {
			editor.putInt(endpoint, (Integer) attribute);
		} else if (attribute instanceof byte[]) {
			// Byte arrays are stored as strings tagged with a "bytes:" prefix.
			// getAttributeOrDefault() uses that prefix to turn them back into objects.
			editor.putString(endpoint, "bytes:" + Serializer.serialize(attribute));
		}

		// commit writes before returning, so a read right after this call sees the new value.
		editor.commit();
	}

	@Override
	public Object getAttributeOrDefault(String endpoint, Object attribute) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// A null key, a missing key, or a stored type not handled below, such as a string set,
		// returns the caller's default unchanged.
		if (endpoint != null && prefs.contains(endpoint)) {
			// getAll() is read only to learn the stored type; the typed getter then reads the
			// value.
			Object vl = prefs.getAll().get(endpoint);
			if (vl instanceof String) {
				String text = prefs.getString(endpoint, null);
				attribute = text;
				// Any stored string that starts with "bytes:" comes back deserialized. A plain
				// string value must therefore never start with that prefix.
				if (attribute != null && text.startsWith("bytes:")) {
					attribute = Deserializer.deserialize(text.replace("bytes:", ""));
				}
			} else if (vl instanceof Boolean) {
				// Each stored type returns through its own getter, so a value comes back with the
				// type setAttribute stored; for example, an Integer 3 returns as Integer 3, not as
				// a Long.
				attribute = prefs.getBoolean(endpoint, false);
			} else if (vl instanceof Long) {
				attribute = prefs.getLong(endpoint, 0);
			} else if (vl instanceof Float) {
				attribute = prefs.getFloat(endpoint, 0);
			} else if (vl instanceof Integer) {
				attribute = prefs.getInt(endpoint, 0);
			}
		}

		return attribute;
	}

	/**
	 * Builds the channel and its stores in a fixed order, logging the time each step takes. init()
	 * has already loaded properties and registered all type maps by the time this runs.
	 */
	protected void postInit() {
		// perf times the whole method, perf2 each short step and perf3 the database section; each
		// log line reports milliseconds since its own start.
		long perf = System.currentTimeMillis();
		com.pelrizo.more.util.android.SettingsReader.backup();
		// The language comes from the stored "language" preference when present, and otherwise
		// from the "language" setting.
		LoginSession session = new LoginSession((String) this.getAttributeOrDefault("language", Settings.getString("language", null)), this.getId(), true);
		// The cast requires createSession to return a MainAndroid, as the default does, so an
		// override must keep that type.
		this.channel = (MainAndroid) this.createSession(session, this);

		// This one ModelStore is shared by the channel, the EntityStore, upgradeDatabaseTo94 and
		// the final resource load.
		ModelStore model = ModelStore.getInstance(session);
		this.channel.setModelStore(model);
		Logger.info(log, "Channel Profiler-micro: postInit (model) {0}ms", System.currentTimeMillis() - perf);

		long perf2 = System.currentTimeMillis();
		this.initCommunications();
		Logger.info(log, "Channel Profiler-micro: postInit (Communications) {0}ms", System.currentTimeMillis() - perf2);

		perf2 = System.currentTimeMillis();
		AndroidFileSystem.initialize(this.channel);
		Logger.info(log, "Channel Profiler-micro: postInit (File) {0}ms", System.currentTimeMillis() - perf2);

		perf2 = System.currentTimeMillis();
		PresentationHolder.getInstance();
		Logger.info(log, "Channel Profiler-micro: postInit (Formatter) {0}ms", System.currentTimeMillis() - perf2);

		perf2 = System.currentTimeMillis();
		com.pelrizo.more.channel.smart.resources.SmartResourceManager.start(this.channel, this.getClass(), Settings.getString("resources.prefix", "MORE"));
		Logger.info(log, "Channel Profiler-micro: postInit (ResourceManager) {0}ms", System.currentTimeMillis() - perf2);

		perf2 = System.currentTimeMillis();

		// The base path must be set before the database section, because upgradeDatabaseTo94
		// builds file paths from LoginSession.getBasePath().
		String path = getRootPath();
		LoginSession.setBasePath(path);
		Logger.info(log, "Channel Profiler-micro: postInit (SessionSmart) {0}ms", System.currentTimeMillis() - perf2);

		perf2 = System.currentTimeMillis();

		Logger.debug(log, "SessionSmart initialized with default path: " + path);

		ImagesAndroid.init(this);
		Logger.info(log, "Channel Profiler-micro: postInit (Images) {0}ms", System.currentTimeMillis() - perf2);

		perf2 = System.currentTimeMillis();
		Base64Codec.init();
		Logger.info(log, "Channel Profiler-micro: postInit (Convert) {0}ms", System.currentTimeMillis() - perf2);

		perf2 = System.currentTimeMillis();
		UiHelper.init(this);
		Logger.info(log, "Channel Profiler-micro: postInit (CanvasUtil) {0}ms", System.currentTimeMillis() - perf2);

		long perf3 = System.currentTimeMillis();
		// Built on the same model, it opens the database named in preferences and is released at
		// the end of this method.
		EntityStore entityStore = new EntityStore(model);

		boolean opened = false;
		try {
			// This must run before "databaseName" is read below, because it can rewrite that
			// preference.
			upgradeDatabaseNames();
			String dbName = (String) this.findScreen("databaseName");
			// The returned flag alone selects between the upgrade path and the recreate path
			// below.
			opened = entityStore.setDatabaseNamesFor(dbName);

		} catch (Exception e) {
			Logger.error(log, "MOREChannel", e);
		}
		// A failed open, including any exception thrown while renaming or opening, leads to
		// recreating the database. The 9.4 and 9.5 upgrades run only on a database that opened,
		// never on a freshly created one.
		if (!opened) {
			Logger.warn(log, "Unable to open database. Recreating it.");
			model.createDatabase();
			Logger.info(log, "Channel Profiler-micro: postInit (Database) {0}ms", System.currentTimeMillis() - perf3);
		} else {
			// The 9.4 account migration runs before the 9.5 split, so the 9.5 step sees the
			// account registered by the 9.4 step.
			upgradeDatabaseTo94(model, this);
			upgradeDatabaseTo95(this.channel);
			Logger.info(log, "Channel Profiler-micro: postInit (upgrades) {0}ms", System.currentTimeMillis() - perf3);
		}
		// Runs on both paths, so no connection opened for the open, upgrade or recreate work stays
		// held after start-up.
		entityStore.releaseDatabases();
		// Resources load after the connections are released, from the session and model built at
		// the top.
		com.pelrizo.more.channel.smart.resources.SmartResourceManager.load(session, model);
		perf = System.currentTimeMillis() - perf;
		Logger.info(log, "Channel Profiler-micro: postInit finished in {0}ms", perf);
	}

	/**
	 * Maps each component type token to the field class that renders it; loadAssemblies passes the
	 * map to KernelChannel.registerTypeMap. A new map is built on every call, so changes a caller
	 * makes never reach the next call, and a subclass can override it to add or replace entries.
	 */
	public HashMap getFieldClasses() {
		HashMap fields = new HashMap();

		fields.put(ComponentTypes.ANNOTATED_VALUE, com.pelrizo.more.channel.javaandroid.fields.AnnotatedValueField.class);
		fields.put(ComponentTypes.ACTION, com.pelrizo.more.channel.javaandroid.fields.ActionField.class);
		fields.put(ComponentTypes.ACTION_LABEL, com.pelrizo.more.channel.javaandroid.fields.ActionLabelField.class);
		fields.put(ComponentTypes.COMPONENT_0000000089, Attachment.class);
		fields.put(ComponentTypes.COMPONENT_0000000067, com.pelrizo.more.channel.javaandroid.fields.Component01Field.class);

		// Button types, then charts, checkboxes and the container and layout types, each with its
		// own class.
		fields.put(ComponentTypes.BUTTON, com.pelrizo.more.channel.javaandroid.fields.ActionBase.class);
		fields.put(ComponentTypes.BOOLEAN_BUTTON, com.pelrizo.more.channel.javaandroid.fields.BooleanButtonField.class);

		fields.put(ComponentTypes.CALENDAR, Calendar.class);
		fields.put(ComponentTypes.COMPONENT_0000001019, Chart.class);

		fields.put(ComponentTypes.COMPONENT_0000000116, com.pelrizo.more.channel.javaandroid.fields.CheckBoxField.class);

		fields.put(ComponentTypes.COMPONENT_0000000132, BaseContainerField.class);
		fields.put(ComponentTypes.COMPONENT_0000000134, com.pelrizo.more.channel.javaandroid.fields.DerivedContainerField.class);
		fields.put(ComponentTypes.COMPONENT_0000000135, TableField.class);
		fields.put(ComponentTypes.CONTAINER_PAGE, PagedContainer.class);
		fields.put(ComponentTypes.CONT_CHART, com.pelrizo.more.channel.javaandroid.fields.legacy.LegacyGridController.class);
		fields.put(ComponentTypes.CNT_HZT_LIST, com.pelrizo.more.channel.javaandroid.fields.legacy.PagedFieldView.class);

		fields.put(ComponentTypes.BTN_CONT_MAP, ButtonContainerMap.class);
		fields.put(ComponentTypes.COMPONENT_0000000133, VerticalFieldGroup.class);
		fields.put(ComponentTypes.CONTAIN_POS, com.pelrizo.more.channel.javaandroid.fields.PositionContainer.class);
		fields.put(ComponentTypes.COMPONENT_0000000136, FixedField.class);

		fields.put(ComponentTypes.CNT_TIMELINE, TimelineContainer.class);

		fields.put(ComponentTypes.COMPONENT_0000000138, RowsLayout.class);
		fields.put(ComponentTypes.CONTAINER_LAYOUT_STACKED, StackedRowsLayout.class);
		fields.put(ComponentTypes.COMPONENT_0000001028, MapField.class);
		fields.put(ComponentTypes.COMPONENT_0000001025, com.pelrizo.more.channel.javaandroid.fields.MarkerMapField.class);
		fields.put(ComponentTypes.GMAPS_COMPONENT, com.pelrizo.more.channel.javaandroid.fields.GoogleMapsField.class);

		fields.put(ComponentTypes.CNT_AGGR, AggregateField.class);
		fields.put(ComponentTypes.CONTAINER_COMPACT_LIST, com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerCompactList.class);
		fields.put(ComponentTypes.CNT_DRAWER, com.pelrizo.more.channel.javaandroid.fields.legacy.DrawerContainer.class);
		fields.put(ComponentTypes.CNT_REL_POS, TabbedContainer.class);
		fields.put(ComponentTypes.CONT_TAB, TabsField.class);
		fields.put(ComponentTypes.CONTAINER_SECTION_GROUP, SectionGroupContainer.class);
		fields.put(ComponentTypes.CONTAINER_ACCORDION, com.pelrizo.more.channel.javaandroid.fields.AccordionField.class);
		fields.put(ComponentTypes.CONTAINER_SLIDER, SliderContainer.class);

		// List layouts, then editors and the single-value fields for text, numbers, dates and
		// references.
		fields.put(ComponentTypes.LIST_LAYOUT, ListLayout.class);
		fields.put(ComponentTypes.H_LIST_LAYOUT, HorizontalListField.class);
		fields.put(ComponentTypes.LIST_PAGER, ListPagerField.class);

		fields.put(ComponentTypes.CSV_EDITOR, com.pelrizo.more.channel.javaandroid.fields.CsvEditor.class);

		fields.put(ComponentTypes.COMPONENT_0000000084, CurrencyField.class);
		fields.put(ComponentTypes.COMPONENT_0000000070, DateField.class);
		fields.put(ComponentTypes.COMPONENT_0000000082, DateTimeField.class);
		fields.put(ComponentTypes.COMPONENT_0000000085, TextField.class);
		fields.put(ComponentTypes.FAVORITE, FavoriteField.class);
		fields.put(ComponentTypes.COMPONENT_0000000081, NumericField.class);

		fields.put(ComponentTypes.RCH_TEXT_STR, TextFieldBlock.class);

		// Social network fields, each with its own class.
		fields.put(ComponentTypes.FACEBOOK, FacebookField.class);
		fields.put(ComponentTypes.TWITTER, com.pelrizo.more.channel.javaandroid.fields.TwitterField.class);
		fields.put(ComponentTypes.LINKEDIN, com.pelrizo.more.channel.javaandroid.fields.LinkedInField.class);
		fields.put(ComponentTypes.SKYPE, com.pelrizo.more.channel.javaandroid.fields.SkypeField.class);
		fields.put(ComponentTypes.GPLUS, GooglePlusField.class);

		fields.put(ComponentTypes.COMPONENT_0000000102, ImageField.class);
		fields.put(ComponentTypes.COMPONENT_0000000097, AttachmentField.class);
		fields.put(ComponentTypes.COMPONENT_0000000069, IntegerField.class);

		fields.put(ComponentTypes.COMPONENT_0000000088, TaxNumberField.class);
		fields.put(ComponentTypes.COMPONENT_0000000119, MultilineTextField.class);
		fields.put(ComponentTypes.COMPONENT_0000000100, LabelField.class);
		fields.put(ComponentTypes.COMPONENT_0000000092, PasswordField.class);
		fields.put(ComponentTypes.COMPONENT_0000000111, PercentField.class);
		fields.put(ComponentTypes.COMPONENT_0000000086, PhoneField.class);
		fields.put(ComponentTypes.COMPONENT_0000000072, RefField.class);
		fields.put(ComponentTypes.COMPONENT_0000000074, com.pelrizo.more.channel.javaandroid.fields.VirtualReferenceField.class);
		fields.put(ComponentTypes.COMPONENT_0000000090, com.pelrizo.more.channel.javaandroid.fields.ComplexField.class);
		fields.put(ComponentTypes.REVERSE_GEO, ReverseGeoField.class);
		fields.put(ComponentTypes.SLIDER_REF, SliderField.class);
		fields.put(ComponentTypes.SLIDER_VALUE, SliderField2.class);
		fields.put(ComponentTypes.COMPONENT_0000000068, TextField2.class);
		fields.put(ComponentTypes.STRING_FROM_SET, SelectField.class);

		fields.put(ComponentTypes.SELECTION, SelectionField2.class);

		fields.put(ComponentTypes.SEPARATOR, SeparatorField.class);
		fields.put(ComponentTypes.VERTICAL_SEPARATOR, SeparatorField2.class);
		fields.put(ComponentTypes.M_SELECTION, SelectionField.class);
		fields.put(ComponentTypes.COMPONENT_0000000071, TimeField.class);
		fields.put(ComponentTypes.COMPONENT_0000001021, DateField2.class);
		fields.put(ComponentTypes.COMPONENT_0000000087, LinkField.class);

		fields.put(ComponentTypes.VIDEO, VideoField.class);

		fields.put(ComponentTypes.COMPONENT_0000001017, WebPageField.class);
		fields.put(ComponentTypes.COMPONENT_0000001018, com.pelrizo.more.channel.javaandroid.fields.VirtualLinkField.class);
		fields.put(ComponentTypes.WEBVIEW_ATTACHMENT, WebViewAttachmentField.class);
		fields.put(ComponentTypes.COMPONENT_0000001022, ImageField2.class);
		fields.put(ComponentTypes.SLIDESHOW, SlideshowField.class);
		fields.put(ComponentTypes.COMPONENT_0000000108, NibField.class);
		fields.put(ComponentTypes.IBAN, IbanField.class);

		// Entity, indicator and chart fields, then the flow and timeline types.
		fields.put(ComponentTypes.ENTITY_OPERATION, EntityOperationField.class);
		fields.put(ComponentTypes.ENTITY_COUNT, EntityCountField.class);
		fields.put(ComponentTypes.COLOR_INDICATOR, ColorIndicatorField.class);
		fields.put(ComponentTypes.FINGERPRINT, com.pelrizo.more.channel.javaandroid.fields.FingerprintField.class);
		fields.put(ComponentTypes.HORIZONTAL_BAR, HorizontalBarField.class);
		fields.put(ComponentTypes.DONUT, DonutField.class);

		fields.put(ComponentTypes.RUN_FLOW, GroupField.class);
		fields.put(ComponentTypes.TIMELINE, com.pelrizo.more.channel.javaandroid.fields.timeline.TimelineField.class);

		return fields;
	}

	/**
	 * Maps action tokens to the classes that run them; loadAssemblies registers the map with
	 * KernelChannel. Token names need not match class names: ivkService maps to ContextSetup, and
	 * delete maps to ChildEntityAction.
	 */
	public HashMap getChannelClasses() {
		HashMap actions = new HashMap();

		actions.put(ActionTokens.blank, com.pelrizo.more.channel.action.BlankAction.class);
		actions.put(ActionTokens.call, com.pelrizo.more.channel.action.CallAction.class);
		actions.put(ActionTokens.callServer, com.pelrizo.more.channel.action.CallServerAction.class);
		actions.put(ActionTokens.checklist, ChecklistChannel.class);
		actions.put(ActionTokens.collectFrm, CollectFormChannel.class);

		actions.put(ActionTokens.count, CountChannel.class);
		actions.put(ActionTokens.create, CreateChannel.class);
		actions.put(ActionTokens.decision, com.pelrizo.more.channel.action.DecisionAction.class);
		actions.put(ActionTokens.read, com.pelrizo.more.channel.action.ReadAction.class);
		actions.put(ActionTokens.retArray, RetrieveArrayAction.class);
		actions.put(ActionTokens.update, com.pelrizo.more.channel.action.UpdateAction.class);

		// Selection, attachment, sync and file actions, followed by the device and dialog actions
		// of this platform.
		actions.put(ActionTokens.chooseFirst, com.pelrizo.more.channel.attachment.ChooseFirst.class);
		actions.put(ActionTokens.chooseLast, com.pelrizo.more.channel.attachment.ChooseLast.class);
		actions.put(ActionTokens.chooseNext, com.pelrizo.more.channel.attachment.ChooseNext.class);
		actions.put(ActionTokens.choosePrev, com.pelrizo.more.channel.attachment.ChoosePrevious.class);
		actions.put(ActionTokens.cleanupDb, com.pelrizo.more.channel.attachment.CleanupDb.class);
		actions.put(ActionTokens.clearAttach, com.pelrizo.more.channel.attachment.ClearAttach.class);
		actions.put(ActionTokens.dashboard, com.pelrizo.more.channel.attachment.Dashboard.class);
		actions.put(ActionTokens.dbCommit, com.pelrizo.more.channel.attachment.DbCommit.class);
		actions.put(ActionTokens.delete, ChildEntityAction.class);
		actions.put(ActionTokens.deleteAttach, com.pelrizo.more.channel.attachment.DeleteAttach.class);
		actions.put(ActionTokens.download, com.pelrizo.more.channel.attachment.Download.class);
		actions.put(ActionTokens.downloadAttachments, com.pelrizo.more.channel.attachment.DownloadAttachments.class);
		actions.put(ActionTokens.fork, com.pelrizo.more.channel.attachment.Fork.class);
		actions.put(ActionTokens.getPosGps, GetPositionAction.class);
		actions.put(ActionTokens.readAttach, ReadAttachScreen.class);
		actions.put(ActionTokens.sync, SyncChannel.class);
		actions.put(ActionTokens.syncSend, SyncSendChannel.class);
		actions.put(ActionTokens.syncAll, SyncAllChannel.class);
		actions.put(ActionTokens.updateAttach, AttachmentUpdate.class);
		actions.put(ActionTokens.upload, AttachmentUpload.class);

		actions.put(ActionTokens.ivkService, ContextSetup.class);

		actions.put(ActionTokens.callPairedDevice, PairedDeviceCall.class);

		actions.put(ActionTokens.confirm, ConfirmDialog.class);
		actions.put(ActionTokens.createAttach, CreateAttach.class);

		actions.put(ActionTokens.fingerprint, FingerprintAuth.class);
		actions.put(ActionTokens.geocode, Geocode.class);
		actions.put(ActionTokens.login, LoginScreen.class);
		actions.put(ActionTokens.logout, LogoutScreen.class);

		actions.put(ActionTokens.message, MessageDialog.class);
		actions.put(ActionTokens.openAttach, AttachmentOpener.class);

		actions.put(ActionTokens.openUrl, UrlOpenAction.class);
		actions.put(ActionTokens.propertiesOperation, PropertiesOperation.class);
		actions.put(ActionTokens.search, SearchAction.class);
		actions.put(ActionTokens.settingsOperation, SettingsOperation.class);
		actions.put(ActionTokens.pushNotificationOperation, com.pelrizo.more.channel.javaandroid.actions.PushNotificationAction.class);
		return actions;
	}

	/**
	 * Only the field layout type has a class here; loadAssemblies passes the map to
	 * UILayout.registerLayouts.
	 */
	protected HashMap getPresentationClasses() {
		HashMap presentation = new HashMap();
		presentation.put(LayoutTypes.fieldLayout, AttachablePanel.class);
		return presentation;
	}

	/**
	 * Each subclass supplies its menu map; loadAssemblies passes it to MenuView.registerMenus.
	 */
	protected abstract HashMap getPresentationMap();

	/**
	 * Maps formula function tokens to operation classes for FormulaEvaluator.registerOperationMap,
	 * a registry kept apart from the KernelChannel maps. Like the other maps, it is rebuilt on
	 * every call.
	 */
	public HashMap getUtilActivityClasses() {
		HashMap map = new HashMap();

		map.put(FunctionTokens.plus, com.pelrizo.more.util.java.e.functions.AddOperation.class);
		map.put(FunctionTokens.addYears, com.pelrizo.more.util.java.e.functions.AddYearsFunction.class);
		map.put(FunctionTokens.addMonths, com.pelrizo.more.util.java.e.functions.AddMonthsFunction.class);
		map.put(FunctionTokens.addDays, com.pelrizo.more.util.java.e.functions.AddDays.class);
		map.put(FunctionTokens.addHours, com.pelrizo.more.util.java.e.functions.AddHoursFunction.class);
		map.put(FunctionTokens.addMinutes, com.pelrizo.more.util.java.e.functions.AddMinutesFunction.class);
		map.put(FunctionTokens.append, com.pelrizo.more.util.java.e.functions.AppendFunction.class);

		map.put(FunctionTokens.and, com.pelrizo.more.util.java.e.functions.AndFunction.class);
		map.put(FunctionTokens.average, com.pelrizo.more.util.java.e.functions.AverageFunction.class);

		map.put(FunctionTokens.column, com.pelrizo.more.util.java.e.functions.ColumnFunction.class);

		map.put(FunctionTokens.concat, com.pelrizo.more.util.java.e.functions.ConcatFunction.class);
		map.put(FunctionTokens.cons, com.pelrizo.more.util.java.e.functions.ConsFunction.class);

		map.put(FunctionTokens.string, com.pelrizo.more.util.java.e.functions.StringFunction.class);
		map.put(FunctionTokens.countItems, com.pelrizo.more.util.java.e.functions.CountFunction.class);
		map.put(FunctionTokens.contains, com.pelrizo.more.util.java.e.functions.ContainsFunction.class);

		map.put(FunctionTokens.str2Html, com.pelrizo.more.util.java.e.functions.StrToHtmlFunction.class);

		map.put(FunctionTokens.date, com.pelrizo.more.util.java.e.functions.DateFunction.class);
		map.put(FunctionTokens.datetime, com.pelrizo.more.util.java.e.functions.DateTimeFunction.class);
		map.put(FunctionTokens.day, com.pelrizo.more.util.java.e.functions.DayFunction.class);

		map.put(FunctionTokens.dayOfWeek, com.pelrizo.more.util.java.e.functions.DayOfWeekFunction.class);

		map.put(FunctionTokens.divide, com.pelrizo.more.util.java.e.functions.DivideFunction.class);
		
		map.put(FunctionTokens.equal, com.pelrizo.more.util.java.e.functions.EqualFunction.class);

		map.put(FunctionTokens.field, com.pelrizo.more.util.java.e.functions.FieldFunction.class);
		map.put(FunctionTokens.flowVar, com.pelrizo.more.util.java.e.functions.FlowVarFunction.class);
		map.put(FunctionTokens.format, com.pelrizo.more.util.java.e.functions.FormatFunction.class);

		map.put(FunctionTokens.greater, com.pelrizo.more.util.java.e.functions.GreaterThanOperation.class);
		map.put(FunctionTokens.greaterEqual, com.pelrizo.more.util.java.e.functions.GreaterOrEqualOperation.class);

		map.put(FunctionTokens.hours, com.pelrizo.more.util.java.e.functions.HoursOperation.class);

		map.put(FunctionTokens.ifExpr, com.pelrizo.more.util.java.e.functions.IfOperation.class);
		map.put(FunctionTokens.inToken, com.pelrizo.more.util.java.e.functions.InOperation.class);
		map.put(FunctionTokens.isEmpty, com.pelrizo.more.util.java.e.functions.IsEmptyOperation.class);
		map.put(FunctionTokens.isNullOrEmpty, IsNullOrEmptyOperation.class);
		map.put(FunctionTokens.length, LengthOperation.class);

		map.put(FunctionTokens.less, com.pelrizo.more.util.java.e.functions.LessThanOperation.class);
		map.put(FunctionTokens.lessEqual, LessEqual.class);
		map.put(FunctionTokens.list, List2.class);
		map.put(FunctionTokens.listToString, ListToString.class);
		
		map.put(FunctionTokens.max, com.pelrizo.more.util.java.e.functions.Max.class);
		map.put(FunctionTokens.min, Min.class);
		map.put(FunctionTokens.minutes, Minutes.class);

		map.put(FunctionTokens.multiply, Multiply.class);

		map.put(FunctionTokens.not, Not.class);
		map.put(FunctionTokens.notEqual, NotEqual.class);
		map.put(FunctionTokens.notIn, NotIn.class);

		map.put(FunctionTokens.or, Or.class);

		map.put(FunctionTokens.padLeft, PadLeft.class);
		map.put(FunctionTokens.padRight, PadRight.class);
		map.put(FunctionTokens.procVar, ProcVar.class);

		map.put(FunctionTokens.rand, Rand.class);
		map.put(FunctionTokens.replace, com.pelrizo.more.util.java.e.functions.Replace.class);
		map.put(FunctionTokens.round, com.pelrizo.more.util.java.e.functions.RoundFunction.class);

		map.put(FunctionTokens.setDifference, SetDifferenceFunction.class);
		map.put(FunctionTokens.substring, SubstringFunction.class);
		map.put(FunctionTokens.subtract, SubtractFunction.class);
		map.put(FunctionTokens.systemVar, SystemVarFunction.class);
		map.put(FunctionTokens.startsWith, StartsWithFunction.class);

		map.put(FunctionTokens.time, TimeFunction.class);
		map.put(FunctionTokens.trim, TrimFunction.class);
		map.put(FunctionTokens.trimLeft, TrimLeftFunction.class);
		map.put(FunctionTokens.trimRight, com.pelrizo.more.util.java.e.functions.TrimRightFunction.class);

		map.put(FunctionTokens.variableToken, VarFunction.class);

		map.put(FunctionTokens.year, YearFunction.class);
		map.put(FunctionTokens.readValue, Read.class);

		map.put(FunctionTokens.element, com.pelrizo.more.util.java.e.functions.ElementFunction.class);

		map.put(FunctionTokens.resource, Resource.class);
		map.put(FunctionTokens.strFormat, StringFormatFunction.class);

		map.put(FunctionTokens.upper, UpperFunction.class);
		map.put(FunctionTokens.lower, Lower.class);
		map.put(FunctionTokens.removeDiacritics, RemoveDiacritics.class);
		map.put(FunctionTokens.sessionVar, SessionVarFunction.class);
		map.put(FunctionTokens.seconds, com.pelrizo.more.util.java.e.functions.SecondsFunction.class);
		map.put(FunctionTokens.dateFormat, com.pelrizo.more.util.java.e.functions.DateFormatFunction.class);
		map.put(FunctionTokens.month, Month.class);
		map.put(FunctionTokens.function, com.pelrizo.more.util.java.e.functions.FunctionOperation.class);
		map.put(FunctionTokens.regex, com.pelrizo.more.util.java.e.functions.Regex.class);

		return map;
	}

	@Override
	public String getTitle() {
		return "MORE";
	}

	/**
	 * The "channel.name" setting with a fixed default; getSource starts with it.
	 */
	@Override
	public String getSubtitle() {
		return com.pelrizo.more.util.java.Settings.getString("channel.name", "MORE-channel-java-android");
	}

	@Override
	public String getAppVersion() {
		// A null versionName becomes the text "null" through String.valueOf; isRunning compares
		// this text and start stores it.
		String appVersion;

		try {
			// Returns the package version name, or an empty string when it cannot be read.
			appVersion = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (Exception e) {
			appVersion = "";
			Logger.debug(log, "error getting package info ", e);
		}

		return appVersion;
	}

	@Override
	public String getSource() {
		// Fields are joined by "; " in this order: subtitle, app version, locale, time-zone name,
		// phone or tablet, OS release, screen metrics, model and manufacturer, then the optional
		// position info.
		StringBuilder source = new StringBuilder();
		source.append(getSubtitle());
		source.append("; ");
		source.append(getAppVersion());
		source.append("; ");
		source.append(Locale.getDefault().toString());
		source.append("; ");
		source.append(java.util.Calendar.getInstance().getTimeZone().getDisplayName());
		source.append("; ");
		// isReady() is true on devices DeviceUtils does not report as tablets.
		source.append(isReady() ? "Android" : "Android Tablet");
		source.append("; ");
		source.append(android.os.Build.VERSION.RELEASE);
		source.append("; ");
		// The screen part reads "[xdpi,ydpi] density [width,height]"; for example, an XXHIGH
		// screen gives "[403.4,403.0] xxdpi [1080,1920]".
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Densities without a case below keep their numeric dpi. For example, 420 appears as
		// "420".
		String densityCode = "" + metrics.densityDpi;
		switch (metrics.densityDpi) {
		case DisplayMetrics.DENSITY_HIGH:
			densityCode = "hdpi";
			break;
		case DisplayMetrics.DENSITY_LOW:
			densityCode = "ldpi";
			break;
		case DisplayMetrics.DENSITY_TV:
			densityCode = "tv";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			densityCode = "mdpi";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			densityCode = "xdpi";
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			densityCode = "xxdpi";
			break;
		case DisplayMetrics.DENSITY_XXXHIGH:
			densityCode = "xxxdpi";
			break;
		}
		source.append("[");
		source.append(metrics.xdpi);
		source.append(",");
		source.append(metrics.ydpi);
		source.append("] ");
		source.append(densityCode);
		source.append(" [");
		source.append(metrics.widthPixels);
		source.append(",");
		source.append(metrics.heightPixels);
		source.append("]; ");
		source.append(android.os.Build.MODEL);
		source.append("; ");
		source.append(android.os.Build.MANUFACTURER);
		// Position info is appended only when "communication.send.location" is enabled.
		if (Settings.getBoolean("communication.send.location", false)) {
			source.append("; GPSConnectorInfo: [");
			// The GPS connector is reached by name through ConnectorRegistry, and its result is
			// appended as is, so a null result shows as "null".
			source.append(ConnectorRegistry.execute("gps", "getLastPositionInfo", null));
			source.append("]");
		}
		return source.toString();
	}

	/**
	 * A per-install UUID, created on the first call and persisted. It stays stable until the app's
	 * preferences are cleared.
	 */
	@Override
	public String getCategory() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String ident = pref.getString("MORE-UUID", null);
		// Only a missing key creates a new ID; a stored value, even an empty one, is returned as
		// it is.
		if (ident == null) {
			SharedPreferences.Editor editor = pref.edit();
			ident = UUID.randomUUID().toString();
			editor.putString("MORE-UUID", ident);
			editor.commit();
		}
		return ident;
	}

	/**
	 * Null until postInit has created the channel.
	 */
	public MainKernel getChannelInstance() {
		return this.channel;
	}

	public void initProperties() {
		long perf = System.currentTimeMillis();
		// The setting files load first; each override below then replaces a value loaded here.
		com.pelrizo.more.util.android.SettingsReader.init(this);
		Logger.info(log, "Channel Profiler-micro: Properties init {0}ms", System.currentTimeMillis() - perf);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		// "debug.build" is overridden only when the stored preference is true. A stored false
		// leaves the setting file's value.
		if (pref.getBoolean("debug.build", false)) {
			com.pelrizo.more.util.android.SettingsReader.setValue("debug.build", true);
			Logger.info(log, "debug.build = " + com.pelrizo.more.util.android.SettingsReader.getObject("debug.build") + " (overridden @ shared preferences)");
		}

		// The next four overrides share one rule: a stored string for the key replaces the
		// setting, and a missing key leaves the file's value.
		String ovr = pref.getString("sync.server", null);
		if (ovr != null) {
			com.pelrizo.more.util.android.SettingsReader.setValue("sync.server", ovr);
			Logger.info(log, "sync.server = " + ovr + " (overridden @ shared preferences)");
		}

		ovr = pref.getString("orgunit", null);
		if (ovr != null) {
			com.pelrizo.more.util.android.SettingsReader.setValue("orgunit", ovr);
			Logger.info(log, "orgunit = " + ovr + " (overridden @ shared preferences)");
		}

		ovr = pref.getString("group", null);
		if (ovr != null) {
			com.pelrizo.more.util.android.SettingsReader.setValue("group", ovr);
			Logger.info(log, "group = " + ovr + " (overridden @ shared preferences)");
		}

		ovr = pref.getString("database.host", null);
		if (ovr != null) {
			com.pelrizo.more.util.android.SettingsReader.setValue("database.host", ovr);
			Logger.info(log, "database.host = " + ovr + " (overridden @ shared preferences)");
		}
		// "data.online" uses contains() so that a stored false still overrides the setting.
		if (pref.contains("data.online")) {
			// The false default never applies, because the key is known to exist; the stored value
			// is copied as is.
			boolean dtOffline = pref.getBoolean("data.online", false);
			com.pelrizo.more.util.android.SettingsReader.setValue("data.online", dtOffline);
			Logger.info(log, "data.online = " + dtOffline + " (overridden @ shared preferences)");
		}

		ovr = pref.getString("language", null);
		// An empty stored language is ignored, whereas the string overrides above accept any
		// non-null value, including an empty one.
		if (!StringUtils.isEmpty(ovr)) {
			com.pelrizo.more.util.android.SettingsReader.setValue("language", ovr);
			Logger.info(log, "language = " + ovr + " (overridden @ shared preferences)");
		}

		// perf is not reset, so this figure covers the setting files and the overrides together.
		Logger.info(log, "Channel Profiler-micro: SharedPreferences init {0}ms", System.currentTimeMillis() - perf);
	}

	/**
	 * Empty hook that init calls after loadAssemblies and before postInit.
	 */
	protected void onPreInit() {

	}

	/**
	 * Called from postInit once the model store is set; by default it only starts the wear gateway
	 * that onActivityResumed resumes.
	 */
	protected void initCommunications() {
		com.pelrizo.more.util.wear.WearGateway.init(this);
	}

	/**
	 * The "build" setting, "N/A" when unset.
	 */
	public String getBuild() {
		return Settings.getString("build", "N/A");
	}

	/**
	 * Fully qualified class names from the subclass; loadAssemblies loads each with Class.forName.
	 */
	protected abstract String[] getAssemblyNames();

	/**
	 * Registers every token-to-class map. Within one HashMap, a repeated key keeps the class from
	 * the last put.
	 */
	protected void loadAssemblies() {
		// Formula operations, layouts, menus and field controls each go to their own registry.
		FormulaEvaluator.registerOperationMap(getUtilActivityClasses());

		com.pelrizo.more.channel.events.UILayout.registerLayouts(getPresentationClasses());
		com.pelrizo.more.channel.javaandroid.presentation.MenuView.registerMenus(getPresentationMap());
		com.pelrizo.more.channel.javaandroid.fieldviews.FieldView.registerControls(getControlClasses());

		// The four KernelChannel maps are registered in this order: fields, actions, storage,
		// connectors.
		com.pelrizo.more.channel.field.KernelChannel.registerTypeMap(getFieldClasses());
		com.pelrizo.more.channel.field.KernelChannel.registerTypeMap(getChannelClasses());
		com.pelrizo.more.channel.field.KernelChannel.registerTypeMap(getUtilClasses());
		com.pelrizo.more.channel.field.KernelChannel.registerTypeMap(getConnectorClasses());
		// A named class that cannot be loaded is logged and skipped. The remaining classes are
		// still registered.
		String[] names = getAssemblyNames();
		// This is the imported utility list, not java.util.ArrayList.
		ArrayList classes = new ArrayList();

		for (int i = 0; i < names.length; i++) {
			String clazz = names[i];
			try {
				classes.add(Class.forName(clazz));
			} catch (ClassNotFoundException ex) {
				Logger.error(log, "Class " + clazz + " not found");
			}
		}
		// Only classes that loaded are passed; when none did, registerTypes gets an empty array.
		com.pelrizo.more.channel.field.KernelChannel.registerTypes((Class[]) classes.toArray(new Class[classes.size()]));
	}

	/**
	 * Maps device feature tokens to connector classes; loadAssemblies registers this map last.
	 */
	public HashMap getConnectorClasses() {
		HashMap connectors = new HashMap();

		connectors.put(DeviceFeatures.CAMERA, com.pelrizo.more.channel.javaandroid.connectors.CameraConnector.class);
		connectors.put(DeviceFeatures.VIDEO_CAMERA, com.pelrizo.more.channel.javaandroid.connectors.VideoCameraConnector.class);
		connectors.put(DeviceFeatures.GPS, com.pelrizo.more.channel.javaandroid.connectors.GpsConnector.class);
		connectors.put(DeviceFeatures.PHONE, com.pelrizo.more.channel.javaandroid.connectors.TelephonyConnector.class);
		connectors.put(DeviceFeatures.GMAPS, com.pelrizo.more.channel.javaandroid.connectors.GoogleMapsConnector.class);
		connectors.put(DeviceFeatures.PDF_EXPORT, com.pelrizo.more.channel.javaandroid.connectors.PdfExportConnector.class);
		connectors.put(DeviceFeatures.XLS_EXPORT, com.pelrizo.more.channel.javaandroid.connectors.XlsExportConnector.class);
		connectors.put(DeviceFeatures.CSV_EXPORT, com.pelrizo.more.channel.javaandroid.connectors.CsvExportConnector.class);
		connectors.put(DeviceFeatures.MAIL_FILE, com.pelrizo.more.channel.javaandroid.connectors.EmailFileConnector.class);
		connectors.put(DeviceFeatures.OPEN_FILE, com.pelrizo.more.channel.javaandroid.connectors.OpenFileConnector.class);
		connectors.put(DeviceFeatures.SMS_CAPTURE, com.pelrizo.more.channel.javaandroid.connectors.SmsCaptureConnector.class);
		connectors.put(DeviceFeatures.CONTACTS, com.pelrizo.more.channel.javaandroid.connectors.ContactsConnector.class);
		connectors.put(DeviceFeatures.LOCAL_NOTIFICATION, LocalNotificationsConnector.class);
		connectors.put(DeviceFeatures.CALENDAR_EVENTS, com.pelrizo.more.channel.javaandroid.connectors.CalendarConnector.class);
		return connectors;
	}

	/**
	 * SQLite is the only storage class mapped; loadAssemblies registers this map third.
	 */
	public HashMap getUtilClasses() {
		HashMap connectors = new HashMap();
		connectors.put(StorageFeatures.SQLITE, com.pelrizo.more.util.java.sqlite.SqliteDatabase.class);
		return connectors;
	}

	/**
	 * Maps layout position tokens to field control view classes; loadAssemblies passes it to
	 * FieldView.registerControls.
	 */
	protected HashMap getControlClasses() {
		HashMap controls = new HashMap();

		controls.put(LayoutPositions.BASE, com.pelrizo.more.channel.javaandroid.fields.controls.BaseFieldView.class);
		controls.put(LayoutPositions.HORIZONTAL, com.pelrizo.more.channel.javaandroid.fields.controls.HorizontalLabeledField.class);
		controls.put(LayoutPositions.HORIZONTAL_RIGHT, com.pelrizo.more.channel.javaandroid.fields.controls.HorizontalRightControl.class);
		controls.put(LayoutPositions.BOTTOM, com.pelrizo.more.channel.javaandroid.fields.controls.BottomControl.class);

		return controls;
	}

	/**
	 * True on the first run and whenever the installed version name differs from the one recorded
	 * by start(). For example, a stored "10.1" with "10.2" installed gives true until start()
	 * runs.
	 */
	@Override
	public boolean isRunning() {
		// The "" default covers the first run. When getAppVersion also returns "", as it does when
		// package info cannot be read, both sides are "" and this reports false even then.
		Object last = this.getAttributeOrDefault("lastSeenChannelVersion", "");
		return !last.equals(this.getAppVersion());
	}

	@Override
	public void start() {
		// Records the installed version, which keeps isRunning false until the app version
		// changes.
		this.setAttribute("lastSeenChannelVersion", this.getAppVersion());
	}

	@Override
	public void pause() {

	}

	/**
	 * The old reference is cleared first. If there is no decor view, progressDialog stays null and
	 * isProgressShowing() reports false.
	 */
	protected void createProgressDialog() {
		progressDialog = null;
		// getDecorView2 returns an Object that must be a View for this cast.
		View decor = (View) channel.getDecorView2();
		if (decor == null) {
			return;
		}
		// The dialog is built from the decor view's context, not the application's, with this
		// application as its owner.
		progressDialog = new ProgressDialog2(this, decor.getContext(), LinearLayout.HORIZONTAL);
	}

	@Override
	public void resume() {
		// resume() shows the loading progress through closeScreen(), and reset() hides it again.
		this.closeScreen(ResourceManager.resolveKey("Loading..."));
	}

	/**
	 * The other half of the count started in closeScreen(). The decrement is clamped at zero, so
	 * calling reset() more often than closeScreen() cannot drive the count negative. With no
	 * dialog it only adjusts the count and returns.
	 */
	@Override
	public void reset() {
		synchronized (progressLock) {
			pendingProgressCount = Math.max(pendingProgressCount - 1, 0);
			if (progressDialog == null) {
				return;
			}
		}

		// Like the show path in closeScreen(), this runs outside progressLock so the wait does not
		// hold the lock.
		DeviceUtils.runAndWait(new DismissProgressTask(this));
	}

	/**
	 * Judged by the dialog reference alone, not by pendingProgressCount.
	 */
	public boolean isProgressShowing() {
		synchronized (progressLock) {
			return progressDialog != null;
		}
	}

	/**
	 * Tablet detection comes from DeviceUtils alone; getSessionId and getSource both follow this
	 * answer.
	 */
	@Override
	public boolean isReady() {
		return !DeviceUtils.isTablet(getApplicationContext());
	}

	@Override
	public String getSessionId() {
		return this.isReady() ? "phone" : "tablet";
	}

	/**
	 * The account list is kept as one serialized string under "accounts". This returns null when
	 * there are no accounts.
	 */
	@Override
	public Sequence getItems() {
		String stream = (String) findScreen("accounts");
		if (!StringUtils.isEmpty(stream)) {
			return (Sequence) Deserializer.deserialize(stream);
		}
		return null;
	}

	/**
	 * Hook for subclasses; postInit casts the result to MainAndroid.
	 */
	protected MainKernel createSession(SessionSettings session, ConnectorInfo connectorInfo) {
		return new MainAndroid(session, connectorInfo);
	}

	public void onActivityResult(MOREActivity activity, int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Accounts are identified by "code" together with "orgunit". The method returns true only when
	 * the entry was appended, and an existing entry is never updated.
	 */
	protected boolean addAccount(Dictionary2 entry) {
		boolean preExisted = false;

		// With no stored list a new one is started, so the first account creates the "accounts"
		// key.
		Sequence items = this.getItems();
		if (items == null) {
			items = new ArrayList();
		}

		for (int i = 0; i < items.count(); i++) {
			Dictionary2 item = (Dictionary2) items.get(i);
			if (item.get("code").equals(entry.get("code")) && item.get("orgunit").equals(entry.get("orgunit"))) {
				preExisted = true;
				break;
			}
		}

		if (!preExisted) {
			items.add(entry);
			// The whole list is serialized and stored again as one string, which getItems reads
			// back.
			this.setAttribute("accounts", Serializer.serialize(items));
		}

		return !preExisted;
	}

	/**
	 * A null entry selects the default database. Switching to the session's current user and
	 * orgunit returns early without releasing anything.
	 */
	public void switchAccount(Dictionary2 ob, boolean clear) {
		String user = null;
		String orgunit = null;

		if (ob != null) {
			user = (String) ob.get("code");
			orgunit = (String) ob.get("orgunit");
			if (channel.getSession().getUser() != null && channel.getSession().getUser().equals(user) && channel.getSession().getOrgunit().equals(orgunit)) {
				return;
			}
		}

		// With clear set, the channel quits before its databases are released and the name
		// changes.
		if (clear)
			channel.quit();

		String dbname = ChannelApplication.buildDatabaseName(user, orgunit);
		EntityStore entityStore = new EntityStore(channel.getMenu());
		// Open connections are closed before the stored name changes.
		entityStore.releaseDatabases();
		// The new database name is stored before the 9.5 upgrade and the open below, which both
		// act on the newly selected account.
		setAttribute("databaseName", dbname);

		if (clear) {
			upgradeDatabaseTo95(channel);
		}
		// Without clear, the result is not checked and no login screen is shown; canHandle takes
		// this quiet path.
		boolean opened = entityStore.setDatabaseNamesFor(dbname);

		if (clear) {
			// Only the default database is recreated when it cannot be opened. An account database
			// that fails to open is left as it is.
			if (ob == null && !opened) {
				ModelStore.getInstance((UserSession) null).createDatabase();
			}

			// The login screen follows every switch made with clear, whether or not the database
			// opened.
			channel.showLoginScreen();
		}

	}

	/**
	 * Stored under "userResource" in each account canHandle registers; it is null unless a
	 * subclass returns a value.
	 */
	protected byte[] getUserResource(UserSession session) {
		return null;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// true selects online mode and false offline, set globally on Communication.
		if (enabled) {
			Communication.setMode(ConnectionMode.ONLINE);
		} else {
			Communication.setMode(ConnectionMode.OFFLINE);
		}
	}

	/**
	 * A null or guest session switches to the default database without clearing. A real user is
	 * registered first, then switched to. The method returns true only for an account not seen
	 * before.
	 */
	@Override
	public boolean canHandle(UserSession s) {
		boolean isNew = false;

		if (s == null || s.isGuest()) {
			this.switchAccount(null, false);
		} else {
			Dictionary2 ob = new Hashtable();
			ob.put("code", s.getUser());
			ob.put("name", s.getUserName());
			ob.put("userResource", getUserResource(s));
			ob.put("login", s.getUserLogin());
			ob.put("orgunit", s.getOrgunit());
			ob.put("orgunitName", s.getOrgunitName());
			// The account is added before the switch, so getItems already lists it when its
			// database opens.
			isNew = addAccount(ob);
			switchAccount(ob, false);
		}
		return isNew;
	}

	@Override
	public int getId() {
		// Read from the "channel" setting, 5 when unset; postInit passes it into the LoginSession.
		return com.pelrizo.more.util.java.Settings.getInt("channel", 5);
	}

	@Override
	public String getVersion() {
		return "10.2";
	}

	public void onActivityCreated(Activity activity) {

	    // Runs the same compatibility setup as onCreate, again for each activity created on
	    // Gingerbread or later.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	      LegacyCompat.setup();

	    }
	}

	public void init() {
		long perf = System.currentTimeMillis();

		// Device facts and the log buffer come first, so every later step can log and query the
		// device.
		DeviceUtils.init(this);
		com.pelrizo.more.util.logbuffer.AndroidLogger.init();
		Logger.info(log, "Channel Profiler-micro: Log init {0}ms", System.currentTimeMillis() - perf);
		// The previous default handler is handed to CrashHandler so the two are chained rather
		// than replaced.
		Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, defaultHandler));

		// Properties must be loaded before any setting is read below, such as the reporting key
		// and getSource().
		initProperties();

		com.pelrizo.more.util.logbuffer.AndroidLogger.init();
		// The crash reporter starts only when its API key setting is non-empty, and that setting
		// is readable only because initProperties ran above.
		String crittecismKey = Settings.getString("crittercismapikey");

		if (!StringUtils.isEmpty(crittecismKey)) {
			com.crittercism.app.Crittercism.initialize(getApplicationContext(), crittecismKey);
		}

		// getSource here already reflects the overrides that initProperties applied.
		Logger.info(log, "Starting MORE Channel [" + getSource() + "]...");
		long perf2 = System.currentTimeMillis();
		// All type maps must be registered before postInit() creates the channel and builds fields
		// from them.
		loadAssemblies();

		Logger.info(log, "Channel Profiler-micro: Assemblies loaded in {0}ms", System.currentTimeMillis() - perf2);

		// onPreInit runs after all maps are registered and right before postInit.
		this.onPreInit();
		this.postInit();

		Logger.info(log, "MORE Channel Started");
		long timeToStart = System.currentTimeMillis() - perf;
		Logger.info(log, "Channel Profiler-macro: started in {0}ms", timeToStart);
	}

	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void setLabel(String text) {
	}

	@Override
	public void setCaption(String text) {
	}

	public void onActivityStopped(Activity activity) {
	
	}

	/**
	 * Every resumed activity resumes the wear gateway that initCommunications started.
	 */
	public void onActivityResumed(Activity activity) {
		com.pelrizo.more.util.wear.WearGateway.resume();
	}

	public void onStatusChanged(String txt) {
	}

	@Override
	public void showScreen(String name) {
	}

	@Override
	public void hideScreen(String name) {
	}

	@Override
	public void openScreen(String name) {
	}

	/**
	 * Shows the progress dialog as part of a reference count shared with reset(). Every call adds
	 * one to pendingProgressCount under progressLock, but only the call that finds no dialog goes
	 * on to show one. Nested loading steps therefore reuse the dialog that is already open instead
	 * of stacking new ones.
	 */
	@Override
	public void closeScreen(String cookie) {
		synchronized (progressLock) {
			pendingProgressCount++;
			if (progressDialog != null) {
				return;
			}
		}
		// Runs after the lock is released, so the wait for the show task never happens while
		// progressLock is held. Holding the lock during the wait would block every other caller of
		// closeScreen, reset and isProgressShowing for that time.
		DeviceUtils.runAndWait(new ShowProgressTask(this, cookie));
	}

	/**
	 * A null cookie falls back to the resolved "Loading..." text, the same text resume shows.
	 */
	public void scheduleProgressMessage(String cookie) {
		if (cookie == null) {
			cookie = ResourceManager.resolveKey("Loading...");
		}
		// A message with no dialog on screen is dropped rather than queued.
		synchronized (progressLock) {
			if (progressDialog == null) {
				return;
			}
		}
		// The first message after a dialog appears is delivered at once and synchronously. Only
		// later messages go through the timer.
		if (!this.progressMessageShown) {
			this.progressMessageShown = true;
			DeviceUtils.runAndWait(new DeliverMessageTask(this, cookie));
		} else {
			if (this.progressMessageTimer != null) {
				this.progressMessageTimer.cancel();
			}
			// further updates are coalesced and delivered after a short delay
			this.progressMessageTimer = new java.util.Timer();
			// Each new update cancels the pending timer and schedules its own, so only the last
			// update in a burst is delivered. For example, after the first message, updates at 0,
			// 500 and 1000 ms deliver only the one from 1000 ms, at about 2500 ms.
			this.progressMessageTimer.schedule(new DelayedDeliverTask(this, cookie), 1500);
		}
	}

	/**
	 * Reads a stored preference. It returns null when the key is absent, so ValueUtils.toBoolean
	 * on the result handles one-time flags that were never set.
	 */
	@Override
	public Object findScreen(String endpoint) {

		return this.getAttributeOrDefault(endpoint, null);

	}

	/**
	 * Removes the key entirely. This is the only way to clear a value, since setAttribute ignores
	 * null values.
	 */
	@Override
	public void selectScreen(String endpoint) {
		if (!StringUtils.isEmpty(endpoint)) {
			SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
			ed.remove(endpoint);
			ed.commit();
		}
	}

	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before any other start-up step, so it is in place while init runs.
		StringUtils.setErrorHandler(new com.pelrizo.more.util.android.WeakDictionary());

		// Failures here and in init() are logged and never thrown, so onCreate() always returns.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				LegacyCompat.setup();
			}
		} catch (Exception e) {
			Logger.error(log, "Main", e);
		}
		try {

			// init runs after the compatibility step even when that step threw.
			this.init();
		} catch (Exception e) {
			Logger.error(log, "Main", e);

			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				channel.showErrorKey(ResourceManager.getText("mbpm-fatalerror", null, null));
			}
		}

	}

	@Override
	public void onLowMemory() {
		// Only logs; nothing is freed here.
		super.onLowMemory();
		Logger.debug(log, "Low memory reported in Channel!!!");
	}

	/**
	 * The cancellation signal is cancelled first so pending work sees it before the databases are
	 * released. The logger is shut down last so every earlier step can still log.
	 */
	@Override
	public void stop() {
		if (cancellationSignal != null)
			cancellationSignal.cancel();
		// A DatabaseChannel built with a null model, used here only to release the open databases.
		new DatabaseChannel(null).releaseDatabases();
		ConnectorRegistry.stop();
		ModelStore.clearModelCache();

		Logger.info(log, "Closed");
		com.pelrizo.more.util.logbuffer.AndroidLogger.shutdown();
	}

	/**
	 * Removes an account from the stored list. It needs a stored list and a non-empty user and
	 * orgunit, and removes only the first matching entry.
	 */
	@Override
	public void addItem(Dictionary2 ob) {
		// ob must be non-null, since its fields are read before any check.
		String user = (String) ob.get("code");
		String orgunit = (String) ob.get("orgunit");
		Sequence items = this.getItems();
		if (items == null || StringUtils.isEmpty(user) || StringUtils.isEmpty(orgunit)) {
			return;
		}
		for (int i = 0; i < items.count(); i++) {
			Dictionary2 item = (Dictionary2) items.get(i);
			if (user.equals(item.get("code")) && orgunit.equals(item.get("orgunit"))) {
				// The loop stops right after the removal, so the shift caused by removeAt never
				// skips an entry.
				items.removeAt(i);

				// When the removed account is the active one, the channel switches to the first
				// remaining account, or to the default database when none remain. The switch
				// releases the open database before its files are deleted below.
				if (channel.getSession().getUser() != null && channel.getSession().getUser().equals(user) && channel.getSession().getOrgunit().equals(orgunit)) {
					if (items.count() > 0) {
						// removeItem switches with clear set, so the channel quits and shows the
						// login screen before the account's files are deleted below.
						removeItem((Dictionary2) items.get(0));
					} else {
						removeItem(null);
					}
				}

				String dbname = ChannelApplication.buildDatabaseName(user, orgunit);
				// Each account owns two files. For example, "X_u1_o2.db3" and "X_u1_o2_S.db3" are
				// both deleted.
				File fc = ChannelApplication.getDatabaseFile(dbname + ".db3");
				if (fc.exists()) {
					fc.delete();
				}
				fc = ChannelApplication.getDatabaseFile(dbname + "_S.db3");
				if (fc.exists()) {
					fc.delete();
				}
				break;
			}
		}
		// The list is written back even when no entry matched, so it is always re-serialized.
		this.setAttribute("accounts", Serializer.serialize(items));
	}

	@Override
	public void removeItem(Dictionary2 session) {
		// Switches with clear set: the channel quits, the database for the entry, or the default
		// one for null, is selected and opened, and the login screen is shown.
		this.switchAccount(session, true);
	}

}
