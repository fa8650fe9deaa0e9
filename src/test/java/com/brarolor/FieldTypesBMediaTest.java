/*
 * Robolectric tests for media and lookup fields on the "Fy media" form. The tests prepare what a
 * field reads before opening the form: a server attachment, a file in the cache directory with
 * storage permission, geocoder places, or synchronized contacts. They then check what the field
 * shows and what the single FyRec row stores, following an uploaded photo from the row's code to
 * the server's attachment bytes. A 40×40 red PNG serves both as a stored icon and as a picked
 * photo, so drawn pixels can be checked by color.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Field types on the form of the "Fy media" create flow (model rows fy.c.*): an icon drawn from an
 * attachment of the server, a photo picked from the gallery and uploaded, an address resolved from
 * a position by the platform geocoder, a grid of cells kept as text and a contact picked from the
 * synchronized contacts. Values reach the FyRec row sent by "Fy send".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FieldTypesBMediaTest extends AppTestBase {
	private void openForm() {
		open("Fy media");
	}

	private static byte[] redSquare() {
		// PNG is lossless and ignores the quality argument, so every decoded pixel is exactly red.
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	/** The only FyRec row the server holds. */
	private static Dictionary2 row() {
		Sequence rows = StartApp.server.rows("FyRec");
		assertEquals(1, rows.count());
		return (Dictionary2) rows.get(0);
	}

	@Test
	public void circleIconFieldDrawsTheAttachmentAndRunsItsAction() {
		Dictionary2 image = new Hashtable();
		image.put("code", "fy.img1");
		image.put("name", "icon.png");
		image.put("data", redSquare());
		// The attachment is put before the form opens, so the icon can draw it when the form
		// shows.
		StartApp.server.put("attachment", image);
		openForm();
		ImageView icon = (ImageView) app.byDescription("fy.c.icon");
		Bitmap drawn = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// the picture in the middle, the blue ring (imageBorderColor) at the edge
		assertEquals(Color.RED, drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2));
		int edge = drawn.getPixel(0, drawn.getHeight() / 2);
		// The edge pixel is checked loosely, strong blue and little red, rather than against an
		// exact color.
		assertTrue(Color.blue(edge) > 0xC0 && Color.red(edge) < 0x40);
		// its action "Fy send now" saves and sends the form's row
		assertTrue(icon.isClickable());
		icon.performClick();
		app.settle();
		// A row with a code shows that the tap saved the form and sent it.
		assertNotNull(row().get("code"));
	}

	@Test
	public void attachmentFieldUploadsThePickedPhoto() throws IOException {
		openForm();
		// Reading the picked file needs the storage permission granted on the shadow application.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The picked image is written to the cache directory and handed back below as a file URI.
		File picked = new File(app.activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			out.write(redSquare());
		}
		// the preview opens the camera / gallery / clear choice; the gallery is the second
		AppDriver.all(app.byDescription("fy.c.photo")).get(1).performClick();
		app.settle();
		List<View> buttons = new ArrayList<>();
		for (View v : AppDriver.all(ShadowDialog.getLatestDialog().getWindow().getDecorView()))
			if (v instanceof ImageButton)
				buttons.add(v);
		buttons.get(1).performClick();
		app.settle();
		// the gallery answers through the activity that waits for the result
		Intent waiting = shadowOf(app.activity).getNextStartedActivity();
		// Robolectric does not launch started activities itself, so the waiting activity is built
		// from the intent the field started.
		MOREActivity.ActivityForResult host = Robolectric.buildActivity(MOREActivity.ActivityForResult.class, waiting).setup().get();
		Intent gallery = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A RESULT_OK answer carrying the file URI delivers the picked photo to the field.
		shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		app.settle();
		app.action("Fy send");
		// The row stores only the attachment's code, not the image.
		Object code = row().get("photo");
		assertNotNull(code);
		Dictionary2 uploaded = null;
		Sequence attachments = StartApp.server.rows("attachment");
		// Finds the uploaded attachment by matching that code; the last match wins.
		for (int i = 0; i < attachments.count(); i++)
			if (code.equals(((Dictionary2) attachments.get(i)).get("code")))
				uploaded = (Dictionary2) attachments.get(i);
		assertNotNull(uploaded);
		byte[] data = (byte[]) uploaded.get("data");
		Bitmap photo = BitmapFactory.decodeByteArray(data, 0, data.length);
		assertEquals(40, photo.getWidth());
		// The decoded upload is still 40 pixels wide and red at its center, so the bytes sent are
		// the picked image.
		assertEquals(Color.RED, photo.getPixel(20, 20));
	}

	@Test
	@Config(shadows = FbHostGeocoder.class)
	public void reverseGeoFieldFillsTheAddressParts() {
		// The shadow's places list is static, so it is cleared to keep entries from other tests
		// out of this one.
		FbHostGeocoder.places.clear();
		Address address = FbHostGeocoder.place("Praca do Comercio", "1100-148 Lisboa", 38.7223, -9.1393);
		// The parts set after place fill separate columns of the row.
		address.setFeatureName("Praca do Comercio");
		address.setSubLocality("Baixa");
		address.setPostalCode("1100-148");
		address.setCountryName("Portugal");
		openForm();
		// The shown address joins the place's two address lines with ", ".
		assertEquals("Praca do Comercio, 1100-148 Lisboa", ((TextView) app.byDescription("fy.c.address")).getText().toString());
		app.action("Fy send");
		Dictionary2 row = row();
		assertEquals("Praca do Comercio, 1100-148 Lisboa", row.get("address"));
		assertEquals("Praca do Comercio", row.get("street"));
		// The feature name is stored as street, and the sub-locality as district.
		assertEquals("Baixa", row.get("district"));
		assertEquals("1100-148", row.get("postcode"));
		assertEquals("Portugal", row.get("country"));
	}

	@Test
	public void csvEditorKeepsTheCellsAsText() {
		openForm();
		View name = app.find("Grid");
		List<EditText> cells = new ArrayList<>();
		// Collects the editors under the field's row in walk order, which runs row by row.
		for (View v : AppDriver.all((View) name.getParent()))
			if (v instanceof EditText)
				cells.add((EditText) v);
		// rows Apples and Pears, columns Qty and Price
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Qty", "Price", "Apples", "Pears")));
		assertEquals(4, cells.size());
		String[] values = { "3", "0.5", "5", "0.25" };
		for (int i = 0; i < 4; i++)
			cells.get(i).setText(values[i]);
		app.settle();
		app.action("Fy send");
		// Each row becomes one line with ";" between cells and a newline after every line, the
		// last included: the values 3, 0.5, 5 and 0.25 give two lines.
		assertEquals("3;0.5\n5;0.25\n", row().get("csv"));
	}

	@Test
	public void contactFieldPicksASynchronizedContact() {
		// The contact list offers synchronized contacts only, so synchronization runs first and
		// the form is then opened from the menu.
		open("Synchronize");
		app.menu("Fy media");
		app.byDescription("fy.c.contact").performClick();
		app.settle();
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Ana Lima", "Rui Costa")));
		app.choose("Rui Costa");
		assertEquals("Rui Costa", ((TextView) app.byDescription("fy.c.contact")).getText().toString());
		app.action("Fy send");
		// The field shows the picked contact's name but sends the contact's code.
		assertEquals("C000000002", row().get("contact"));
	}
}
