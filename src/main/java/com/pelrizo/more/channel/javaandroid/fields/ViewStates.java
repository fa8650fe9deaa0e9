/*
 * Five int constants, each a distinct power of two, so any mix of them can be combined and tested
 * as bit flags.
 */
package com.pelrizo.more.channel.javaandroid.fields;

public class ViewStates {
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_4 = 4;
    public static final int STATE_8 = 8;
    public static final int STATE_16 = 16;
}
