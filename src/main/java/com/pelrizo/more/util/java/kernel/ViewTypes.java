/*
 * Two shared Token constants with the texts accordion and consolidated.
 */
package com.pelrizo.more.util.java.kernel;

public class ViewTypes {
    public static final Token accordion = new Token("accordion");
    public static final Token consolidated = new Token("consolidated");
}
