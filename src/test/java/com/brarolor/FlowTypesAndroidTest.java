/*
 * Runs the flow types that reach outside the app, each from the side menu after start(). The
 * services they use are set up before the menu call so that each flow finds them in place: the
 * Robolectric telephony, fingerprint and location shadows, a FbWatch for the paired device,
 * FbHostGeocoder, and FbPlayServices. host() gives the application's shadow, which grants
 * permissions and hands back the activities and services a flow started, in order. Results are
 * read from the forms the flows lead to, from the device's rows and files, from settings and
 * shared preferences, and from StartApp.server.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.webkit.MimeTypeMap;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.gcm.GCMRegistrationIntentService;
import com.pelrizo.more.util.java.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.io.File;

/**
 * The flow types of com.pelrizo.more.channel.javaandroid.actions, each run from the side menu of
 * the logged-in app (the "fb" flows of the stand-in's model). Hosts the app reaches out to (the
 * geocoder, Play Services, the fingerprint sensor, a paired watch, the SIM) are played by the test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FlowTypesAndroidTest extends AppTestBase {

	private static ShadowApplication host() {
		// Each call returns the same application's shadow, and its getNextStartedActivity and
		// getNextStartedService take the started intents off a queue one at a time.
		return Shadows.shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void ivkServiceInvokesTheNamedConnector() {
		start();
		// The operator name is set on the telephony shadow before the flow runs, so the Provider
		// field can only show it if the flow asked the phone connector.
		Shadows.shadowOf((TelephonyManager) app.activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("FB Mobile");
		// connector "phone", operation getServiceProvider
		app.menu("FB invoke service");
		assertEquals("FB Mobile", shown("Provider"));
	}

	@Test
	public void callPairedDeviceWaitsForTheWatchsAnswerOrJustTellsIt() {
		start();
		// The watch is created before the flows run; received keeps each message as a pair of path
		// and payload, in the order they arrived.
		FbWatch watch = new FbWatch();
		app.menu("FB ask watch");
		assertEquals("5", shown("Answer"));
		// The first message is the synchronous question: its path starts with /ChannelWear and its
		// payload names the flow to run and its argument a.
		Dictionary2 asked = (Dictionary2) watch.received.get(0)[1];
		assertTrue((String) watch.received.get(0)[0], ((String) watch.received.get(0)[0]).startsWith("/ChannelWear"));
		assertEquals("fb.watch.add", asked.get("flow"));
		assertEquals("2", asked.get("a"));

		// async: the message goes to the flow's destination channel and no answer is awaited
		app.menu("FB tell watch");
		// A second entry proves the async flow also sent its message, this time to the path of its
		// destination channel.
		assertEquals(2, watch.received.size());
		assertTrue((String) watch.received.get(1)[0], ((String) watch.received.get(1)[0]).startsWith("/WatchNotes"));
		assertEquals("Hello watch", ((Dictionary2) watch.received.get(1)[1]).get("text"));
		assertFalse(app.texts().toString(), app.texts().contains("Answer"));
	}

	@Test
	public void confirmGoesOnToTheOkOrTheCancelFlow() {
		start();
		app.menu("FB confirm");
		assertTrue(app.texts().toString(), app.texts().contains("FB proceed?"));
		app.tap("Yes");
		assertTrue(app.texts().toString(), app.texts().contains("FB yes"));

		app.menu("FB confirm");
		app.tap("No");
		assertTrue(app.texts().toString(), app.texts().contains("FB no"));
	}

	@Test
	public void createAttachStoresTheRecordAndCopiesTheFileUnderItsCode() throws Exception {
		start();
		// The source file sits in the attachments directory under its plain name.
		writeFile(attachments() + "photo.txt", "sunny beach");
		app.menu("FB new document");
		typeAfter("Document title", "Holiday photo");
		typeAfter("File name", "photo.txt");
		app.action("FB document saved");

		Dictionary2 row = row(deviceRows("FbDoc"), "title", "Holiday photo");
		assertNotNull(deviceRows("FbDoc").toString(), row);
		assertEquals("photo.txt", row.get("attachfilename"));
		// The copy is named type, code and file name joined by points; for a row with code X it is
		// FbDoc.X.photo.txt.
		assertEquals("sunny beach", readFile(attachments() + "FbDoc." + row.get("code") + ".photo.txt"));
	}

	@Test
	public void fingerprintGoesOnOnlyForARecognisedFinger() {
		start();
		// The key store, the permission and a detected sensor with one enrolled fingerprint are
		// all set up before the flow starts.
		FakeAndroidKeyStore.install();
		host().grantPermissions(Manifest.permission.USE_FINGERPRINT);
		ShadowFingerprintManager sensor = Shadow.extract(app.activity.getSystemService(FingerprintManager.class));
		sensor.setIsHardwareDetected(true);
		sensor.setDefaultFingerprints(1);

		app.menu("FB fingerprint");
		assertTrue(app.texts().toString(), app.texts().contains("FB sign in"));
		// A failed attempt only shows the retry message; cancelling then ends the flow without
		// reaching the secret form.
		sensor.authenticationFails();
		app.settle();
		assertTrue(app.texts().toString(), app.texts().contains("Fingerprint not recognized. Try again"));
		app.tap("Cancel");
		assertFalse(app.texts().toString(), app.texts().contains("FB secret"));

		app.menu("FB fingerprint");
		sensor.authenticationSucceeds();
		app.settle();
		assertTrue(app.texts().toString(), app.texts().contains("FB secret"));
	}

	@Test
	@Config(shadows = FbHostGeocoder.class)
	public void geocodeFindsThePlaceOfAnAddressAndTheAddressOfAPlace() {
		// places is static and so outlives a single test, which is why it is cleared before the
		// two places are registered and before start().
		FbHostGeocoder.places.clear();
		FbHostGeocoder.place("Praca do Comercio, Lisboa", "1100-148 Lisboa", 38.7075, -9.1364);
		FbHostGeocoder.place("Avenida dos Aliados, Porto", "4000-064 Porto", 41.1488, -8.6110);
		start();
		app.menu("FB geocode address");
		assertEquals("38.7075", shown("Latitude"));
		assertEquals("-9.1364", shown("Longitude"));

		// with latitude and longitude it looks up the address, its lines joined
		app.menu("FB geocode position");
		// The address lines are joined with ", ", giving the street line followed by the postcode
		// line.
		assertEquals("Avenida dos Aliados, Porto, 4000-064 Porto", shown("Address"));
	}

	@Test
	public void messageShowsItsTextAndGoesOnAfterOk() {
		start();
		app.menu("FB message");
		assertTrue(app.texts().toString(), app.texts().contains("FB note") && app.texts().contains("FB says hello"));
		app.tap("OK");
		assertTrue(app.texts().toString(), app.texts().contains("FB after message"));
	}

	@Test
	public void openAttachOpensTheStoredFileOrNothingWhenItIsMissing() throws Exception {
		start();
		Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		// The file's name follows the same type.code.filename rule as the copied attachment, here
		// for row D1.
		writeFile(attachments() + "FbDoc.D1.report.pdf", "%PDF-1.4");
		// both flows sync the FbDoc rows first: D1 is report.pdf, D2 notes.txt (not on the device)
		app.menu("FB open document");
		Intent chooser = host().getNextStartedActivity();
		assertNotNull(chooser);
		// The started activity is a chooser, and the ACTION_VIEW intent it offers is carried in
		// its EXTRA_INTENT extra.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(new File(attachments() + "FbDoc.D1.report.pdf").getAbsolutePath(), view.getData().getPath());
		assertEquals("application/pdf", view.getType());

		app.menu("FB open lost document");
		// nothing opens; the flow ends on the main screen, without a message
		assertNull(host().getNextStartedActivity());
		// Comparing the whole list proves that only the main screen is shown; the [null] entries
		// are its empty fields.
		assertEquals("[Contact, Name, [null], Phone, [null], E-mail, [null], New contact]", app.texts().toString());
	}

	@Test
	public void openUrlRunsMoreUrlsInTheAppAndOpensOthersOutside() {
		start();
		// more://fb.url.show?fieldsValue.who=Ann%20Lee
		app.menu("FB open more url");
		assertEquals("Ann Lee", shown("Who"));

		app.menu("FB open web url");
		Intent web = host().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://www.example.org/fb?q=1", web.getDataString());
		// A new task is required when the view is started with an activity intent from outside;
		// the bit is tested on its own so other flags may be set too.
		assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void propertiesOperationSetsPropertiesAndReadsThemBack() {
		start();
		// set fb.color=blue, then get fb.color (as color) and the unset fb.size (as size, default M)
		app.menu("FB properties");
		assertEquals("blue", shown("Color"));
		assertEquals("M", shown("Size"));
		// Settings holds the property the flow set, not just the form's copy of it.
		assertEquals("blue", Settings.getString("fb.color"));
	}

	@Test
	public void settingsOperationStoresAndRemovesSettingsAndReadsThemBack() {
		start();
		// set fb.mode=dark and fb.gone=x, then fb.gone without a value (removed); get both
		app.menu("FB settings");
		assertEquals("dark", shown("Mode"));
		// The removed setting reads back as "none", and shared preferences no longer hold the key
		// at all rather than storing an empty value.
		assertEquals("none", shown("Gone"));
		assertEquals("dark", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("fb.mode", null));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("fb.gone"));
	}

	@Test
	@Config(shadows = FbPlayServices.class)
	public void pushNotificationOperationRegistersTheDeviceAndUnregistersIt() {
		start();
		// The sender id has to be set before "FB push on", since the operation starts registration
		// with it.
		Settings.setValue("pushnotifications.senderid", "512345678901");
		app.menu("FB push on");
		// the system runs the registration service the operation started
		Intent service = host().getNextStartedService();
		assertEquals(GCMRegistrationIntentService.class.getName(), service.getComponent().getClassName());
		// Robolectric records the started service without running it, so the test builds it and
		// calls handleIntent, which runs its work at once; only then does the server hold a
		// registration row with a token.
		Robolectric.buildIntentService(GCMRegistrationIntentService.class, service).create().handleIntent();
		Sequence registered = StartApp.server.rows("pushRegistration");
		assertEquals(1, registered.count());
		assertNotNull(((Dictionary2) registered.get(0)).get("token"));
		app.menu("FB push state");
		assertEquals("true", shown("Registered"));

		app.menu("FB push off");
		// Turning push off deletes the server's registration row, and the state flow then reports
		// false.
		assertEquals(0, StartApp.server.rows("pushRegistration").count());
		app.menu("FB push state");
		assertEquals("false", shown("Registered"));
	}
}
