/*
 * Collapse button handler that toggles a section body's visibility and arrow icon.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.view.View;

import com.pelrizo.more.channel.javaandroid.DrawableIds;

class ToggleExpandListener implements View.OnClickListener {
    final SectionField owner;

    ToggleExpandListener(SectionField owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until the owner is on a page.
        if (owner.getPage() != null) {
            if (owner.minimized) {
                ((View)owner.getBodyView()).setVisibility(View.VISIBLE);
                owner.collapseButton.setImageResource(DrawableIds.arrow_expanded);
                // Expanding also selects the section's container through the event dispatcher.
                owner.getEventDispatcher().setSelection(owner.getContainer());
            }
            else {
                ((View)owner.getBodyView()).setVisibility(View.GONE);
                owner.collapseButton.setImageResource(DrawableIds.arrow_collapsed);
            }
            // minimized flips after either branch, so it matches what the body now shows.
            owner.minimized = !owner.minimized;
        }
    }
}
