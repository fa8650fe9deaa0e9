/*
 * Flow view labelled "guest" that calls onFooterReady right after the inherited layout has been
 * built.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

public class GuestPanel extends AbstractFlowView {
    
    @Override
    public String getLabel() {
        return "guest";
    }
       
    @Override
    protected void buildLayout() {
        super.buildLayout();
        onFooterReady();
    }
}
