/*
 * Base class for fields that take a video. The constructor creates the player and the camera
 * button, and onInit hands them to the subclass's initLayout to arrange. openGallery launches the
 * picker, and VideoPickListener passes the chosen URI to attachVideo, which stores the value and
 * text and then loads the player.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageButton;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.Attachment;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Base of the video field layouts: an embedded player, the file name in the title view and a
 * camera button, laid out by initLayout. A video picked from the gallery becomes the value.
 */
public abstract class FieldLayoutBase extends TextValueControl {

	static Logger log = new Logger();

	protected final VideoPlayerView videoPlayer;
	protected final ImageButton cameraButton;

	public FieldLayoutBase(Context context, FormField field) {
		super(context, field);
		videoPlayer = new VideoPlayerView(context);
		cameraButton = new ImageButton(context);
	}

	public void onInit() {
		initLayout();
	}

	public abstract void initLayout();

	public void setVideo(String path) {
		videoPlayer.setVideoPath(path);
	}

	/**
	 * Opens the system picker for videos; the context must be a MOREActivity.
	 */
	public void openGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*");
		try {
			((MOREActivity) getContext()).launchForResult(intent, new VideoPickListener(this));
		} catch (Exception e) {
			Logger.error(log, "Error open video gallery.");
		}
	}

	/**
	 * Takes the picked video as the value, the way the camera result is taken: a name/data map
	 * when attachments are supported, else the URI as text.
	 */
	void attachVideo(Uri uri) {
		// The last path segment of a content URI may not be a readable file name.
		String name = uri.getLastPathSegment();
		if (Attachment.isAttachmentsSupported()) {
			try {
				// The whole video is copied into memory in 8192-byte chunks before it is stored.
				InputStream in = getContext().getContentResolver().openInputStream(uri);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				in.close();
				Dictionary2 file = new Hashtable();
				file.put("name", name);
				file.put("data", out.toByteArray());
				setValue(file);
				setText(name);
			} catch (Exception e) {
				Logger.error(log, "Error reading the selected video.");
				return;
			}
		} else {
			// In this branch only the text changes; setValue is not called.
			setText(uri.toString());
		}
		// The player loads from the URI in both branches, not from the copied bytes.
		setVideo(uri.toString());
	}
}
