/*
 * Slideshow used as a guided tour: the indicator row shows one next button, labelled with the
 * navigation name on ordinary slides and the action name, default "Close", on the last one. A tap
 * moves one slide forward, and a tap on the last slide fires the field's action.
 */
package com.brarolor.grid;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelrizo.more.channel.javaandroid.fields.SlideshowField;
import com.pelrizo.more.channel.javaandroid.fields.controls.SlideshowControls;
import com.pelrizo.more.channel.javaandroid.fields.controls.SlideshowPager;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class SlideshowTourField extends SlideshowField {

    IndicatorField indicatorView;

    // lets the indicator's click listener advance the slides
    static void handleNextClick(SlideshowTourField field, View view) {
        field.advanceSlide(view);
    }

    private void advanceSlide(View view) {
        ViewPager viewPager = (ViewPager) getBodyView();
        int currentItem = viewPager.getCurrentItem();


        // On the last slide the listener is removed before fireAction(), so further taps on that
        // button do nothing.
        if (currentItem == this.controls.getTotalItems() - 1) {
            view.setOnClickListener(null);
            fireAction();
        }

        // Never true on the last slide. With 3 slides, a tap on slide 1 shows slide 2, the last,
        // and relabels the button with the action name.
        if (currentItem < this.controls.getTotalItems() - 1) {
            viewPager.setCurrentItem(currentItem + 1, true);

            if (currentItem + 1 == this.controls.getTotalItems() - 1) {
                ((IndicatorField) this.controls).setIndicatorText(ResourceManager.resolveKey(getStringPropertyOr(getAction() + ".name", "Close")));
            }
        }
    }

    @Override
    protected Object createBody() {
        SlideshowPager viewPager = new TourPagerView(this, getContext());

        viewPager.setCircular(ValueUtils.toBoolean(this.resolveField("circular", true)));

        return viewPager;
    }

    @Override
    protected SlideshowControls createControls(boolean hasNavigation) {
        this.indicatorView = new TourIndicatorView(this, getContext(), hasNavigation);
        return this.indicatorView;
    }

    @Override
    public void setValue(Object value) {
        super.setValue(value);

        // With a single slide the button shows the action name from the start.
        String buttonText = (this.controls.getTotalItems() - 1 == 0) ?
                ResourceManager.resolveKey(getStringPropertyOr(getAction() + ".name", "Close"))
                : ResourceManager.resolveKey((String) resolveField("navigationButtonName", null));


        this.indicatorView.setIndicatorText(buttonText);
    }
}
