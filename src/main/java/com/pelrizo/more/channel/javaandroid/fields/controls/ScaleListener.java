/*
 * Drives pinch zoom on a TouchImageView. A gesture puts the view in ZOOM state, each scale step
 * zooms around the fingers' focus point and notifies the image-changed listener, and the end of
 * the gesture returns the state to NONE. If the zoom ended outside minZoom to maxZoom, a
 * DoubleTapZoom animation pulls it back to the nearest bound around the view centre.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.view.ScaleGestureDetector;

/**
 * ScaleListener detects user two finger scaling and scales image
 *
 */
class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final TouchImageView view;

    ScaleListener(final TouchImageView view) {
        this.view = view;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        view.setState(TouchImageView.State.ZOOM);
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous event; for example, 1.05 grows the current zoom
        // by 5% around the focus point.
        view.zoomAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY(), true);

        if (view.imageChangedListener != null) {
            view.imageChangedListener.onImageChanged();
        }
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);
        view.setState(TouchImageView.State.NONE);
        boolean animateToZoomBoundary = false;
        float targetZoom = view.currentZoom;
        // The zoom is allowed past its limits during the gesture and corrected afterwards; for
        // example, with maxZoom 3 and currentZoom 3.4, it animates back to 3.
        if (view.currentZoom > view.maxZoom) {
            targetZoom = view.maxZoom;
            animateToZoomBoundary = true;

        } else if (view.currentZoom < view.minZoom) {
            targetZoom = view.minZoom;
            animateToZoomBoundary = true;
        }

        if (animateToZoomBoundary) {
            DoubleTapZoom doubleTap = new DoubleTapZoom(view, targetZoom, view.viewWidth / 2, view.viewHeight / 2, true);
            view.compatPost(doubleTap);
        }
    }
}
