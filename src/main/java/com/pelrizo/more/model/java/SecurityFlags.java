package com.pelrizo.more.model.java;

import com.pelrizo.more.util.java.ValueUtils;

public class SecurityFlags {

	/**
	 * OPTION_0 has no bits set, so no hasOption check matches it.
	 */
	public final static int OPTION_0 = 0;
	public final static int OPTION_1 = 1;
	public final static int OPTION_2 = 2;
	public final static int OPTION_4 = 4;
	public final static int OPTION_8 = 8;
	public final static int OPTION_16 = 16;
	public final static int OPTION_32 = 32;
	/**
	 * All of the low 16 bits set.
	 */
	public final static int OPTION_ALL = 65535;

	public static boolean hasOption1(Object securityLevel) {
		return (ValueUtils.toInt(securityLevel) & OPTION_1) == OPTION_1;
	}

	public static boolean hasOption2(Object securityLevel) {
		return (ValueUtils.toInt(securityLevel) & OPTION_2) == OPTION_2;
	}

	public static boolean hasOption4(Object securityLevel) {
		return (ValueUtils.toInt(securityLevel) & OPTION_4) == OPTION_4;
	}

	public static boolean hasOption8(Object securityLevel) {
		return (ValueUtils.toInt(securityLevel) & OPTION_8) == OPTION_8;
	}

	public static boolean hasOption16(Object securityLevel) {
		return (ValueUtils.toInt(securityLevel) & OPTION_16) == OPTION_16;
	}

	public static boolean hasOption32(Object securityLevel) {
		return (ValueUtils.toInt(securityLevel) & OPTION_32) == OPTION_32;
	}

	/**
	 * True when every bit of the level is also in groupLevel: level 5 with group 7 passes, level 9
	 * fails, and level 0 always passes.
	 */
	public static boolean isSubsetOf(Object securityLevel, int groupLevel) {
		int level = ValueUtils.toInt(securityLevel);
		return (groupLevel & level) == level;
	}

	/**
	 * Any shared bit counts. A result holding only bit 31 is negative and gives false.
	 */
	public static boolean hasAnyOption(Object securityLevel, int mask) {
		return ((ValueUtils.toInt(securityLevel) & mask) > 0);
	}

	/**
	 * Option 1: the flow is enabled. Control roots and sync roots require it as well.
	 */
	public static boolean isEnabled(Object securityLevel) {
		return hasOption1(securityLevel);
	}

	/**
	 * Option 4: hidden. getTopFlows drops these at top level and the menus never list them.
	 */
	public static boolean isHidden(Object securityLevel) {
		return hasOption4(securityLevel);
	}

	/**
	 * Option 1 read on the login side: only an enabled flow may take the layout.
	 */
	public static boolean isAllowed(Object securityLevel) {
		return hasOption1(securityLevel);
	}

	/**
	 * Option 8: a control root, run by the kernel and kept out of the menus.
	 */
	public static boolean isRestricted(Object securityLevel) {
		return hasOption8(securityLevel);
	}
	
}
