/*
 * Grid container variant that is never editable and supplies its own label key.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;

public class FixedField extends ContainerGrid_legacy {


    // Overrides

    @Override
    public boolean isEditable() {
        // Always read-only, whatever the base grid would report.
        return false;
    }

    @Override
    public String getLabel() {
        return resolveKey("0000000136");
    }
}
