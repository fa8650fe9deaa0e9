/*
 * Vertical field group labelled by a fixed key, with null display name.
 */
package com.pelrizo.more.channel.javaandroid.fields;

public class BaseContainerField extends VerticalFieldGroup {

    @Override
    public String getLabel() {
        return resolveKey("0000000132");
    }

    @Override
    public String getDisplayName() {
      return null;
    }
}
