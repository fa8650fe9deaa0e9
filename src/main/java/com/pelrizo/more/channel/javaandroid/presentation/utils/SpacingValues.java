/*
 * Reads pixel spacing values from UiHelper's shared spacingSizes table, with one static getter per
 * key, and turns each stored float into an int through ValueUtils.toInt. UiHelper.init fills that
 * table, so these getters may run only after init; before that the table is null.
 * UiHelper.initSizeMap calls the small and medium getters itself once it has stored those base
 * entries, so the top-field entries copy their values.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import com.pelrizo.more.util.java.ValueUtils;

/**
 * Predefined values for spacing.
 */
public final class SpacingValues {

	final public static int getTopFieldChildVertical() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.TOP_FIELD_CHILD_VERTICAL));
	}

	final public static int getTopFieldChildHorizontal() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.TOP_FIELD_CHILD_HORIZONTAL));
	}

	final public static int getChildVertical() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.CHILD_VERTICAL));
	}

	final public static int getChildHorizontal() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.CHILD_HORIZONTAL));
	}

	final public static int getNoneSpacing() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.SIZE_NONE));
	}

	final public static int getSmallSpacing() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.SIZE_SMALL));
	}

	final public static int getMediumSpacing() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.SIZE_MEDIUM));
	}

	final public static int getLargeSpacing() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.SIZE_LARGE));
	}

	final public static int getTopFieldVertical() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.TOP_FIELD_VERTICAL));
	}

	final public static int getTopFieldHorizontal() {
		return ValueUtils.toInt(UiHelper.spacingSizes.get(UiHelper.TOP_FIELD_HORIZONTAL));
	}
}
