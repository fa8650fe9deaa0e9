/*
 * Icon-style field that shows an image inside its parent's indicator bitmap, optionally clipped to
 * a background and ringed by a border. setValue accepts a record holding raw bytes or a file code,
 * or a resource name. Names are loaded by ImageLoadTask, and the result comes back through
 * ImageSetTask into setValue again. drawImage scales and centres the picture on the shared bitmap
 * and posts an ImageViewRefresher to show it. The background and border colours read in
 * onBeforeCreate decide the margin set in create.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;
import android.widget.ImageView;

import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.model.ConnectorCapabilities;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.java.util.Dictionary2;

public class ImageField extends ColorIndicatorField implements ConnectorCapabilities {

	public String filename;

	protected int backgroundColor, imageMargin, strokeColor;
	protected boolean hasBorder;

	protected String defaultResource;

	@Override
	public String getLabel() {
		return resolveKey("0000000102");
	}

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();

		backgroundColor = ColorUtils.parseColor(getStringPropertyOr(
				"imageBackgroundColor", "#00000000"));
		// A disabled field with a visible background gets a light grey one instead.
		if (backgroundColor != 0 && !getEnabled())
			backgroundColor = Color.LTGRAY;

		strokeColor = ColorUtils.parseColor(getStringPropertyOr(
				"imageBorderColor", "#00000000"));

		// The border layout applies whenever either colour is nonzero.
		hasBorder = backgroundColor != 0 || strokeColor != 0;

		defaultResource = (String) resolveField("defaultResource", null);
	}

	/**
	 * Of the connector capabilities, only cancellation is reported as supported.
	 */
	@Override
	public boolean isPausable() {
		return false;
	}

	@Override
	public boolean isStoppable() {
		return false;
	}

	@Override
	public boolean isRestartable() {
		return false;
	}

	@Override
	public boolean isCancellable() {
		return true;
	}

	@Override
	public void onAdded() {
		super.onAdded();

		// Without an action and without broadcastAction, the image does not respond to clicks.
		if (StringUtils.isNullOrEmpty(getAction())
				&& !ValueUtils.toBoolean(
				resolveField("broadcastAction", false)))
			((View) getBodyView()).setClickable(false);
	}

	@Override
	public void setValue(Object value) {
		super.setValue(value);

		// A null value falls back to defaultResource; if that is also null, nothing is drawn.
		if (value == null) // there is no explicit value
			value = defaultResource;

		if (value != null) { // there is a value
			// A record is drawn at once, while a String is a resource name loaded later by
			// ImageLoadTask, whose guard stops a missing default resource from being requested
			// again and again.
			if (value instanceof Dictionary2) { // image is a record
				Bitmap image = null;

				ImageView imageView = (ImageView) context;
				Dictionary2 record = (Dictionary2) value;

				// Inline data is preferred; otherwise the profiler for this field turns the record
				// into a file path, and an empty path means no image.
				if (record.get("data") != null) { // has
					// the
					// image
					// direct
					byte[] data = (byte[]) record.get("data");
					// An empty byte array yields null, which drawImage ignores.
					image = data != null && data.length > 0 ? BitmapFactory.decodeByteArray(data, 0, data.length)
							: null;

				} else { // has the image code; load
					// from file

					// get the image's file path
					String filePath = ((EntityChannel) getPage().getProfilerFor(
							getId()))
							.formatCode(record);

					// check if it has anything
					image = !StringUtils.isNullOrEmpty(filePath) ? BitmapFactory
							.decodeFile(filePath) : null;
				}

				// draw the image
				drawImage(imageView, image);
			}

			else if (value instanceof String) // the image is a resource
				postLater(
						new ImageLoadTask(this, this, (String) value)
				);
		}
	}

	protected void drawImage(ImageView view, Bitmap image) {

		if (image != null) {

			// scale the bitmap
			int w = 0, h = 0;
			// The longer side is fitted to the icon size minus both margins and the other size is
			// passed as 0: with iconSizePx 48 and imageMargin 10, a landscape image gets width 28.
			if (image.getWidth() > image.getHeight())
				w = iconSizePx - (imageMargin * 2);
			else
				h = iconSizePx - (imageMargin * 2);

			image = UiHelper.scaleBitmap(image, w, h);

			// draw the canvas to nullify previous values
			drawIndicator(backgroundColor, strokeColor);

			// reset paint
			Paint paint = new Paint();
			paint.setAntiAlias(true);

			// SRC_ATOP keeps only image pixels that land on already painted pixels, so the picture
			// is clipped to the indicator background.
			if (hasBorder && backgroundColor != 0)
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));

			Canvas canvas = new Canvas(bitmap);
			// The offsets centre the scaled image in the indicator bitmap.
			canvas.drawBitmap(image, (bitmap.getWidth() - image.getWidth()) / 2,
					(bitmap.getHeight() - image.getHeight()) / 2, paint);

			if (hasBorder) {
				// draw the border
				paint.setXfermode(null);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(strokeWidth);
				paint.setColor(strokeColor);
				// The radius is half the width minus the stroke width, so the whole stroke,
				// centred on the circle, stays inside the bitmap.
				canvas.drawCircle(
						bitmap.getWidth() / 2,
						bitmap.getHeight() / 2,
						(bitmap.getWidth() - paint.getStrokeWidth()) / 2,
						paint
				);
			}

			// re-draw the image
			runLater(new ImageViewRefresher(this, view));
		}
	}

	@Override
	public void create() {
		super.create();

		// get width properties from attributes
		int w = strokeWidth;

		// The margin in pixels is strokeWidth plus the imageMargin property in dp, which defaults
		// to 5 dp with a border and 0 without; hasBorder must already be set by onBeforeCreate.
		imageMargin = w + UiHelper
				.dpToPxInt
						(
								ValueUtils.toInt
										(
												getRawProperty("imageMargin"),
												hasBorder ? 5 : 0
										),
								getContext()
						);
	}

	@Override
	public void onDataChange(String dataId, Dictionary2 values) {
		super.onDataChange(dataId, values);

		// listen to the background color
		if (notifyIfMatch("imageBackgroundColor", values, dataId)) {
			Object color = values.get("value");

			// Only a non-empty String changes the colour; re-applying the current value redraws
			// the image on the new background.
			if (color instanceof String && !StringUtils.isNullOrEmpty((String) color)) {
				backgroundColor = ColorUtils.parseColor((String) color);
				setValue(getValue());
			}
		}
	}

}
