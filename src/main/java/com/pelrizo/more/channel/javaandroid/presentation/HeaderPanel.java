/*
 * Overlay panel anchored to the top, the mirror of FooterPanel, with at most one current header
 * tracked statically. Binding a new header disposes the previous header's kernel, and the
 * replacement skips the slide-in. The panel reaches down to 60% of the usable height plus the
 * header's height. A non-cancelable header gets 5dp margins and drops below the support action bar
 * when it is not attached to a host.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.AnimIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class HeaderPanel extends OverlayPresentation {
    
    protected static HeaderPanel currentHeader;

    @Override
    public String getLabel() {
        return "header";
    }
    
    @Override
    protected void updateLayout() {
            int tts = DeviceUtils.getScreenSizePx(getContext()).y - (insets[0] + insets[1]);
            // getHeight is 0 until the header has been laid out, and then only the 60% share is
            // kept.
            int hh = header.getHeight();

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();    
            // Example: tts 1776 and header 100 give 1776 - (1065 + 100) = 611px of bottom margin.
            params.bottomMargin = tts - ((int)(tts*0.6f) + hh);

            if (!cancelable) {            
                params.leftMargin = UiHelper.dpToPxInt(5, getContext());
                params.rightMargin = params.leftMargin;
                params.topMargin = params.leftMargin;
                
                // When not attached to a host, the panel is pushed below the action bar so it does
                // not sit underneath it.
                if(getActivity().getSupportActionBar() != null && !attachedToHost) {     
                    params.topMargin += getActivity().getSupportActionBar().getHeight();
                }
            }
    }
    
    @Override
    protected int getExitAnimation() {
        return AnimIds.slide_out_top;
    }
    
    @Override
    protected int getEnterAnimation() {
        // 0 while a header is registered as current, so a replacement does not slide down again.
        return currentHeader != null ? 0 : AnimIds.slide_in_top;
    }
    
    @Override
    public void bindField(FormField field) {
        super.bindField(field);
        if(currentHeader != null && currentHeader != this) {
            currentHeader.getKernelChannel().getChannel().disposeKernel(currentHeader.getKernelChannel());
        }
        currentHeader = this;
    }
    
    @Override
    public void destroy() {
        super.destroy();   
        if(currentHeader != null && currentHeader != this) {
            // If another header is current, destroying this one also disposes that header's
            // kernel; the reference is cleared either way.
            currentHeader.getKernelChannel().getChannel().disposeKernel(currentHeader.getKernelChannel());
        }
        currentHeader = null;
    }
    
    @Override
    protected void setContentView(View contentView) {
        super.setContentView(contentView);

        // Children stack as content, header, shadow, the reverse of the footer, so the shadow
        // hangs below the panel.
        panel.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        panel.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        if (cancelable) {
            shadow.setBackgroundDrawable(getContext().getResources().getDrawable(DrawableIds.containergrid_shadow));
            panel.addView(shadow, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(shadowWidth, getContext()));
        } else {
            panel.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
        }
    }
}
