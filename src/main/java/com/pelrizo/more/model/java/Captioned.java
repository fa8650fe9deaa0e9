/*
 * Marker subtype of Labeled that adds nothing beyond getLabel.
 */
package com.pelrizo.more.model.java;

public interface Captioned extends Labeled
{
}
