/*
 * Drives each connector from the side menu of the logged-in app and checks what it leaves in
 * Robolectric's shadowed Android services: intents it starts, alarms and notifications, content
 * provider rows, a broadcast SMS, the last known GPS location and camera results. Each test first
 * calls login, which grants permissions and mounts external storage before the AppDriver logs in.
 * run or app.menu then starts a flow, and started, forResult and awaitWaiting read what the flow
 * handed to Android. For the camera flows the order matters: the named worker thread must be
 * waiting before the result activity is built and given its result.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.pelrizo.more.channel.connector.ConnectorRegistry;
import com.pelrizo.more.channel.device.GpsChannel;
import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandableImageView;
import com.pelrizo.more.channel.javaandroid.fields.controls.VideoCaptureView;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * The connectors of ChannelApplication.getConnectorClasses, each reached from the side menu of the
 * logged-in app through its own ivkservice flow or through the field or dialog that calls it, on
 * Robolectric's host: started intents, the alarm and notification managers, content providers,
 * SMS broadcasts, the location manager and camera results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class ConnectorsTest extends AppTestBase {

	/** The device's address book (authority com.android.contacts) as a test plays it: its phones. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Package-private so a test can insert rows straight into the table once Robolectric has
		 * set up the provider.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory database, so each provider instance starts empty and
			// lasts only as long as the test.
			db = SQLiteDatabase.create(null);
			// query treats a URI's last path segment as a table name, so only URIs ending in
			// phones reach this table.
			db.execSQL("CREATE TABLE phones (contact_id INTEGER, display_name TEXT, data1 TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Selection, arguments and sort order pass straight through, with no grouping; a URI
			// whose last segment names no table makes SQLite throw.
			return db.query(uri.getLastPathSegment(), projection, selection, args, null, null, sortOrder);
		}

		/**
		 * Writes are not supported: insert returns no URI, and update and delete report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * The application's shadow holds the granted permissions and queues every activity start that
	 * started and forResult read.
	 */
	private ShadowApplication host() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Runs the connector's flow from the side menu: the answer it shows. */
	private String run(String menuItem) {
		app.menu(menuItem);
		// Reads the field labelled Result, so the flow must end on a form that shows one.
		return shown("Result");
	}

	/** The activity the app started last, or the intent a started chooser offers. */
	private Intent started() {
		// getNextStartedActivity takes the intent off the queue, so each call sees the next start
		// and a skipped one is read by the following call.
		Intent intent = host().getNextStartedActivity();
		assertTrue("nothing started", intent != null);
		// A chooser wraps the real intent in EXTRA_INTENT; unwrapping it lets the mail assertions
		// check the send intent itself.
		return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
	}

	/** Waits until the named worker thread waits for an activity result. */
	private static void awaitWaiting(String threadName) throws InterruptedException {
		// Polls up to 250 rounds of 40 ms, about 10 seconds, and idles the main looper each round
		// so UI work the worker depends on can run.
		for (int i = 0; i < 250; i++) {
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (threadName.equals(t.getName()) && t.getState() == Thread.State.WAITING)
					return;
			ShadowLooper.idleMainLooper();
			Thread.sleep(40);
		}
		throw new AssertionError(threadName + " does not wait");
	}

	/** Logs in as sv.user, whose settings turn local notifications on, with the connectors' permissions. */
	private void login() {
		// Granted before login so the permissions already hold when the first flow starts.
		host().grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
				Manifest.permission.RECEIVE_SMS, Manifest.permission.ACCESS_FINE_LOCATION);
		// Set before the app starts, so any storage-state check it makes sees mounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = new AppDriver();
		app.login("sv.user", "sv123");
	}

	@Test
	public void phoneGmapsAndMailfileHandTheirWorkToOtherApps() {
		login();
		// phone: a call and a text are handed to the dialer and the messaging app
		run("SV call");
		// started is read right after each run, so the intent checked belongs to the flow just
		// run.
		Intent dial = started();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+351910000002", dial.getDataString());
		run("SV text");
		Intent text = started();
		assertEquals(Intent.ACTION_SENDTO, text.getAction());
		assertEquals("smsto:+351910000003", text.getDataString());
		assertEquals("Meet at 10", text.getStringExtra("sms_body"));

		// gmaps: the position is shown by a maps app
		run("SV map");
		// The geo URI carries the position twice, as the point and as the query, at zoom 16.
		assertEquals("geo:38.7223,-9.1393?q=38.7223,-9.1393&z=16", started().getDataString());

		// mailfile: the file goes to the e-mail chooser
		run("SV mail file");
		Intent mail = started();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		// The file reaches the mail app as a file URI in EXTRA_STREAM, read from the chooser's
		// inner intent.
		assertEquals(Uri.fromFile(new File("/sdcard/MORE/sv-report.txt")), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void smscaptureFindsAReceivedMessageByItsText() {
		login();
		// before any message there is nothing
		assertEquals("", run("SV sms codes"));
		// SMS_RECEIVED carries the message as a pdus array of raw PDU bytes, built here by hex
		// from a hex string.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { hex("00040C915391010000400000031020210000000ED9775D0E1ABFC965504C36A301") }));
		// Lets the receiver's work finish before the codes are read.
		app.settle();
		String codes = run("SV sms codes");
		// The filtered message drops the word code but keeps both spaces around it, so "Your code
		// 1234" becomes "Your  1234".
		assertTrue(codes, codes.contains("message=Your code 1234") && codes.contains("number=+351910000004") && codes.contains("filteredMessage=Your  1234"));
	}

	@Test
	public void contactsAndCalendareventsReadTheDevicesAddressBookAndCalendars() {
		login();
		// contacts: the address book's phones, by name
		AddressBook contacts = Robolectric.setupContentProvider(AddressBook.class, "com.android.contacts");
		contacts.db.execSQL("INSERT INTO phones VALUES (1, 'Rui Costa', '+351910000005'), (2, 'Ana Lima', '+351910000006')");
		// The answer is sorted by name: Ana comes before Rui, although Rui was inserted first.
		assertEquals("[{displayName=Ana Lima, phones=+351910000006}, {displayName=Rui Costa, phones=+351910000005}]", run("SV contact phones"));

		// calendarevents: the device's calendars, and a new event in the first
		FbCalendarProvider calendar = Robolectric.setupContentProvider(FbCalendarProvider.class, "com.android.calendar");
		calendar.db.execSQL("INSERT INTO calendars (_id, name) VALUES (7, 'Personal')");
		assertEquals("[{name=Personal, id=7}]", run("SV calendars"));
		// The event flow answers with the new row's id, which the query below looks up in events.
		String event = run("SV calendar event");
		try (Cursor c = calendar.db.rawQuery("SELECT calendar_id, title, description FROM events WHERE _id = ?", new String[] { event })) {
			assertTrue(c.moveToFirst());
			// 7 is the id of the only calendar, so the event went to the first calendar.
			assertEquals(7, c.getInt(0));
			assertEquals("Dentist", c.getString(1));
			assertEquals("Check-up", c.getString(2));
		}
	}

	@Test
	public void localNotificationIsAnAlarmWhoseNotificationOpensTheApp() throws Exception {
		login();
		// the reminder is an alarm at its date; off cancels it
		assertEquals("true", run("SV reminder"));
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The expected trigger is the reminder's date parsed in the default time zone, so the flow
		// and this parse must use the same zone.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-01-01 13:00:00").getTime(), alarm.getTriggerAtMs());
		// Firing the alarm delivers its intent, and settle lets the notification be posted before
		// it is read.
		alarms.fireAlarm(alarm);
		app.settle();
		Notification reminder = Shadows.shadowOf((NotificationManager) app.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Team lunch", reminder.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("At 13:00 in Porto", reminder.extras.getString(Notification.EXTRA_TEXT));
		// The notification's content intent opens MOREActivity, so tapping it brings back the app.
		assertEquals(MOREActivity.class.getName(), Shadows.shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
		run("SV reminder off");
		// Turning the reminder off cancels the same alarm and leaves none scheduled.
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void gpsGivesTheDevicesPosition() {
		login();
		LocationManager locations = (LocationManager) app.activity.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider must be enabled and given a last known location, stamped with the
		// current time, before the position flow asks for it.
		Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(41.15);
		here.setLongitude(-8.61);
		here.setAccuracy(5);
		here.setTime(System.currentTimeMillis());
		Shadows.shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		app.menu("SV position");
		assertEquals("41.15", shown("Latitude"));
		assertEquals("-8.61", shown("Longitude"));
		// a quarter of the equator in km
		assertEquals(10008, ((GpsChannel) ConnectorRegistry.getConnector("gps")).getDefaultValue("0", "0", "90", "0"), 1);
	}

	@Test
	public void cameraAndVideocameraTakeWhatTheirFieldsShow() throws Exception {
		login();
		// camera: the photo field opens the camera app, and shows the picture it took
		ResolveInfo cameraApp = new ResolveInfo();
		cameraApp.activityInfo = new android.content.pm.ActivityInfo();
		cameraApp.activityInfo.packageName = "com.example.camera";
		cameraApp.activityInfo.name = "Camera";
		for (String action : new String[] { MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE })
			Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(action), cameraApp);
		app.menu("SV photo");
		// The capture runs on a worker thread named CtrlCamera that blocks until a result arrives;
		// forResult waits for it and returns the activity launched for the result.
		Activity launcher = forResult("CtrlCamera");
		Intent capture = Shadows.shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF30A050);
		// The photo is written to the path the app put in EXTRA_OUTPUT, so the picture reaches the
		// app only through that file.
		try (FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// RESULT_OK comes with no data intent, leaving the written file as the only source of the
		// picture.
		Shadows.shadowOf(launcher).receiveResult(capture, Activity.RESULT_OK, null);
		app.settle();
		Bitmap preview = null;
		for (View v : app.views())
			if (v instanceof ExpandableImageView && v.isShown())
				preview = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
		// the photo, scaled to the preview's size
		assertEquals(preview.getWidth() * 3, preview.getHeight() * 4);
		// The centre pixel may differ by up to 3 from 0xA0 green and 0x30 red, which allows for
		// scaling blends.
		int shown = preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2);
		assertTrue(java.lang.Integer.toHexString(shown), Math.abs(Color.green(shown) - 0xA0) < 4 && Math.abs(Color.red(shown) - 0x30) < 4);

		// videocamera: the video field records through the camera app, and plays the clip
		app.menu("SV video");
		// (the photo's form is left unsaved)
		app.tap("Yes");
		// Tapping the video capture view starts the recording, as the user would.
		for (View v : app.views())
			if (v instanceof VideoCaptureView)
				v.performClick();
		// The same handshake as for the photo, on the CtrlVideoCamera thread.
		launcher = forResult("CtrlVideoCamera");
		Intent record = Shadows.shadowOf(launcher).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
		File clip = new File(((Uri) record.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A few bytes are enough for the clip file to exist and be non-empty.
		Files.write(clip.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		Shadows.shadowOf(launcher).receiveResult(record, Activity.RESULT_OK, null);
		app.settle();
		VideoView player = null;
		for (View v : app.views())
			if (v instanceof VideoView && v.isShown())
				player = (VideoView) v;
		// The player gets the clip's own file path as its URI.
		assertEquals(clip.getPath(), Shadows.shadowOf(player).getVideoURIString());
	}

	@Test
	public void exportDialogGivesTheFormAsCsvPdfAndExcelToTheOpenfileConnector() throws Exception {
		login();
		app.menu("SV export");
		typeAfter("Item", "Apples");
		typeAfter("Qty", "12");
		app.action("Export");
		app.choose("CSV");
		Intent csv = started();
		assertEquals(Intent.ACTION_VIEW, csv.getAction());
		assertEquals("text/comma-separated-values", csv.getType());
		// Line ends are normalised so the check holds whether the file uses CRLF or LF; each field
		// becomes a label,value line.
		assertEquals("Item,Apples\nQty,12\n", readFile(csv.getData().getPath()).replace("\r\n", "\n"));
		app.action("Export");
		app.choose("PDF");
		Intent pdf = started();
		assertEquals("application/pdf", pdf.getType());
		// The text of page 1 is pulled with the PDF library to check that both values appear.
		String pdfText = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(pdf.getData().getPath())).getTextFromPage(1);
		assertTrue(pdfText, pdfText.contains("Apples") && pdfText.contains("12"));
		app.action("Export");
		app.choose("Excel");
		Intent xls = started();
		assertEquals("application/vnd.ms-excel", xls.getType());
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(new File(xls.getData().getPath())).getSheet(0);
		// Label and value sit in the same row of the first sheet.
		assertEquals(sheet.findCell("Item").getRow(), sheet.findCell("Apples").getRow());
	}

	/** The activity launched for a result (ActivityForResult), once the worker thread waits for its answer. */
	private Activity forResult(String threadName) throws InterruptedException {
		// The worker must already be waiting, so the result given to the activity has a thread to
		// receive it.
		awaitWaiting(threadName);
		Intent forResult = host().getNextStartedActivity();
		// the app is brought back after an earlier result
		while (forResult.getComponent().getClassName().equals(MOREActivity.class.getName()))
			forResult = host().getNextStartedActivity();
		assertEquals(MOREActivity.ActivityForResult.class.getName(), forResult.getComponent().getClassName());
		// setup runs create, start and resume, so the activity launches its capture intent, which
		// the caller reads through the activity's shadow.
		return Robolectric.buildActivity(MOREActivity.ActivityForResult.class, forResult).setup().get();
	}

	private static byte[] hex(String text) {
		// Two hex digits make one byte; an odd length drops the last digit, and a pair that is not
		// hex throws NumberFormatException.
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) java.lang.Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		return bytes;
	}
}
