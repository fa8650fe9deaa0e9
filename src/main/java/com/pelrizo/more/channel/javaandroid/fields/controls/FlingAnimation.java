/*
 * Carries a fling on after the finger lifts. The constructor sets the view's state to FLING and
 * starts an OverScroller from the matrix's current translation, bounded so that the image edges
 * stay at or outside the view. Each run applies the scroller's change to the matrix and posts
 * itself again, and cancel or the scroller's end returns the state to NONE.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.graphics.Matrix;
import android.widget.OverScroller;

/**
 * Keeps a flung TouchImageView moving with decaying speed, within the range where the image still
 * covers the view, one step per frame until the fling ends or is cancelled.
 */
class FlingAnimation implements Runnable {

	final TouchImageView view;
	private final OverScroller scroller;
	private int currX, currY;

	FlingAnimation(TouchImageView view, int velocityX, int velocityY) {
		this.view = view;
		view.setState(TouchImageView.State.FLING);
		scroller = new OverScroller(view.getContext());

		float[] values = new float[9];
		view.matrix.getValues(values);
		// Translations are cut to whole pixels, because the scroller works in ints.
		int startX = (int) values[Matrix.MTRANS_X];
		int startY = (int) values[Matrix.MTRANS_Y];
		// Along an axis where the image fits, the range is its current place, so it does not move.
		int minX = view.getImageWidth() > view.viewWidth ? view.viewWidth - (int) view.getImageWidth() : startX;
		int maxX = view.getImageWidth() > view.viewWidth ? 0 : startX;
		int minY = view.getImageHeight() > view.viewHeight ? view.viewHeight - (int) view.getImageHeight() : startY;
		int maxY = view.getImageHeight() > view.viewHeight ? 0 : startY;

		scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
		currX = startX;
		currY = startY;
	}

	void cancel() {
		view.setState(TouchImageView.State.NONE);
		scroller.forceFinished(true);
	}

	@Override
	public void run() {
		if (scroller.isFinished() || !scroller.computeScrollOffset()) {
			// State is cleared only if it is still FLING, so a state set by another gesture in the
			// meantime is kept.
			if (view.state == TouchImageView.State.FLING) {
				view.setState(TouchImageView.State.NONE);
			}
			return;
		}
		int newX = scroller.getCurrX();
		int newY = scroller.getCurrY();
		// The matrix moves by the change since the last frame, not to the scroller's absolute
		// position.
		view.matrix.postTranslate(newX - currX, newY - currY);
		currX = newX;
		currY = newY;
		view.fixTranslation();
		view.setImageMatrix(view.matrix);
		if (view.imageChangedListener != null) {
			view.imageChangedListener.onImageChanged();
		}
		view.compatPost(this);
	}
}
