/*
 * Lets the user draw with a finger over an optional background and exports the result as PNG
 * bytes. Touch events extend path, which onDraw paints over backgroundBitmap and drawingBitmap;
 * when the finger lifts, path is burned into drawingBitmap through drawCanvas. drawCanvas must
 * always wrap the current drawingBitmap, so clear, setImage and onSizeChanged each make a new
 * canvas whenever they replace the bitmap. hasContent decides whether getImage exports anything.
 * Redraws go through invalidateViews, which hands a DrawingInvalidateRunnable to
 * DeviceUtils.runOnMainThread.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Freehand drawing surface. Finished strokes go into drawingBitmap, and the stroke in progress is
 * drawn from path on top of it.
 */
@SuppressLint("ClickableViewAccessibility")
public class ImageControl extends View
{
	/**
	 * Package-visible and may be null; it is drawn first in onDraw and getImage, and onSizeChanged
	 * stretches it to the view size through rescale.
	 */
	Bitmap backgroundBitmap;

	private Path path;
	private Paint strokePaint, bitmapPaint;
	/**
	 * Null until the first onSizeChanged or setImage; clear reads its size, so one of those must
	 * have run first.
	 */
	private Bitmap drawingBitmap;
	/**
	 * onTouchEvent draws finished strokes into this canvas, so it must be rebuilt whenever
	 * drawingBitmap is replaced.
	 */
	private Canvas drawCanvas;
	/**
	 * Opaque black in ARGB.
	 */
	private int strokeColor = 0xFF000000;
	/**
	 * True once anything is drawn or set; getImage returns null while it is false.
	 */
	private boolean hasContent = false;

	public ImageControl(Context context)
	{
		super(context);
		initPaint();
	}

	public ImageControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initPaint();
	}

	private void initPaint()
	{
		path = new Path();
		strokePaint = new Paint();
		strokePaint.setColor(strokeColor);
		strokePaint.setAntiAlias(true);
		// Converting 4 dp to pixels keeps the line the same physical thickness on every screen
		// density.
		strokePaint.setStrokeWidth((float) UiHelper.dpToPxInt(4.0f, getContext()));
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);

		// This paint keeps the default stroke width of 0, which draws as a one-pixel hairline;
		// onDraw also uses it for the border lines.
		bitmapPaint = new Paint(Paint.DITHER_FLAG);

		setBackgroundColor(Color.WHITE);

		ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
		// Rescales the background once the view has been laid out and has a size.
		viewTreeObserver.addOnPreDrawListener(new DrawingPreDrawListener(this));
	}

	/**
	 * Stretches source to the view's current size. For example, 200x100 in a 400x300 view scales
	 * by 2 horizontally and 3 vertically. A null source returns null.
	 */
	final Bitmap rescale(Bitmap source)
	{
		Bitmap newBitmap = null;
		if (source != null)
		{
			System.gc();
			int bitmapWidth = source.getWidth();
			int bitmapHeight = source.getHeight();
			// Each axis is scaled on its own, so the aspect ratio is not kept.
			float scaleWidth = ((float) getWidth()) / bitmapWidth;
			float scaleHeight = ((float) getHeight()) / bitmapHeight;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			// filter false samples without smoothing, so scaled strokes keep hard pixel edges.
			newBitmap = Bitmap.createBitmap(source, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
		}
		return newBitmap;
	}

	private void invalidateViews()
	{
		DeviceUtils.runOnMainThread(new DrawingInvalidateRunnable(this));
	}

	public boolean hasImage()
	{
		return hasContent;
	}

	public void clear()
	{
		// getImage returns null again until something new is drawn or set.
		hasContent = false;
		// Keeps the current size but starts from a new, fully transparent bitmap.
		drawingBitmap = Bitmap.createBitmap(drawingBitmap.getWidth(), drawingBitmap.getHeight(), Config.ARGB_8888);
		drawCanvas = new Canvas(drawingBitmap);
		invalidateViews();
	}

	public byte[] getImage()
	{
		byte[] imageBytes = null;
		// Returns null when nothing has been drawn or set.
		if (hasContent)
		{
			// The export has the view's current size and stacks the layers as onDraw does, except
			// for the stroke still in progress.
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			if (backgroundBitmap != null)
			{
				canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
			} else
			{
				// Without a background, white is painted so the exported PNG is not transparent.
				canvas.drawColor(Color.WHITE);
			}
			canvas.drawBitmap(drawingBitmap, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
			ByteArrayOutputStream boas = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, boas);
			imageBytes = boas.toByteArray();
			// Only the temporary composite is recycled; drawingBitmap and backgroundBitmap stay in
			// use.
			bitmap.recycle();
			try
			{
				// Closing a ByteArrayOutputStream has no effect, so the IOException is ignored.
				boas.close();
			} catch (IOException e)
			{
			}
		}
		return imageBytes;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (backgroundBitmap != null)
		{
			canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
		}

		if (drawingBitmap != null)
		{
			canvas.drawBitmap(drawingBitmap, 0, 0, bitmapPaint);
		}
		canvas.drawPath(path, strokePaint);

		// Hairline border inset 4 dp from every edge.
		int padding = UiHelper.dpToPxInt(4.0f, getContext());
		int startX = padding;
		// For example, with 4 dp equal to 8 px on a 400x300 view, the box runs from (8,8) to
		// (392,292).
		int endX = getWidth() - (padding);
		int startY = padding;
		int endY = getHeight() - (padding);
		canvas.drawLine(startX, startY, endX, startY, bitmapPaint);
		canvas.drawLine(startX, endY, endX, endY, bitmapPaint);
		canvas.drawLine(startX, startY, startX, endY, bitmapPaint);
		canvas.drawLine(endX, startY, endX, endY, bitmapPaint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// The existing drawing is stretched to the new size rather than cropped.
		if (drawingBitmap != null)
		{
			// rescale reads getWidth and getHeight, which already equal w and h at this point.
			drawingBitmap = rescale(drawingBitmap);
		} else
		{
			drawingBitmap = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		}
		drawCanvas = new Canvas(drawingBitmap);
		drawCanvas.drawBitmap(drawingBitmap, 0, 0, bitmapPaint);
		// The background is rescaled as well. A null background stays null.
		backgroundBitmap = rescale(backgroundBitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		float touchX = event.getX();
		float touchY = event.getY();
		boolean result = false;

		// Set before the switch, so even an action that is not handled marks the view as having
		// content.
		hasContent = true;

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Stops a scrolling parent from taking over the gesture while the user draws.
				getParent().requestDisallowInterceptTouchEvent(true);
				path.moveTo(touchX, touchY);
				break;
			case MotionEvent.ACTION_MOVE:
				path.lineTo(touchX, touchY);
				break;
			case MotionEvent.ACTION_UP:
				getParent().requestDisallowInterceptTouchEvent(false);
				// The lift point adds one last segment before the stroke is burned in.
				path.lineTo(touchX, touchY);
				// A stroke is written into the bitmap only when the finger lifts. The path is then
				// cleared for the next stroke.
				drawCanvas.drawPath(path, strokePaint);
				path.reset();
				break;
			default:
				// Other actions are not consumed and cause no redraw.
				return result;
		}
		invalidateViews();
		// Returning true for ACTION_DOWN is what lets the later MOVE and UP events of the same
		// gesture reach this view.
		return true;
	}

	public void setBackgroundImage(Object image)
	{
		// The cast is unchecked, so anything other than a Bitmap or null throws
		// ClassCastException; no redraw is requested here.
		backgroundBitmap = (Bitmap) image;
	}

	public void setBackgroundImage(byte[] imageContent)
	{
		// decodeByteArray returns null for bytes it cannot decode, and that null clears the
		// background.
		setBackgroundImage(BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length));
	}

	public void setColor(String newColor)
	{
		//draw view
		invalidateViews();
		// Color.parseColor throws IllegalArgumentException for strings it cannot parse.
		strokeColor = Color.parseColor(newColor);
		strokePaint.setColor(strokeColor);
	}

	/**
	 * Lets a caller mark content as present without any touch input.
	 */
	public void setHasSomething(boolean newValue)
	{
		// Changes neither the bitmap nor the display, only whether getImage exports.
		hasContent = newValue;
	}

	public void setImage(byte[] imageContent)
	{
		// The decoded image keeps its own pixel size; it is stretched to the view only on the next
		// onSizeChanged.
		drawingBitmap = BitmapFactory.decodeByteArray(imageContent, 0, imageContent.length);
		// Decoded bitmaps are immutable, and a Canvas needs a mutable one, so a mutable copy is
		// made.
		drawingBitmap = drawingBitmap.copy(Config.ARGB_8888, true);
		drawCanvas = new Canvas(drawingBitmap);
		// Set so that getImage exports the loaded image even before any touch.
		hasContent = true;
		invalidateViews();
	}
}
