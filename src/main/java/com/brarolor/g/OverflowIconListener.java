/*
 * Global layout callback that looks in the decor view for the action bar overflow button by its
 * content description. When found, the button gets a custom overflow image and the listener
 * unregisters itself; until then it keeps running on each layout pass.
 */
package com.brarolor.g;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.brarolor.resources.DrawableResources;

import java.util.ArrayList;

class OverflowIconListener
    implements ViewTreeObserver.OnGlobalLayoutListener
{
    OverflowIconListener(OverflowIconForm form, ViewGroup decorView, String overflowDescription)
    {
        this.form = form;
        this.decorView = decorView;
        this.overflowDescription = overflowDescription;
    }

    @Override
    public void onGlobalLayout()
    {
        ArrayList<View> views = new ArrayList<>();
        // the overflow button is found by its content description
        decorView.findViewsWithText(views, overflowDescription, 2);
        if(!views.isEmpty())
        {
            // Only the first match is used, and it must be an ImageView or the cast throws.
            ImageView overflowIcon = (ImageView)views.get(0);
            overflowIcon.setImageResource(DrawableResources.ic_action_overflow);
            form.removeLayoutListener(decorView, this);
        }
    }

    final OverflowIconForm form;
    final ViewGroup decorView;
    final String overflowDescription;
}
