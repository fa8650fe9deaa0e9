package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.widget.FrameLayout;

class PaddedFrameLayout extends FrameLayout {
    final SectionField owner;
    final int sidePadding;

    PaddedFrameLayout(SectionField owner, Context context, int sidePadding) {
        super(context);
        this.owner = owner;
        this.sidePadding = sidePadding;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Side padding is added only when getSelectedIndices reports 0 as the first coordinate; top
        // and bottom padding are kept.
        if (owner.getEventDispatcher().getSelectedIndices(this)[0] == 0) {
            setPadding(sidePadding, getPaddingTop(), sidePadding, getPaddingBottom());
        }
    }
}
