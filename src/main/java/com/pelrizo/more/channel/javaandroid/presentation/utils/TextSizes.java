/*
 * Supplies nine named font sizes by asking UiHelper.getFontSize for each key, with a fixed
 * fallback that rises from 10 to 26 in steps of 2. UiHelper's static initializer calls every
 * getter here to fill its fontSizes table, and getFontSize looks the key up in that same table
 * with the fixed number as fallback, so a later UiHelper.putFontSize for a key changes what the
 * matching getter returns.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

/**
 * Sizes to use in text in the UI.
 */
public final class TextSizes {

	final public static float getTinyFontSize() {
        return UiHelper.getFontSize(UiHelper.FONT_TINY, 10);
	}

	final public static float getTinySmallFontSize() {
        return UiHelper.getFontSize(UiHelper.FONT_TINY_SMALL, 12);
	}

	final public static float getSmallFontSize() {
        return UiHelper.getFontSize(UiHelper.FONT_SMALL, 14);
	}

	final public static float getSmallMediumFontSize() {
        return UiHelper.getFontSize(UiHelper.FONT_SMALL_MEDIUM, 16);
	}

	final public static float getMediumFontSize() {
        return UiHelper.getFontSize(UiHelper.FONT_MEDIUM, 18);
	}

	final public static float getMediumLargeFontSize() {
        return UiHelper.getFontSize(UiHelper.FONT_MEDIUM_LARGE, 20);
	}

	final public static float getLargeFontSize() {
        return UiHelper.getFontSize(UiHelper.FONT_LARGE, 22);
	}

	final public static float getLargeHugeFontSize() {
        return UiHelper.getFontSize(UiHelper.FONT_LARGE_HUGE, 24);
	}

	final public static float getHugeFontSize() {
        return UiHelper.getFontSize(UiHelper.FONT_HUGE, 26);
	}

}
