/*
 * Robolectric tests for social link fields. A tap on a read-only field is read back as the
 * ACTION_VIEW intent the activity starts. Registering a package with the shadow package manager
 * between two taps switches that intent from a web address to the network app's own scheme.
 * Editable variants are typed into and sent in the FyRec row. tapLink consumes the started intent,
 * so each tap must be read before the next one.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Link field types on the form of the "Fy links" create flow (model rows fy.b.*): an editable
 * social field takes a handle that reaches the FyRec row sent by "Fy send"; a read-only one shows
 * the handle its flow gives it and opens the profile on tap, in the network's app when it is
 * installed and on the web otherwise. The label field shows its name and runs its action.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
public class FieldTypesBLinksTest extends AppTestBase {
	private void openForm() {
		open("Fy links");
	}

	/** The field's view: fields carry their code as content description. */
	private TextView field(String code) {
		// The cast fails for a code whose view is not a TextView.
		return (TextView) app.byDescription(code);
	}

	private void type(String code, String text) {
		// Only the editable variant is an EditText, so passing a read-only code fails this cast.
		EditText editor = (EditText) field(code);
		editor.setText(text);
		app.settle();
	}

	/** Taps the read-only field and returns the address of the view it starts. */
	private String tapLink(String code) {
		field(code).performClick();
		app.settle();
		// getNextStartedActivity removes the intent it returns, so each tap sees its own intent;
		// without a started activity, the next line fails on null.
		Intent intent = shadowOf(app.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// After this, the package manager reports the app as installed, which the field sees on
		// its next tap.
		shadowOf(app.activity.getPackageManager()).installPackage(info);
	}

	/** The only FyRec row the server holds. */
	private static Dictionary2 row() {
		Sequence rows = StartApp.server.rows("FyRec");
		assertEquals(1, rows.count());
		return (Dictionary2) rows.get(0);
	}

	@Test
	public void facebookFieldOpensThePageAndSendsTheHandle() {
		openForm();
		// The read-only field shows the handle its flow gives it before any tap.
		assertEquals("brarolor.fb", field("fy.b.fbro").getText().toString());
		assertEquals("https://www.facebook.com/brarolor.fb", tapLink("fy.b.fbro"));
		install("com.facebook.katana");
		// The same handle now goes through the app's page scheme instead of the web.
		assertEquals("fb://page/brarolor.fb", tapLink("fy.b.fbro"));
		type("fy.b.fb", "ann.fb");
		app.action("Fy send");
		assertEquals("ann.fb", row().get("fb"));
	}

	@Test
	public void twitterFieldOpensTheProfileAndSendsTheHandle() {
		openForm();
		assertEquals("https://twitter.com/#!/brarolor_tw", tapLink("fy.b.twro"));
		install("com.twitter.android");
		// With the app installed, the handle is passed as a screen_name query.
		assertEquals("twitter://user?screen_name=brarolor_tw", tapLink("fy.b.twro"));
		type("fy.b.tw", "ann_tw");
		app.action("Fy send");
		assertEquals("ann_tw", row().get("tw"));
	}

	@Test
	public void linkedInFieldOpensTheProfileAndSendsTheId() {
		openForm();
		assertEquals("http://www.linkedin.com/profile/view?id=4242", tapLink("fy.b.liro"));
		install("com.linkedin.android");
		// The LinkedIn field carries a numeric id, which the app scheme uses as its path.
		assertEquals("linkedin://profile/4242", tapLink("fy.b.liro"));
		type("fy.b.li", "77");
		app.action("Fy send");
		assertEquals("77", row().get("li"));
	}

	@Test
	public void skypeFieldCallsThroughSkypeOrOffersIt() {
		openForm();
		// without Skype the store page offers it
		assertEquals("https://play.google.com/store/apps/details?id=com.skype.raider", tapLink("fy.b.skro"));
		install("com.skype.raider");
		// With Skype installed, the tap becomes a skype: address for the same handle.
		assertEquals("skype:brarolor.sk", tapLink("fy.b.skro"));
		type("fy.b.sk", "ann.sk");
		app.action("Fy send");
		assertEquals("ann.sk", row().get("sk"));
	}

	@Test
	public void googlePlusFieldOpensTheProfileAndSendsTheHandle() {
		openForm();
		// Only the web address is checked here, with no installed-app case.
		assertEquals("https://plus.google.com/+Brarolor", tapLink("fy.b.gpro"));
		type("fy.b.gp", "+Ann");
		app.action("Fy send");
		assertEquals("+Ann", row().get("gp"));
	}

	@Test
	public void labelFieldShowsItsNameAndRunsItsAction() {
		openForm();
		TextView label = field("fy.b.label");
		assertTrue(label.isShown());
		// The label shows its name as text rather than a value.
		assertEquals("Send now", label.getText().toString());
		// A distinctive handle is typed first, so the row sent by the label's action can be
		// recognized.
		type("fy.b.tw", "from_label");
		// its action is "Fy send now", a sync of FyRec: the form's row is saved and sent
		label.performClick();
		app.settle();
		// No "Fy send" is run here, so the row can only come from the label's own action.
		assertEquals("from_label", row().get("tw"));
	}
}
