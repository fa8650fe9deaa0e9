package com.brarolor.grid;

import com.pelrizo.more.channel.javaandroid.fields.RowsLayout;

/**
 * Extension of <code>RowsLayout</code>.
 * 
 * This sub class automatically float with auto value to the right (via runtime <code>float</code> property).
 **/
public class FloatField extends RowsLayout {

    /**
     * {@inheritDoc}
     *
     * This method will override "float" property to "right" if "float"
     * property has value auto.
     **/
    @Override
    public void onBeforeCreate() {
        super.onBeforeCreate();
        // Runs after super.onBeforeCreate. Any other value, or a missing property, is left unchanged.
        if ("auto".equals(this.resolveField("float", null))) {
            this.putValue("float", "right");
        }
    }

}
