/*
 * Runs the attachment flow types from the side menu after start(). Tests that need rows call
 * insertItems or insert first, because the flows read the device's tables when they run. Results
 * are read from the form's fields through shown, from the device's rows through deviceRows and
 * row, and from the server's rows and sessions through StartApp.server. The position and login
 * tests set up the location shadows, or stop the background sync, before opening their flows,
 * because the flows read that state as they start.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The flow types of com.pelrizo.more.channel.attachment that work on rows, screens, the position
 * and the session, each run from the side menu of the logged-in app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FlowTypesBTest extends AppTestBase {

	@Test
	public void chooseFirstReturnsTheFirstRowsCode() {
		start();
		insertItems();
		app.menu("fa First");
		// With the codes from insertItems, I01 is the first code and I03 the last, which the next
		// test checks from the other end.
		assertEquals("I01", shown("N"));
	}

	@Test
	public void chooseLastReturnsTheLastRowsCode() {
		start();
		insertItems();
		app.menu("fa Last");
		assertEquals("I03", shown("N"));
	}

	@Test
	public void chooseNextReturnsTheCodeAfterTheInput() {
		start();
		insertItems();
		app.menu("fa Next");
		assertEquals("I03", shown("N"));
	}

	@Test
	public void choosePreviousReturnsTheCodeBeforeTheInput() {
		start();
		insertItems();
		app.menu("fa Previous");
		assertEquals("I01", shown("N"));
	}

	@Test
	public void cleanupDbDeletesTheRowsOfItsFilter() {
		start();
		insertItems();
		app.menu("fa Cleanup red");
		Sequence rows = deviceRows("FaItem");
		// Exactly one row is left, Banana, so the cleanup deleted every row of the filtered colour
		// and nothing else.
		assertEquals(rows.toString(), 1, rows.count());
		assertNotNull(row(rows, "name", "Banana"));
	}

	@Test
	public void dashboardShowsItsFlowsFormsInOneForm() {
		start();
		app.menu("fa Dashboard");
		List<String> texts = app.texts();
		assertTrue(texts.toString(), texts.contains("Dashboard panel") && texts.contains("Panel A") && texts.contains("Panel B"));
	}

	@Test
	public void dbCommitWritesTheFormsPendingListChanges() {
		start();
		insertItems();
		app.menu("fa Commit edits");
		tapRow("Banana");
		app.tap("Delete");
		// the deletion waits in the list until the step commits
		assertNotNull(row(deviceRows("FaItem"), "name", "Banana"));
		app.action("fa Result");
		// After the step commits, the tapped row is gone and Apple remains, so only the pending
		// deletion was written.
		assertNull(row(deviceRows("FaItem"), "name", "Banana"));
		assertNotNull(row(deviceRows("FaItem"), "name", "Apple"));
	}

	@Test
	public void forkStartsItsFlowInItsLayoutAndGoesOn() {
		start();
		app.menu("fa Fork");
		List<String> texts = app.texts();
		// fa Fork A in a modal, and the fork's own next flow on the screen
		assertTrue(texts.toString(), texts.contains("Fork A form") && texts.contains("Fork main form"));
	}

	@Test
	public void getPositionPublishesTheDevicesPosition() {
		start();
		// The permission, the enabled GPS provider and a last known location are all set up before
		// the menu call, so the flow finds a position as soon as it runs.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(38.7);
		location.setLongitude(-9.1);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		Shadows.shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);

		app.menu("fa Position");
		assertEquals("38.7", shown("Lat"));
		assertEquals("-9.1", shown("Lon"));
		// GPS reads "true" because the GPS provider was enabled above.
		assertEquals("true", shown("GPS"));
		// the gps connector's conversion of a position in NMEA's ddmm.mmmm, for flows with decimalFormat
		Dictionary2 nmea = new com.pelrizo.java.util.Hashtable();
		nmea.put("value", "4838.39");
		// In NMEA's ddmm.mmmm form, 4838.39 is 48 degrees and 38.39 minutes, and 38.39 / 60 =
		// 0.639833, giving 48.639833.
		assertEquals(48.639833, (Double) com.pelrizo.more.channel.connector.ConnectorRegistry.execute("gps", "convertPositionValue", nmea), 1e-6);
	}

	@Test
	public void loginLogsTheTypedUserInOrShowsTheServersMessage() {
		start();
		// a background sync would rebuild the login form while it is being filled
		app.stopBackgroundSync();
		app.menu("fa Login again");
		app.type("E-Mail", "fa.user@example.com");
		app.type("Password", "wrong");
		app.action("fa Result");
		// The error dialog has to be dismissed with OK before the same login form can be filled
		// again.
		assertTrue(app.texts().toString(), waitFor("Invalid user or password.").containsAll(List.of("Error", "Invalid user or password.")));
		app.tap("OK");

		app.type("E-Mail", "fa.user@example.com");
		app.type("Password", "fa123");
		app.action("fa Result");
		// shownSoon waits until N shows "true", since the login completes after the action
		// returns.
		assertEquals("true", shownSoon("N", "true"));
		// The session now belongs to the user who logged in, and the next check finds that
		// session's id among the server's sessions.
		assertEquals("fa.U01", channel().getSession().getUser());
		// the server holds the new user's session, the one the app now uses
		assertNotNull(row(StartApp.server.sessions(), "id", channel().getSession().getId()));
	}

	@Test
	public void syncBringsTheServersRowsAndSendsTheDevicesOwn() {
		start();
		insert("FaItem", "code", "L01", "name", "Local", "color", "blue");
		// A local row is inserted before the sync, so one run must both bring the server's FaItem
		// and Checklist rows down and send L01 up.
		app.menu("fa Sync items");
		Sequence rows = deviceRows("FaItem");
		assertNotNull(rows.toString(), row(rows, "name", "Banana"));
		assertNotNull(row(deviceRows("Checklist"), "code", "T1"));
		Dictionary2 sent = row(StartApp.server.rows("FaItem"), "code", "L01");
		assertNotNull(sent);
		assertEquals("Local", sent.get("name"));
		// the accepted row keeps its values on the device
		assertEquals("Local", row(rows, "code", "L01").get("name"));
	}

	@Test
	public void syncSendSendsTheDevicesRows() {
		start();
		insert("FaItem", "code", "L02", "name", "Sent", "color", "grey");
		app.menu("fa Send items");
		// Only the server is checked here: the device's row L02 must arrive with its columns
		// intact.
		Dictionary2 sent = row(StartApp.server.rows("FaItem"), "code", "L02");
		assertNotNull(sent);
		assertEquals("grey", sent.get("color"));
	}
}
