/*
 * Click handler for the tour's next button that passes the tapped view to the slideshow field
 * owning the indicator.
 */
package com.brarolor.grid;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final TourIndicatorView owner;

    NextClickListener(TourIndicatorView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        SlideshowTourField.handleNextClick(this.owner.owner, v);
    }
}
