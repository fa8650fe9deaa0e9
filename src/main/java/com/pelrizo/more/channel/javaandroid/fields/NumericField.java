/*
 * Text field for signed decimal numbers with configurable separators and precision. onBeforeCreate
 * reads the decimals, separators and group size from properties, with global settings as fallback.
 * parseNumber turns typed text into a Double, setValue stores that Double, and toText formats it
 * back with a pattern code plus the decimal count.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.text.InputType;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.presentation.PresentationHolder;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class NumericField extends ArithmeticField {
	
	protected int decimals;
	protected String decimalSeparator;
	protected int groupSize;
	protected String groupSeparator;
	
	@Override
	public String getLabel() {
		return resolveKey("0000000081");
	}
	
	@Override
	public void onInit() {
		super.onInit();
		TextView textView = (TextView) context;
		if (isEditable())
			textView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
	}
	
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		// Fallback defaults are 5 decimals, "." as the decimal separator, groups of 3 and an empty
		// group separator.
		decimals = ValueUtils.toInt(getRawProperty("decimals"), Settings.getInt("numeric.decimal.size", 5));
		decimalSeparator = getStringPropertyOr("decimal.separator", Settings.getString("numeric.decimal.separator", "."));
		groupSize = ValueUtils.toInt(getRawProperty("group.size"), Settings.getInt("numeric.group.size", 3));
		groupSeparator = getStringPropertyOr("group.separator", Settings.getString("numeric.group.separator", ""));
	}
	
	public String getNumberPattern() {
		String gS = groupSeparator;
		// A dot is escaped because it is a regex wildcard; other separators are inserted as given.
		if (".".equals(gS))
			gS = "\\" + gS;
		String dS = decimalSeparator;
		if (".".equals(dS))
			dS = "\\" + dS;
		// With group size 3, group separator "," and decimal ".", the pattern accepts "-1,234.5",
		// "1234", ".5" and an exponent such as "1e3".
		StringBuilder regexBuilder = new StringBuilder("^(-?(\\d{1," + groupSize + "}((");
		regexBuilder.append(gS);
		regexBuilder.append("\\d{" + groupSize + "})+|\\d*)(");
		regexBuilder.append(dS);
		regexBuilder.append("\\d*)?)|");
		regexBuilder.append(dS);
		regexBuilder.append("(\\d+))([eE][-+]?[0-9]+)?" + "$" );
		return regexBuilder.toString();
	}
	
	@Override
	public String toText(Object value) {
		String textValue = null;
		if (value != null) {
			Double number;
			if (value instanceof String)
				number = parseNumber((String) value);
			else if (value instanceof Integer)
				number = ((Integer) value).doubleValue();
			else if (value instanceof Float)
				number = ((Float) value).doubleValue();
			else
				number = (Double) value;
			
			String patternCode = "number".equals(getProperty("format")) ? "number" : "0000000081";
			// For example, format "number" with 2 decimals gives the pattern "number|2".
			String pattern = patternCode + "|" + decimals;
			textValue = PresentationHolder.resolve((Object) pattern, (Object) null, (Object) number, formValues);
		}
		return textValue;
	}
	
	@Override
	public void create() {
		// Auto-capitalization and autocorrection are turned off before the parent builds the view.
		properties.put("autocapitalization", false);
		properties.put("autocorrection", false);
		super.create();
	}
	
	public Double parseNumber(String value) {
		// The separator that comes last is taken as the decimal one: "1.234,5" gives 1234.5, "3,5"
		// with no dot gives 3.5, and "1,234.5" drops the comma to give 1234.5.
		int lastComma = value.lastIndexOf(',');
		int lastDot = value.lastIndexOf('.');
		
		if (lastDot != -1 && lastDot < lastComma)
			return ValueUtils.toDouble(StringUtils.replace(value, ".", "").replace(',', '.'));
		else if (lastDot == -1 && lastComma > 0)
			return ValueUtils.toDouble(StringUtils.replace(value, ",", "."));
		else
			return ValueUtils.toDouble(StringUtils.replace(value, ",", ""));
	}
	
	@Override
	public void setValue(Object value) {
		// Empty strings become null and other strings are parsed, so string input reaches the
		// parent as a Double.
		Object val = (value instanceof String && "".equals(value)) ? null : value;
		val = val != null && val instanceof String ? parseNumber((String) val) : val;
		super.setValue(val);
	}
}
