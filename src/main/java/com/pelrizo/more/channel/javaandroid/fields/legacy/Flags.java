/*
 * Bit-mask constants, each a different single bit, so they can be combined with OR and tested with
 * AND.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

public class Flags {

    public static final int FLAG_1  = 1 << 0;

    public static final int FLAG_2  = 1 << 1;

    public static final int FLAG_4  = 1 << 2;

    public static final int FLAG_8  = 1 << 3;

    public static final int FLAG_16 = 1 << 4;
}
