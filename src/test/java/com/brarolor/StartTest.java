package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start as the host does it: Brarolor is created, MOREActivity is launched and resumed, and
 * the login screen is drawn. It prints the texts the screen shows and writes a screenshot to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void loginScreenShows() throws Exception {
		MOREActivity activity = Robolectric.buildActivity(MOREActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();

		List<View> views = new ArrayList<>();
		collect(root, views);
		List<String> texts = new ArrayList<>();
		int editors = 0;
		for (View v : views) {
			if (v instanceof EditText) {
				editors++;
				texts.add("[" + ((EditText) v).getHint() + "]");
			} else if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				texts.add(((TextView) v).getText().toString());
			}
		}
		System.out.println("Screen texts: " + texts);

		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// user and password, then the enter button
		assertEquals(2, editors);
		assertTrue(texts.contains("Enter"));
	}

	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
