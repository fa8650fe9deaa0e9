package com.pelrizo.more.channel.javaandroid.fields;

public class SelectionField extends SelectionField2 {

    /**
     * Defaults to checkbox <code>mSelection</code> translation.
     */
    @Override
    public String getLabel() {

        // Returns the literal key rather than resolving it.
        return "mSelection";
    }

    @Override
    public void onBeforeCreate() {

        // Set before super.onBeforeCreate(), so the base class sees the checkbox type.
        properties.put("selectionType", "checkbox");

        super.onBeforeCreate();
    }
}
