/*
 * Maps platform indexes to bits, names and enablement. An index selects bit 1 << index. isEnabled
 * tests that bit in a stored setting, and isValidPlatform tests it against a fixed mask.
 * platformName and platformIndex convert between indexes and names, with several indexes sharing
 * one name.
 */
package com.pelrizo.more.model.java;

import com.pelrizo.more.util.java.ValueUtils;

public class Platforms {
	
	/**
	 * Each index selects bit 1 << index, so PLATFORM_3 is bit 8.
	 */
	public final static int PLATFORM_0 = 0;
	public final static int PLATFORM_1 = 1;
	public final static int PLATFORM_2 = 2;
	public final static int PLATFORM_3 = 3;
	public final static int PLATFORM_4 = 4;
	public final static int PLATFORM_5 = 5;
	public final static int PLATFORM_6 = 6;
	public final static int PLATFORM_7 = 7;
	public final static int PLATFORM_8 = 8;
	public final static int PLATFORM_9 = 9;
	public final static int PLATFORM_10 = 10;
	public final static int PLATFORM_11 = 11;
	public final static int PLATFORM_12 = 12;
	public final static int PLATFORM_13 = 13;
	public final static int PLATFORM_14 = 14;
	public final static int PLATFORM_15 = 15;
	public final static int PLATFORM_16 = 16;
	public final static int PLATFORM_17 = 17;
	public final static int PLATFORM_18 = 18;
	public final static int PLATFORM_19 = 19;
	public final static int PLATFORM_20 = 20;
	
	public final static int MASK_1 = 270404;
	public final static int MASK_2 = 131074;
	public final static int MASK_3 = 1114168;
	public final static int MASK_4 = 538624;
	public final static int MASK_5 = 2095230;
	public final static int MASK_6 = 17921;
	public final static int MASK_7 = 384;
	
	public static boolean isEnabled(Object platformSetting, int platformIndex) {

		int setting = ValueUtils.toInt(platformSetting, 0);
		// A setting of zero means no restriction: it becomes Integer.MAX_VALUE, which has bits 0
		// to 30 set, so every index up to 30 reads as enabled.
		if (setting == 0) {
			setting = Integer.MAX_VALUE;
		}

		int platformBit = platformBit(platformIndex);

		return (setting & platformBit) == platformBit;
	}

	public static boolean isValidPlatform(int platformIndex) {
		int mask = 0x1ff87e;
		int platformBit = platformBit(platformIndex);
		return ((platformBit & mask) == platformBit);
	}
	
	/**
	 * Java uses only the low five bits of the shift count, so index 32 gives bit 1 just like index
	 * 0, and index 31 gives the sign bit.
	 */
	public static int platformBit(int platformIndex) {
		return 1 << platformIndex;
	}

	/**
	 * Several indexes share one name, and the unlisted ones (6, 8, 15 and any out-of-range index
	 * such as -1) fall to the default.
	 */
	public static String platformName(int platformIndex) {
		switch (platformIndex) {
		case PLATFORM_0:
		case PLATFORM_14:
			return "dotnetweb";
		case PLATFORM_1:
		case PLATFORM_17:
			return "dotnetppc";
		case PLATFORM_2:
		case PLATFORM_18:
			return "dotnetapp";
		case PLATFORM_3:
		case PLATFORM_4:
		case PLATFORM_5:
		case PLATFORM_11:
		case PLATFORM_12:
		case PLATFORM_13:
		case PLATFORM_16:
		case PLATFORM_19:
		case PLATFORM_20:
			return "j2me";
		case PLATFORM_7:
			return "sms";
		case PLATFORM_9:
			return "wap";
		case PLATFORM_10:
			return "pdaweb";
		default:
			return "designer";
		}
	}
	
	/**
	 * Returns the lowest index for each recognized name, so the name of index 14 maps back to 0.
	 * The names reached only through index 10 or the default give -1.
	 */
	public static int platformIndex(String name) {
		if ("dotnetweb".equals(name)) {
			return PLATFORM_0;
		} else if ("dotnetppc".equals(name)) {
			return PLATFORM_1;
		} else if ("j2me".equals(name)) {
			return PLATFORM_3;
		} else if ("wap".equals(name)) {
			return PLATFORM_9;
		} else if ("sms".equals(name)) {
			return PLATFORM_7;
		} else if ("dotnetapp".equals(name)) {
			return PLATFORM_2;
		}
		
		return -1;
	}

}
