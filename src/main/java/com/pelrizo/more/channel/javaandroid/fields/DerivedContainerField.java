/*
 * Base container that only swaps in a different label key.
 */
package com.pelrizo.more.channel.javaandroid.fields;

public class DerivedContainerField extends BaseContainerField {

    @Override
    public String getLabel() {
        return resolveKey("0000000134");
    }
}
