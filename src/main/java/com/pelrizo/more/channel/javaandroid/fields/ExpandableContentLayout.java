/*
 * Section body layout that relays window attachment, configuration changes and relayouts to its
 * owning SectionField, but only while the owner is on a page.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;

class ExpandableContentLayout extends LinearLayout {
    private boolean attached;
    final SectionField owner;

    ExpandableContentLayout(SectionField owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (owner.getPage() != null) {
            // onBodyAttached runs before the first onConfigChanged, and attached is set only when
            // the owner had a page at attach time.
            owner.onBodyAttached();
            owner.onConfigChanged(getResources().getConfiguration());
            attached = true;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        if (owner.getPage() != null) {
            owner.onConfigChanged(config);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Extra setup runs only on layouts that changed size or position after a successful
        // attach.
        if (changed && attached) {
            owner.onSetupExtra();
        }
    }
}
