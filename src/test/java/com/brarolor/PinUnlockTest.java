/*
 * Checks the access PIN and fingerprint unlock from end to end. It sets up a key store and a
 * fingerprint reader with one enrolled finger, turns on remember-me and logs in. It then sets a
 * PIN twice in Settings, logs out and unlocks by PIN, and finally saves a fingerprint and unlocks
 * with it. The helpers enter and shows drive the PIN pad and wait for texts. The after-test hook
 * turns remember-me off again.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.widget.TextView;

import com.pelrizo.more.channel.database.LoginSession;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.util.java.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * The access PIN of the stored session, set in the settings panel: the remembered user's next
 * login asks for it on the PIN pad (a wrong PIN is refused), and once a fingerprint is saved a
 * finger unlocks instead. Keys live in the stand-in key store, the finger on Robolectric's
 * fingerprint manager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class PinUnlockTest {
	@After
	public void restore() {
		// pinAndFingerprint turns remember-me on and backs it up, so the same set-and-backup pair
		// undoes it after every test, whether the test passed or not.
		Settings.setValue("login.remembermeallowed", Boolean.FALSE);
		Settings.backup();
	}

	/** Taps the keys of the PIN pad, the dialog on top. */
	static void enter(AppDriver app, String pin) {
		// Each digit is tapped separately; the pad is searched again for every digit.
		for (char digit : pin.toCharArray()) {
			View key = null;
			// The loop does not break, so if several shown text views carry the digit, the last
			// one in app.views() is the one clicked; hidden views are skipped so only the pad on
			// top is used.
			for (View v : app.views())
				if (v instanceof TextView && v.isShown() && String.valueOf(digit).contentEquals(((TextView) v).getText()))
					key = v;
			key.performClick();
		}
		// One settle after the whole PIN, so the app sees all digits before it reacts.
		app.settle();
	}

	/** Lets the app work until this text shows (key generation and logins take a while). */
	static boolean shows(AppDriver app, String text) {
		// Polls for up to 30 seconds of wall time, letting the app run one settle per round and
		// stopping as soon as the text appears.
		for (long end = System.currentTimeMillis() + 30000; !app.texts().contains(text) && System.currentTimeMillis() < end;)
			app.settle();
		// Checked once more after the loop, so a timeout returns false and the caller's assertTrue
		// fails.
		return app.texts().contains(text);
	}

	private static LoginSession session() {
		// The session belongs to the application's channel instance; the cast to LoginSession
		// exposes the cache key that holds the PIN.
		return (LoginSession) ((ChannelApplication) RuntimeEnvironment.getApplication()).getChannelInstance().getSession();
	}

	@Test
	public void pinAndFingerprint() {
		// The key store has to be in place before any login, since the PIN and fingerprint keys
		// are generated in it.
		FakeAndroidKeyStore.install();
		Application application = RuntimeEnvironment.getApplication();
		// The permission and the reader with one enrolled fingerprint make fingerprint unlock
		// available to the app.
		shadowOf(application).grantPermissions(Manifest.permission.USE_FINGERPRINT);
		ShadowFingerprintManager finger = org.robolectric.shadow.api.Shadow.extract(application.getSystemService(FingerprintManager.class));
		finger.setIsHardwareDetected(true);
		finger.setDefaultFingerprints(1);

		AppDriver app = new AppDriver();
		// the user is remembered, so the next login runs by itself
		Settings.setValue("login.remembermeallowed", Boolean.TRUE);
		// Backed up before the login, so the remembered user is in effect when the next login
		// starts.
		Settings.backup();
		app.login("demo", "demo123");

		// the PIN is typed twice on the pad
		app.menu("Settings");
		app.tap("Access PIN");
		assertTrue(shows(app, "Enter your PIN"));
		enter(app, "1234");
		assertTrue(shows(app, "Enter the PIN again"));
		enter(app, "1234");
		// The typed PIN ends up as the session's cache key.
		assertEquals("1234", session().getCacheKey());
		// On the settings screen each switch's state is the text right after its label, so index +
		// 1 reads "On" or "Off".
		assertEquals("On", app.texts().get(app.texts().indexOf("Access PIN") + 1));
		assertEquals("Off", app.texts().get(app.texts().indexOf("Fingerprint") + 1));

		// the remembered user logs in again by the PIN alone; a wrong one is refused
		app.menu("Logout");
		// As the user is remembered, logout leads straight to the PIN pad, not to the password
		// form.
		assertTrue(shows(app, "Enter your PIN"));
		enter(app, "1111");
		// The screen's texts are the failure message, so a missing warning shows what was on
		// screen instead.
		assertTrue(app.texts().toString(), shows(app, "Wrong PIN, you have 4 tries left"));
		enter(app, "1234");
		assertTrue(shows(app, "New contact"));
		// The right PIN clears the warning left by the wrong one.
		assertFalse(app.texts().contains("Wrong PIN, you have 4 tries left"));

		// with a fingerprint saved, a finger unlocks
		app.menu("Settings");
		app.tap("Fingerprint");
		// Tapping Fingerprint starts an authentication request; the shadow completes it and settle
		// lets its callback run.
		finger.authenticationSucceeds();
		app.settle();
		assertEquals("On", app.texts().get(app.texts().indexOf("Fingerprint") + 1));
		app.menu("Logout");
		assertTrue(shows(app, "Enter your PIN"));
		// After logout the PIN pad shows, but a successful finger unlocks without any digit typed.
		finger.authenticationSucceeds();
		app.settle();
		assertTrue(shows(app, "New contact"));
		// The PIN pad is gone once the finger has unlocked.
		assertFalse(app.texts().contains("Enter your PIN"));
	}
}
