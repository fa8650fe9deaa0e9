/*
 * Creates an AppDriver, which starts the app to its first screen, prints that screen's texts and
 * saves a screenshot, then expects exactly two text editors and an Enter text. The native graphics
 * mode makes Robolectric draw real pixels, which the screenshot needs.
 */
package com.brarolor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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
	public void loginScreenShows() {
		AppDriver app = new AppDriver();
		List<String> texts = app.texts();
		System.out.println("Screen texts: " + texts);
		app.screenshot("target/start.png");

		// user and password, then the enter button
		int editors = 0;
		// instanceof also counts subclasses of EditText.
		for (View v : app.views())
			if (v instanceof EditText)
				editors++;
		assertEquals(2, editors);
		assertTrue(texts.contains("Enter"));
	}
}
