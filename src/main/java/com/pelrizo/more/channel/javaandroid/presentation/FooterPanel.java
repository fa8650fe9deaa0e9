/*
 * Overlay panel anchored to the bottom of the screen, with at most one current footer. A static
 * reference tracks the current footer. Binding a new footer disposes the previous footer's kernel
 * through its channel, and the new footer appears without the slide-in. The panel takes at most
 * the bottom 60% of the height left after the insets. A cancelable footer gets a top shadow; a
 * non-cancelable one gets a framed background and 5dp side and bottom margins.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.AnimIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class FooterPanel extends OverlayPresentation {
    
    protected static FooterPanel currentFooter;
    
    @Override
    public String getLabel() {
        return "footer";
    }
    
    @Override
    protected void updateLayout() {
        // Height left after subtracting the first two insets.
        int tts = DeviceUtils.getScreenSizePx(getContext()).y - (insets[0] + insets[1]);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();    
        // Example: tts 1776 gives 1776 - 1065 = 711px of top margin, so the panel keeps the bottom
        // 1065px.
        params.topMargin = tts - (int)(tts*0.6f);
        params.gravity = Gravity.BOTTOM;
        
        if (!cancelable) {
            params.leftMargin = UiHelper.dpToPxInt(5, getContext());
            params.rightMargin = params.leftMargin;
            params.bottomMargin = params.leftMargin;
        }
    }
        
    @Override
    protected int getExitAnimation() {
        return AnimIds.slide_out_bottom;
    }
    
    @Override
    protected int getEnterAnimation() {
        // While any footer is registered as current, 0 is returned, so a replacement appears in
        // place and does not slide up again.
        return currentFooter != null ? 0 : AnimIds.slide_in_bottom;
    }
    
    @Override
    public void bindField(FormField field) {
        super.bindField(field);
        if(currentFooter != null && currentFooter != this) {
            // The earlier footer is disposed through its own channel before this one becomes
            // current.
            currentFooter.getKernelChannel().getChannel().disposeKernel(currentFooter.getKernelChannel());
        }
        currentFooter = this;
    }
    
    @Override
    public void destroy() {
        super.destroy();
        if(currentFooter != null && currentFooter != this) {
            currentFooter.getKernelChannel().getChannel().disposeKernel(currentFooter.getKernelChannel());
        }
        // Clearing the reference means the next footer bound will slide in again.
        currentFooter = null;
    }
    
    @Override
    protected void setContentView(View contentView) {
        super.setContentView(contentView);
        
        // Children stack top to bottom as shadow, header, content, so a cancelable footer casts
        // its shadow upward over the screen above.
        if (cancelable) {
            shadow.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.containergrid_shadow_270));
            panel.addView(shadow, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(shadowWidth, getContext()));
        } else {
            panel.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        }

        panel.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The content gets a fixed id, so it can be found by that id.
        contentView.setId(IdRes.layoutAddedFooterPanelId);
        panel.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
