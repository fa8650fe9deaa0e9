/*
 * Lets the user attach one file to a form field through the system picker. pickFile launches the
 * picker, and its result comes back through PickResultListener. attachFile then stores the file
 * and shows its name. resolveFileName, getExtension, isInvalidImage and isTooLarge give the name,
 * type and checks for a picked file. The text field is disabled, so the text changes only through
 * setText and the buttons, and the watcher reports each of those changes.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.Attachment;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

/**
 * A read-only text row naming an attached file, with a pick (folder) button and a clear button.
 * The picked file becomes the value: a name/data map when attachments are supported, else its
 * path. Every change of the text, typed or set, is reported to onTextEdited.
 */
public class FieldControl extends InputControl {

	/**
	 * One logger shared by all instances, used only to report a failed picker launch.
	 */
	static Logger log = new Logger();

	protected final EditText textField;
	protected final ImageButton folderButton;
	protected final ImageButton clearButton;
	/**
	 * A preset name for the stored file; null lets each pick choose its own.
	 */
	String fileName;

	public FieldControl(Context context, FormField field) {
		super(context, field);
		textField = new EditText(context);
		// The watcher is attached once in the constructor, so calls to setText also reach
		// onTextEdited.
		textField.addTextChangedListener(new TextEditWatcher(this));
		folderButton = new ImageButton(context);
		clearButton = new ImageButton(context);
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String getText() {
		return textField.getText().toString();
	}

	@Override
	public void setText(String text) {
		textField.setText(text);
	}

	@Override
	public void setError(String error) {
		textField.setError(error);
	}

	/**
	 * Called after every change of the text.
	 */
	protected void onTextEdited() {
	}

	/**
	 * Lays out the text row with its buttons; may run more than once.
	 */
	public void buildLayout() {
		setOrientation(LinearLayout.HORIZONTAL);
		// The three children are added only on the first call, and the parent check is what
		// prevents a second set. Icons, listeners and the clear button's visibility are reset on
		// every call.
		if (textField.getParent() == null) {
			textField.setSingleLine();
			// Disabled, so the user cannot type a path; it can only be set by a pick or cleared.
			textField.setEnabled(false);
			addView(textField, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(folderButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			addView(clearButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		folderButton.setImageResource(DrawableIds.folder);
		clearButton.setImageResource(DrawableIds.content_delete);
		folderButton.setOnClickListener(new PickButtonListener(this));
		clearButton.setOnClickListener(new ClearButtonListener(this));
		// value comes from the base class, so a field that starts with a value shows the clear
		// button right away.
		clearButton.setVisibility(value == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * Opens the system picker for any file; the result comes back to PickResultListener. The
	 * context must be a MOREActivity.
	 */
	public void pickFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		// A context that is not a MOREActivity throws on the cast, and the error is only logged,
		// so no picker opens.
		try {
			((MOREActivity) getContext()).launchForResult(intent, new PickResultListener(this));
		} catch (Exception e) {
			Logger.error(log, "Error open file dialog.");
		}
	}

	/**
	 * Takes the file at filePath as the value. displayName, when given, names it instead of the
	 * last part of the path.
	 */
	public void attachFile(String filePath, String displayName) {
		// For "/docs/a.pdf" the name is "a.pdf"; a path with no separator gives lastIndexOf -1, so
		// the whole path becomes the name.
		String name = !StringUtils.isNullOrEmpty(displayName) ? displayName
				: filePath.substring(filePath.lastIndexOf(FileAccess.getSeparatorChar()) + 1);
		if (Attachment.isAttachmentsSupported()) {
			Dictionary2 attachment = new Hashtable();
			attachment.put("name", name);
			// The whole file is read into memory and kept in the map under "data".
			attachment.put("data", FileAccess.readBytes(filePath));
			setValue(attachment);
			setText(name);
		} else {
			setValue(filePath);
			setText(filePath);
		}
		// Shown in both branches, since a value now exists either way.
		clearButton.setVisibility(View.VISIBLE);
	}

	/**
	 * The display name the content provider gives the URI, else the URI's last path segment.
	 */
	public String resolveFileName(Uri uri, Context context) {
		String name = null;
		// Only the display name column is requested; a null cursor or an empty one leaves the name
		// null.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
			cursor.close();
		}
		return StringUtils.isNullOrEmpty(name) ? uri.getLastPathSegment() : name;
	}

	/**
	 * The file extension (lower case, without the dot) from the URI's MIME type, else from its
	 * path. Null when neither gives one.
	 */
	public String getExtension(Uri uri, Context context) {
		String extension = null;
		String type = context.getContentResolver().getType(uri);
		if (type != null) {
			extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
		}
		if (extension == null) {
			String path = uri.getPath();
			// For "/x/photo.JPG" the dot comes after the last slash, so the result is "jpg"; for
			// "/x.y/file" the only dot is inside a folder name, so there is no extension.
			int dot = path == null ? -1 : path.lastIndexOf('.');
			if (dot >= 0 && dot > path.lastIndexOf('/')) {
				extension = path.substring(dot + 1);
			}
		}
		return extension == null ? null : extension.toLowerCase();
	}

	/**
	 * True when the bytes are missing or do not decode as an image.
	 */
	public boolean isInvalidImage(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return true;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the header is decoded, so no pixel memory is allocated; bytes that are not an image
		// leave the dimensions non-positive.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		return options.outWidth <= 0 || options.outHeight <= 0;
	}

	/**
	 * True when the bytes exceed the size limit in bytes: the field's "attachment.maxSize"
	 * property, else the app setting of that name. A limit of 0 or less means none.
	 */
	public boolean isTooLarge(byte[] bytes) {
		// The field property overrides the app setting, and a value that cannot be read as a
		// number counts as 0, which means no limit.
		int limit = ValueUtils.toInt(getCurrentField().getPropertyOr("attachment.maxSize",
				Settings.getInt("attachment.maxSize", 0)), 0);
		// With a limit of 1000, 1001 bytes is too large and exactly 1000 is not; null bytes are
		// never too large.
		return bytes != null && limit > 0 && bytes.length > limit;
	}
}
