package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

/**
 * Keys of the group dictionaries built for the completion chart.
 * 
 */
public class ChartDataKeys {

	/**
	 * Holds a Boolean. getChildrenCount treats any value other than false as expanded.
	 * ChartCompletionView writes these keys as literals, so the strings must stay identical.
	 */
	public static final String KEY_EXPANDED = "__expanded__";

	/**
	 * Represents the name key. The value associated with this key is expected to be a string.
	 */
	public static final String name = "__name__";

	/**
	 * Represents the children key. The value associated with this key is expected to be a Sequence of dictionaries.
	 */
	public static final String KEY_CHILDREN = "__children__";

	/**
	 * Represents the values key. The value associated with this key is expected to be a Sequence.
	 */
	public static final String KEY_VALUES = "__values__";

	/**
	 * Represents the formatted values key. The value associated with this key is expected to be a Sequence.
	 */
	public static final String KEY_FORMATTED_VALUES = "__formattedValues__";

	/**
	 * Represents the colors keys. The value associated with this key is expected to be a Sequence.
	 */
	public static final String KEY_COLORS = "__colors__";
	
	protected ChartDataKeys() {
	}
}
