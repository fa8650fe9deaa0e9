/*
 * Tests single bits of an access value: each hasFlag method turns the value into an int with
 * ValueUtils.toInt and checks that its power-of-two bit is set. Because every constant is a
 * distinct bit, several flags can share one value.
 */
package com.pelrizo.more.model.java;

import com.pelrizo.more.util.java.ValueUtils;

public class AccessFlags {
	
	public final static int FLAG_1 = 1;
	public final static int FLAG_2 = 2;
	public final static int FLAG_4 = 4;
	public final static int FLAG_8 = 8;
	public final static int FLAG_16 = 16;
	public final static int FLAG_32 = 32;
	public final static int FLAG_64 = 64;
	
	/**
	 * For example, 6 is 4 plus 2, so hasFlagTwo and hasFlagFour return true and hasFlagOne returns
	 * false.
	 */
	public static boolean hasFlagOne(Object accessLevel) {
		return (ValueUtils.toInt(accessLevel) & FLAG_1) == FLAG_1;
	}
	
	public static boolean hasFlagTwo(Object accessLevel) {
		return (ValueUtils.toInt(accessLevel) & FLAG_2) == FLAG_2;
	}
	
	public static boolean hasFlagFour(Object accessLevel) {
		return (ValueUtils.toInt(accessLevel) & FLAG_4) == FLAG_4;
	}
	
	public static boolean hasFlagEight(Object accessLevel) {
		return (ValueUtils.toInt(accessLevel) & FLAG_8) == FLAG_8;
	}
	
	public static boolean hasFlag16(Object accessLevel) {
		return (ValueUtils.toInt(accessLevel) & FLAG_16) == FLAG_16;
	}
	
	public static boolean hasFlag32(Object accessLevel) {
		return (ValueUtils.toInt(accessLevel) & FLAG_32) == FLAG_32;
	}
	
	public static boolean hasFlag64(Object accessLevel) {
		return (ValueUtils.toInt(accessLevel) & FLAG_64) == FLAG_64;
	}
	
}
