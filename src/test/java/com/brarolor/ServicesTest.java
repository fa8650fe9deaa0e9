package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.android.vending.billing.PlayBillingService;
import com.brarolor.billing.BillingResult;
import com.brarolor.billing.BrarolorInAppPurchaseManager;
import com.brarolor.billing.Purchase;
import com.brarolor.billing.PurchaseListener;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.iid.InstanceID;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.connectors.writer.CsvExporter;
import com.pelrizo.more.channel.javaandroid.fields.controls.ImageItemControl;
import com.pelrizo.more.channel.javaandroid.gcm.GCMListenerService;
import com.pelrizo.more.channel.javaandroid.gcm.GCMRegistrationIntentService;
import com.pelrizo.more.channel.javaandroid.presentation.control.DebugPreferencesActivity;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.android.SettingsReader;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.rules.QueryRules;
import com.pelrizo.more.util.java.serialization.Serializer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * The app's services, each reached from the start of the logged-in app: push notifications, the
 * paired watch, the formula language, the UI resources and localisation texts, analytics screen
 * views with the crash handler and the log buffer, buying credits and the slideshow tours. The
 * hosts that are not here are the stand-ins of stubs/ (gcm, iid, wearable, analytics, Crittercism,
 * billing) and Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class ServicesTest extends AppTestBase {
	/** The app of a build whose settings turn file logging and crash reporting on. */
	public static class LoggingApp extends StartApp {
		@Override
		public void initProperties() {
			super.initProperties();
			SettingsReader.setValue("filelog", true);
			SettingsReader.setValue("crittercismapikey", "sv-crash-key");
		}
	}

	/** The app on a device where buying credits is turned on (the buyCredits.show preference). */
	public static class BillingApp extends StartApp {
		@Override
		public void onCreate() {
			android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("buyCredits.show", true).commit();
			super.onCreate();
		}
	}

	/** What a purchase listener hears. */
	static class Purchases implements PurchaseListener {
		final List<String> heard = new java.util.ArrayList<>();

		@Override
		public void onSetupFinished() {
		}

		@Override
		public void onPurchaseFinished(Purchase purchase, BillingResult result) {
			heard.add((result.isSuccess() ? "bought " : "failed ") + (purchase == null ? null : purchase.getSku()));
		}

		@Override
		public void onPurchaseFailed(Purchase purchase, int credits) {
			// the manager grants the credits through this call
			heard.add("granted " + credits);
		}

		@Override
		public void onBillingSupported(boolean supported) {
		}
	}

	/** The store answers unpaid again. */
	@After
	public void unsell() {
		PlayBillingService.reset();
	}

	/** A GCM message as the gcm stand-in receives it: the alert and the serialized content. */
	private static void push(String alert, String... content) {
		Dictionary2 extras = new Hashtable();
		for (int i = 0; i < content.length; i += 2)
			extras.put(content[i], content[i + 1]);
		Intent message = new Intent(GcmListenerService.ACTION_RECEIVE).putExtra("from", "sv-sender").putExtra("alert", alert)
				.putExtra("content", Serializer.serialize(extras));
		Robolectric.buildService(GCMListenerService.class, message).create().startCommand(0, 1);
	}

	@Test
	@Config(shadows = FbPlayServices.class)
	public void pushRegistersShowsMessagesAndOpensTheirActions() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = new AppDriver();
		// the user's settings turn push on, with the sender id
		app.login("sv.user", "sv123");
		Intent registration = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GCMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
		// the service stops itself after its work; the token it registered stays
		Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().handleIntent().destroy();
		app.settle();
		Dictionary2 registered = (Dictionary2) StartApp.server.rows("pushRegistration").get(0);
		assertEquals(InstanceID.getInstance(app.activity).getToken("sv-sender", "GCM", null), registered.get("token"));
		assertEquals(((Brarolor) RuntimeEnvironment.getApplication()).getCategory(), registered.get("code"));

		// in the foreground: a plain message as an alert, one with an action as a choice that opens it
		push("Plain news");
		assertTrue(app.texts().toString(), waitFor("Plain news").contains("Plain news"));
		app.tap("OK");
		push("Stock is low", "action.0", "sv.push.msg", "action.0.name", "See", "message", "Porto needs apples");
		assertTrue(app.texts().toString(), waitFor("Stock is low").contains("See"));
		app.tap("See");
		assertTrue(app.texts().toString(), waitFor("Porto needs apples").contains("Porto needs apples"));
		app.tap("OK");

		// in the background: a notification whose tap opens its action
		app.controller.pause();
		push("Order shipped", "action.0", "sv.push.msg", "message", "Order 7 left the store");
		app.settle();
		ShadowNotificationManager notifications = Shadows.shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE));
		assertEquals(1, notifications.size());
		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("Order shipped", shown.extras.getString(Notification.EXTRA_TEXT));
		// a second notification's tap carries its own message
		push("Parcel late", "action.0", "sv.push.msg", "message", "Order 8 is late");
		app.settle();
		for (Notification later : notifications.getAllNotifications())
			if ("Parcel late".equals(later.extras.getString(Notification.EXTRA_TEXT)))
				assertEquals("Order 8 is late", Shadows.shadowOf(later.contentIntent).getSavedIntent().getStringExtra("message"));
		assertEquals(2, notifications.size());
		// the app's activity was closed meanwhile; the tap starts it, and after the login the action opens
		Intent tapped = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
		app.controller.stop().destroy();
		app = new AppDriver(tapped);
		app.login("sv.user", "sv123");
		assertTrue(app.texts().toString(), waitFor("Order 7 left the store").contains("Order 7 left the store"));
	}

	@Test
	public void pairedWatchIsServedByTheAppAndItsDatabase() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowLooper.idleMainLooper();
		FbWatch watch = new FbWatch();
		// with the app not on the screen, WakeUp starts it
		assertEquals("WakeUpFinished", watch.ask("ChannelAndroid", "WakeUp", "WakeUp"));
		Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MOREActivity.class.getName(), started.getComponent().getClassName());
		app = new AppDriver(started);
		app.type("E-Mail", "sv.user");
		app.type("Password", "sv123");
		app.tap("Remember");
		app.tap("Enter");

		// settings: one set, then a list read
		assertNull(watch.ask("ChannelAndroid", "SettingsOperation", map("operation", "set", "key", "sv.watch.face", "value", "round")));
		assertEquals(Arrays.asList("round", null), list(watch.ask("ChannelAndroid", "SettingsOperation",
				map("operation", "get", "keys", new ArrayList(new Object[] { map("key", "sv.watch.face"), map("key", "sv.watch.none") })))));
		// the login: the last session and whether it logs in by itself
		Dictionary2 session = (Dictionary2) watch.ask("ChannelAndroid", "Login", map("operation", "getLastSessionDictionary", "isGuest", "false"));
		assertEquals("sv.U01", session.get("user"));
		assertEquals(Boolean.TRUE, watch.ask("ChannelAndroid", "Login", map("operation", "canDoAutoLogin", "isGuest", "false")));
		// a connector's operation, and flows by type and by code
		assertEquals(new CsvExporter().getMimeType(), watch.ask("ChannelAndroid", "Connector", map("connector", "csvexport", "operation", "suggestedMimeType")));
		insert("SvSlide", "code", "S1", "name", "Welcome");
		assertEquals(1, watch.ask("ChannelAndroid", "Flow", map("flowType", "count", "entity", "SvSlide")));
		long opened = watch.send("ChannelAndroid", "Flow", map("flow", "sv.push.msg", "message", "From the watch"));
		assertTrue(app.texts().toString(), waitFor("From the watch").contains("From the watch"));
		app.tap("OK");
		assertNull(watch.answer("Flow", opened));

		// the database: the watch reads, counts and changes the app's rows, and adds and deletes its own
		String db = DatabaseChannel.getDefaultDatabaseName() + ".db3";
		QueryRules s1 = new QueryRules();
		s1.addEqual("code", "S1");
		assertEquals("Welcome", ((Dictionary2) ((Sequence) database(watch, db, "read", "rules", s1.toMap())).get(0)).get("name"));
		assertEquals(1, database(watch, db, "update", "arguments", map("picture", "S1.png"), "rules", s1.toMap()));
		assertEquals("S1.png", row(deviceRows("SvSlide"), "code", "S1").get("picture"));
		assertTrue(((Dictionary2) database(watch, db, "columnTypes")).contains("picture"));
		// create answers the new row's id
		Object id = database(watch, db, "create", "attributes", map("code", "W1", "name", "From the watch"));
		QueryRules w1 = new QueryRules();
		w1.addEqual("code", "W1");
		assertEquals(id, ((Dictionary2) ((Sequence) database(watch, db, "read", "rules", w1.toMap())).get(0)).get("id"));
		assertEquals(1, database(watch, db, "readCount", "rules", w1.toMap()));
		assertEquals(1, database(watch, db, "delete", "rules", w1.toMap()));
		assertEquals(0, database(watch, db, "readCount", "rules", w1.toMap()));
	}

	/** The answer of the app's database to the watch's operation on SvSlide. */
	private static Object database(FbWatch watch, String db, String operation, Object... arguments) throws InterruptedException {
		Dictionary2 message = map(arguments);
		message.put("operation", operation);
		message.put("entity", "SvSlide");
		return watch.ask("ConnectionSQL" + db, "ConnectionWear" + db, message);
	}

	@Test
	public void formulaFieldsComputeWithTheRegisteredFunctions() {
		start();
		app.menu("SV formula");
		typeAfter("Name", "ana");
		// concat, upper, if and > as the app registers them
		assertEquals("ANA: short", shown("Summary"));
		typeAfter("Minutes", "90");
		assertEquals("ANA: long", shown("Summary"));
		// Brarolor's formattedtimespan, of (* minutes 60000) milliseconds
		assertEquals("1.5 h", shown("Span"));
	}

	@Test
	public void resourcesShowTextsAndImagesOfTheModelAndTheLocalisationFile() throws Exception {
		Bitmap logo = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
		logo.eraseColor(0xFF2080C0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		logo.compress(Bitmap.CompressFormat.PNG, 100, png);
		Dictionary2 image = new Hashtable();
		image.put("code", "sv.R02");
		image.put("uiResourceCode", "sv.res.logo");
		image.put("binaryData", png.toByteArray());
		image.put("state", "1");
		StartApp.server.addModelRow("uiResourceDefinition", image);
		start();

		app.menu("SV resources");
		List<String> texts = app.texts();
		// the message of the model's uiResourceDefinition row, the title of MORE-en.resources
		assertTrue(texts.toString(), texts.contains("Hello from the resources") && texts.contains("Question"));
		app.tap("OK");

		// the field's label is the image of its uiResourceCode
		ImageView label = null;
		for (View v : app.views())
			if (v instanceof ImageView && v.isShown() && ((ImageView) v).getDrawable() instanceof BitmapDrawable
					&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 7)
				label = (ImageView) v;
		assertTrue(app.texts().toString(), label != null && !app.texts().contains("Logo"));
		assertEquals(0xFF2080C0, ((BitmapDrawable) label.getDrawable()).getBitmap().getPixel(3, 2));
	}

	/** The lines logged under the tag. */
	private static String logged(String tag) {
		StringBuilder lines = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.append(item.msg).append(item.throwable == null ? "" : " " + item.throwable).append('\n');
		return lines.toString();
	}

	@Test
	@Config(application = LoggingApp.class)
	public void screenViewsCrashesAndTheLogBuffer() throws Exception {
		try {
			crashesAndLogs();
		} finally {
			// settings set before the start's backup outlive it in this JVM
			Settings.setValue("filelog", Boolean.FALSE);
			Settings.setValue("crittercismapikey", "");
			Settings.backup();
		}
	}

	private void crashesAndLogs() throws Exception {
		app = new AppDriver();
		// the login screen (TrackedScreenForm) sends its screen view to the tracker
		String hits = logged("GoogleAnalytics");
		assertTrue(hits, hits.contains("&t=screenview") && hits.contains("&cd=Screen Tracking~"));

		// an uncaught exception: the crash reporter started at init and CrashHandler log it
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("sv crash");
		}, "sv-crashing");
		crashing.start();
		crashing.join();
		assertTrue(logged("Crittercism"), logged("Crittercism").contains("in thread sv-crashing java.lang.IllegalStateException: sv crash"));
		assertTrue(logged("MORE"), logged("MORE").contains("Uncaught Exception :  java.lang.IllegalStateException: sv crash"));

		// with file logging on, the login screen's menu offers Version Info, whose Send log shares the kept lines
		for (View v : app.views())
			if (v instanceof android.widget.ImageButton && v.isShown() && v.hasOnClickListeners())
				v.performClick();
		app.settle();
		app.tap("Version Info");
		DebugPreferencesActivity screen = Robolectric.buildActivity(DebugPreferencesActivity.class,
				Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		android.preference.Preference send = screen.findPreference("vSendLog");
		send.getOnPreferenceClickListener().onPreferenceClick(send);
		android.content.Intent share = Shadows.shadowOf(screen).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
		String dump = new String(java.nio.file.Files.readAllBytes(new File(share.getStringExtra("path")).toPath()), "UTF-8");
		assertTrue(dump, dump.contains(" - INFO - ") && dump.contains("Starting MORE Channel")
				&& dump.contains(" - ERROR - ") && dump.contains("Uncaught Exception : ") && dump.contains("sv crash"));
	}

	@Test
	@Config(application = BillingApp.class)
	public void buyingCreditsIsVerifiedByTheServer() throws Exception {
		start();
		BrarolorInAppPurchaseManager manager = BrarolorInAppPurchaseManager.getInstance(app.activity);
		Purchases listener = new Purchases();
		// the store answers unpaid: nothing to buy, and a purchase fails before any verification
		assertEquals(0, manager.getProductMaps().count());
		manager.purchaseProduct("com.brarolor.credits.5", app.activity, listener);
		app.settle();
		assertEquals(java.util.Arrays.asList("failed null"), listener.heard);
		assertEquals(0, StartApp.server.rows("purchase").count());

		// sold: listed with its credits, bought, consumed and verified by the server (flow f9051dba49)
		PlayBillingService.sellProduct("com.brarolor.credits.5", "5 credits", "0.99");
		manager.onInventoryUpdated();
		app.settle();
		Dictionary2 product = (Dictionary2) manager.getProductMaps().get(0);
		assertEquals("com.brarolor.credits.5", product.get("identifier"));
		assertEquals(5, product.get("credits"));
		manager.purchaseProduct("com.brarolor.credits.5", app.activity, listener);
		app.settle();
		assertEquals(java.util.Arrays.asList("failed null", "bought com.brarolor.credits.5", "granted 5"), listener.heard);
		Dictionary2 verified = (Dictionary2) StartApp.server.rows("purchase").get(0);
		assertEquals("com.brarolor.credits.5", verified.get("productId"));
		assertTrue(app.texts().toString(), !app.texts().contains("Error"));

		// the server refuses a receipt that is not paid, and one the store did not issue
		manager.onConsumeFinished(new Purchase("{\"orderId\":\"order.9\",\"packageName\":\"com.brarolor\",\"productId\":\"com.brarolor.credits.5\","
				+ "\"purchaseState\":1,\"purchaseToken\":\"com.brarolor.token.9\"}", ""), new BillingResult(0, "Consumed"));
		assertTrue(app.texts().toString(), waitFor("The purchase was not paid.").contains("The purchase was not paid."));
		app.tap("OK");
		manager.onConsumeFinished(new Purchase("{\"orderId\":\"order.9\",\"packageName\":\"com.brarolor\",\"productId\":\"com.brarolor.credits.5\","
				+ "\"purchaseState\":0,\"purchaseToken\":\"com.brarolor.token.1\"}", ""), new BillingResult(0, "Consumed"));
		assertTrue(app.texts().toString(), waitFor("The purchase could not be verified.").contains("The purchase could not be verified."));
		assertEquals(1, StartApp.server.rows("purchase").count());
		// the listener hears both as failed, of no credits granted
		app.tap("OK");
		assertEquals(java.util.Arrays.asList("failed null", "bought com.brarolor.credits.5", "granted 5", "failed com.brarolor.credits.5",
				"failed com.brarolor.credits.5"), listener.heard);
	}

	@Test
	public void toursAreCopiedFromTheAssetsAndReachTheTourField() throws Exception {
		// the start copied the tour files into the attachments folder
		File copy = new File(ChannelApplication.getRootPath() + "attachments/SVT1.welcome.png");
		byte[] asset;
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open("tours/SVT1.welcome.png")) {
			asset = in.readAllBytes();
		}
		org.junit.Assert.assertArrayEquals(asset, java.nio.file.Files.readAllBytes(copy.toPath()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = new AppDriver();
		app.type("E-Mail", "sv.user");
		app.type("Password", "sv123");
		app.tap("Remember");
		app.tap("Enter");
		// the login drops attachment files that no row refers to
		assertTrue(!copy.exists());
		// the tour's slides, as the sync brings them: their pictures are attachments
		insert("attachment", "code", "SVT1", "name", "welcome.png");
		insert("SvSlide", "code", "S1", "name", "Welcome", "picture", "SVT1");

		// the next start copies the missing file again, the remembered user's login keeps it, and the tour shows it
		app.controller.pause().stop().destroy();
		StartApp.server.stop();
		RuntimeEnvironment.getApplication().onCreate();
		app = new AppDriver();
		assertTrue(copy.exists());
		app.menu("SV tour");
		Bitmap slide = null;
		for (View v : app.views())
			if (v instanceof ImageItemControl && v.isShown())
				slide = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
		assertEquals(12, slide.getWidth());
		assertEquals(0xFFEA571B, slide.getPixel(6, 4));
	}

	private static Dictionary2 map(Object... values) {
		Dictionary2 map = new Hashtable();
		for (int i = 0; i < values.length; i += 2)
			map.put(values[i], values[i + 1]);
		return map;
	}

	private static List<Object> list(Object sequence) {
		List<Object> list = new java.util.ArrayList<>();
		for (int i = 0; i < ((Sequence) sequence).count(); i++)
			list.add(((Sequence) sequence).get(i));
		return list;
	}
}
