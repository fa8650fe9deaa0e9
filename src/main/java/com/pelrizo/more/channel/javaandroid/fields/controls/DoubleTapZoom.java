/*
 * Animates a double-tap zoom one frame at a time. The constructor records the start zoom and time
 * and sets the view's state to ANIMATE_ZOOM. Each run moves the zoom to the eased value for the
 * elapsed time and posts itself again until the time is up, then sets the state to NONE.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Animates a TouchImageView's zoom to a target over ZOOM_TIME ms around a focus point in view
 * coordinates, one step per frame.
 */
class DoubleTapZoom implements Runnable {

	private static final float ZOOM_TIME = 300;

	final TouchImageView view;
	private final float startZoom;
	private final float targetZoom;
	private final float focusX;
	private final float focusY;
	private final boolean stretchImageToSuper;
	private final long startTime;
	private final Interpolator interpolator = new AccelerateDecelerateInterpolator();

	DoubleTapZoom(TouchImageView view, float targetZoom, float focusX, float focusY, boolean stretchImageToSuper) {
		this.view = view;
		this.startZoom = view.currentZoom;
		this.targetZoom = targetZoom;
		this.focusX = focusX;
		this.focusY = focusY;
		this.stretchImageToSuper = stretchImageToSuper;
		// The clock starts when the object is built, not at its first run, so any delay before the
		// first frame is skipped over.
		this.startTime = System.currentTimeMillis();
		view.setState(TouchImageView.State.ANIMATE_ZOOM);
	}

	@Override
	public void run() {
		// Elapsed time as a fraction of ZOOM_TIME, clamped at 1; for example, 150 ms gives t =
		// 0.5.
		float t = Math.min(1f, (System.currentTimeMillis() - startTime) / ZOOM_TIME);
		float zoom = startZoom + interpolator.getInterpolation(t) * (targetZoom - startZoom);
		// zoomAt takes a factor relative to the current zoom; for example, from 2 to a target of 3
		// at eased 0.5 the zoom is 2.5, so the factor is 1.25.
		view.zoomAt(zoom / view.currentZoom, focusX, focusY, stretchImageToSuper);
		view.setImageMatrix(view.matrix);
		if (view.imageChangedListener != null) {
			view.imageChangedListener.onImageChanged();
		}
		// The eased value is 1 at t = 1, so the last frame lands exactly on the target before the
		// state is cleared.
		if (t < 1f) {
			view.compatPost(this);
		} else {
			view.setState(TouchImageView.State.NONE);
		}
	}
}
