/*
 * Indicator row for the tour slideshow that hides the arrows and inflates a tour layout holding a
 * label and a next button.
 */
package com.brarolor.grid;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolor.resources.LayoutIds;
import com.brarolor.resources.ViewIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

class TourIndicatorView extends IndicatorField {
    final SlideshowTourField owner;

    TourIndicatorView(SlideshowTourField owner, Context context, boolean hasNavigation) {
        super(context, hasNavigation);
        this.owner = owner;
    }

    @Override
    public void onInit() {
        super.onInit();

        ViewGroup indicatorsLayout = (ViewGroup) findViewById(ViewIds.indicatorsLayout);
        // The row is set to 50 dp high and the tour layout is inflated into it; the lookups below
        // depend on that inflation.
        indicatorsLayout.getLayoutParams().height = UiHelper.dpToPxInt(50.0F, this.owner.context2);

        View.inflate(this.owner.context2, LayoutIds.slideshow_tour, indicatorsLayout);

        TextView indicatorText = (TextView) findViewById(ViewIds.indicator_text);

        indicatorText.setText(getIndicatorText());
        // NextClickListener reaches the slideshow field through this view's owner.
        findViewById(ViewIds.indicator_next).setOnClickListener(new NextClickListener(this));
    }

    @Override
    public void setTotalItems(int count) {
        super.setTotalItems(count);

        // hide navigation arrows
        this.owner.controls.findViewById(ViewIds.leftArrow).setVisibility(View.INVISIBLE);
        // Runs each time the item count is set; INVISIBLE keeps the arrows' space in the layout,
        // unlike GONE.
        this.owner.controls.findViewById(ViewIds.rightArrow).setVisibility(View.INVISIBLE);
    }
}
