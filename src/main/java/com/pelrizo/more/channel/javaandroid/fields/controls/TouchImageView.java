/*
 * Keeps the image's scale and offset in one Matrix, shown through setImageMatrix. currentZoom
 * tracks the zoom relative to the fitted size, and state tracks the gesture in progress.
 * fitImageToView resets both whenever the drawable or the view size changes. zoomAt and
 * fixTranslation then adjust the matrix so the image stays centred or keeps covering the view, but
 * they change only matrix and never call setImageMatrix themselves. The helper classes get this
 * view and work through its package-visible fields and methods.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view for the full-screen image: the image starts fitted and centred, and can be zoomed by
 * pinch or double tap, dragged and flung. TouchListener, ScaleListener and TouchGestureListener
 * drive it; DoubleTapZoom and FlingAnimation animate it.
 */
public class TouchImageView extends ImageView {

	/**
	 * Pinches may overshoot the zoom limits by these factors; ScaleListener animates back on release.
	 */
	private static final float SUPER_MIN_MULTIPLIER = 0.75f;
	private static final float SUPER_MAX_MULTIPLIER = 1.25f;

	/**
	 * The helper classes switch between these states through setState.
	 */
	enum State { NONE, DRAG, ZOOM, FLING, ANIMATE_ZOOM }

	State state = State.NONE;
	final Matrix matrix = new Matrix();
	/**
	 * Scratch array for Matrix.getValues, reused so no array is allocated on each gesture step.
	 */
	private final float[] values = new float[9];

	/** Zoom relative to the fitted image, between minZoom and maxZoom at rest. */
	float currentZoom = 1;
	float minZoom = 1;
	float maxZoom = 3;

	int viewWidth, viewHeight;
	/** Size of the image when fitted to the view, that is at zoom 1. */
	private float matchViewWidth, matchViewHeight;

	final GestureDetector gestureDetector;
	final ScaleGestureDetector scaleDetector;
	FlingAnimation flingAnimation;

	OnTouchListener userTouchListener;
	OnImageChangedListener imageChangedListener;
	GestureDetector.OnDoubleTapListener userTapListener;

	public TouchImageView(Context context) {
		super(context);
		setClickable(true);
		gestureDetector = new GestureDetector(context, new TouchGestureListener(this));
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		// The MATRIX scale type makes ImageView draw with the matrix passed to setImageMatrix
		// instead of placing the image itself.
		super.setScaleType(ScaleType.MATRIX);
		// super is called because this class overrides setOnTouchListener to store a caller's
		// listener; going through the override would leave the internal TouchListener unset.
		super.setOnTouchListener(new TouchListener(this));
	}

	/**
	 * The listener gets every touch after the view has handled it.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		userTouchListener = listener;
	}

	public void setOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
		userTapListener = listener;
	}

	public void setOnImageChangedListener(OnImageChangedListener listener) {
		imageChangedListener = listener;
	}

	void setState(State state) {
		this.state = state;
	}

	float getImageWidth() {
		// For example, a fitted width of 400 at zoom 2 gives 800.
		return matchViewWidth * currentZoom;
	}

	float getImageHeight() {
		return matchViewHeight * currentZoom;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImageToView();
	}

	/**
	 * Scales the image to fit the view, centres it and resets the zoom to 1.
	 */
	private void fitImageToView() {
		Drawable drawable = getDrawable();
		// Returns when there is no drawable, when the drawable has no intrinsic size (such as a
		// plain colour), or before the first size change; matrix and zoom then keep their last
		// values.
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
				|| viewWidth == 0 || viewHeight == 0) {
			return;
		}
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();
		// For example, a 1000x500 image in a 400x400 view gets scale min(0.4, 0.8) = 0.4, becomes
		// 400x200 and is moved down by 100 to centre it.
		float scale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight);
		matchViewWidth = scale * drawableWidth;
		matchViewHeight = scale * drawableHeight;
		currentZoom = 1;
		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - matchViewWidth) / 2, (viewHeight - matchViewHeight) / 2);
		setImageMatrix(matrix);
	}

	/**
	 * Multiplies the zoom by deltaScale around the focus point (view coordinates). The result is
	 * kept within the zoom limits, widened by the overshoot factors when stretchImageToSuper is set.
	 */
	void zoomAt(float deltaScale, float focusX, float focusY, boolean stretchImageToSuper) {
		float lower = stretchImageToSuper ? minZoom * SUPER_MIN_MULTIPLIER : minZoom;
		float upper = stretchImageToSuper ? maxZoom * SUPER_MAX_MULTIPLIER : maxZoom;
		float originalZoom = currentZoom;
		currentZoom *= deltaScale;
		if (currentZoom > upper) {
			currentZoom = upper;
			// deltaScale is recomputed so that the matrix gets exactly the clamped zoom: zoom 2.5
			// times 2 exceeds an upper limit of 3, so the step becomes 3 / 2.5 = 1.2.
			deltaScale = upper / originalZoom;
		} else if (currentZoom < lower) {
			currentZoom = lower;
			deltaScale = lower / originalZoom;
		}
		matrix.postScale(deltaScale, deltaScale, focusX, focusY);
		fixScaleTranslation();
	}

	/**
	 * The part of a drag delta that may be applied: none along an axis where the image fits.
	 */
	float getFixedTranslation(float delta, float viewSize, float contentSize) {
		// For example, a 300 px wide image in a 400 px view ignores horizontal drags, while an 800
		// px one takes them in full.
		return contentSize <= viewSize ? 0 : delta;
	}

	/**
	 * The correction that brings a translation back into range: a smaller image stays inside the
	 * view, a larger one keeps covering it.
	 */
	private static float getFixTranslation(float translation, float viewSize, float contentSize) {
		// For example, 800 px content in a 400 px view allows -400 to 0, so a translation of -500
		// gets a correction of +100; 200 px content allows 0 to 200.
		float min = contentSize <= viewSize ? 0 : viewSize - contentSize;
		float max = contentSize <= viewSize ? viewSize - contentSize : 0;
		if (translation < min) {
			return min - translation;
		}
		if (translation > max) {
			return max - translation;
		}
		return 0;
	}

	void fixTranslation() {
		matrix.getValues(values);
		float fixX = getFixTranslation(values[Matrix.MTRANS_X], viewWidth, getImageWidth());
		float fixY = getFixTranslation(values[Matrix.MTRANS_Y], viewHeight, getImageHeight());
		if (fixX != 0 || fixY != 0) {
			matrix.postTranslate(fixX, fixY);
		}
	}

	/**
	 * After a zoom, an image smaller than the view along an axis is centred along it.
	 */
	private void fixScaleTranslation() {
		fixTranslation();
		matrix.getValues(values);
		// Along such an axis, the translation is then set so the image is exactly centred, not
		// just kept inside the view.
		if (getImageWidth() < viewWidth) {
			values[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2;
		}
		if (getImageHeight() < viewHeight) {
			values[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2;
		}
		matrix.setValues(values);
	}

	/**
	 * Runs the animation step on the next frame.
	 */
	void compatPost(Runnable runnable) {
		postOnAnimation(runnable);
	}
}
