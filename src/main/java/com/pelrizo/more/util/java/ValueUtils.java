/*
 * Converts loosely typed values, such as settings read through Settings, into booleans, numbers
 * and DateTime objects. When a value is null, empty or unparseable it returns a caller-supplied
 * default instead of throwing. The short overloads supply zero or false as the default and
 * delegate to the full forms. The class also formats currency amounts from separator, symbol and
 * size settings, and offers a rounding helper built on an integer power loop.
 */
package com.pelrizo.more.util.java;

import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.EmptyMarker;
import com.pelrizo.java.util.Marker;
import com.pelrizo.java.util.TimeSpan;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Currency;
import java.util.Locale;

public class ValueUtils {
	private static final EmptyMarker defaultMap = null; 

	public static boolean toBoolean(Object value){
		return toBoolean(value, false);
	}

	public static double toDouble(Object value){
		return toDouble(value, (double)0);
	}

	public static double toDouble(Object value, double defaultValue5){
		return toDouble(value, defaultValue5, defaultMap);
	}

	public static double toDouble(Object object, EmptyMarker model)
	{
		return(toDouble(object, 0.0, model));
	}

	@SuppressWarnings("unused")
	public static double toDouble(Object object, double defaultValue, EmptyMarker model)
	{
		// Numbers are checked by type first, and NaN keeps the default. An empty string keeps the
		// default, a TimeSpan gives its total milliseconds, and anything else is parsed from
		// toString with parse failures keeping the default, so "abc" returns defaultValue and
		// "2.5" returns 2.5.
		if(object != null){
			if(object instanceof Integer) return((Integer) object).doubleValue();
			if(object instanceof Double) defaultValue = (((Double) object).isNaN()) ?  defaultValue : ((Double) object).doubleValue();
			else if(object instanceof Float) defaultValue = (((Float) object).isNaN()) ?  defaultValue : ((Float) object).doubleValue();
			else if(!(object instanceof String) || (((String) object).length() != 0)){
				if(object instanceof TimeSpan) defaultValue = ((TimeSpan) object).getTotalMillis();
				else try{
					defaultValue = Double.parseDouble(object.toString());
				}catch (Exception x){ }
			}
		}
		return(defaultValue);
	}

	/**
	 * Rounds half away from zero by shifting, adding or subtracting 0.5, and truncating through
	 * long. For example, round(1.25, 1) gives 12.5 + 0.5 = 13 and then 1.3, while round(-1.25, 1)
	 * gives -1.3.
	 */
	public static double round(double num, int decimals)
	{
		double pow = power(10 , decimals) ;
		if (num < 0) return (long)(num*pow + -.5)/pow;
		return (long)(num*pow + .5)/pow;
	}

	public static float toFloat(Object object, EmptyMarker model)
	{
		return(toFloat(object, 0, model));
	}

	@SuppressWarnings("unused")
	public static float toFloat(Object object, float defaultValue, EmptyMarker model)
	{
		if(object != null){
			if(object instanceof Integer) return((Integer) object).floatValue();
			if(object instanceof Double) defaultValue = (((Double) object).isNaN()) ? defaultValue : ((Double) object).floatValue();
			else if(object instanceof Float) defaultValue = (((Float) object).isNaN()) ? defaultValue : ((Float) object).floatValue();
			else if(!(object instanceof String) || (((String) object).length() != 0)){
				if(object instanceof TimeSpan) defaultValue = ((TimeSpan) object).getTotalMillis();
				else try{
					defaultValue = Float.parseFloat(object.toString());
				}catch(Exception x) { }
			}
		}
		return(defaultValue);
	}

	public static int toInt(Object object, EmptyMarker model)
	{
		return(toInt(object, 0, model));
	}

	@SuppressWarnings("unused")
	public static int toInt(Object object, int defaultValue, EmptyMarker model)
	{
		// An Integer is returned directly, and a Float or Double is truncated toward zero, so 2.9
		// gives 2 and -2.9 gives -2. Strings are parsed as doubles and then truncated, so "7.8"
		// gives 7.
		if(object != null){
			if(object instanceof Integer) return((Integer) object).intValue();
			if(object instanceof Float) return((int)((Float) object).floatValue());
			if(object instanceof Double) return((int)((Double) object).doubleValue());
			if(!(object instanceof String) || (((String) object).length() != 0)){
				if(object instanceof TimeSpan) defaultValue = (int ) ((TimeSpan) object).getTotalMillis();
				else try{
					defaultValue = (int)Double.parseDouble(object.toString());
				}catch(Exception x) { }
			}
		}
		return defaultValue;
	}

	public static long toLong(Object object, EmptyMarker model)
	{
		return(toLong(object, 0L, model));
	}

	public static long toLong(Object object, long defaultValue)
	{
		return(toLong(object, defaultValue, defaultMap));
	}

	public static long toLong(Object object, long defaultValue, EmptyMarker model)
	{
		// Only Integer and Long are returned directly; other numbers, such as a Double 2.9, go
		// through toString and parsing and give 2.
		if(object != null){
			if(object instanceof Integer) return((Integer) object).longValue();
			if(object instanceof Long) return((Long) object).longValue();
			if(!(object instanceof String) || (((String) object).length() != 0)){
				if(object instanceof TimeSpan) defaultValue = ((TimeSpan) object).getTotalMillis();
				else try{
					defaultValue = (long)Double.parseDouble(object.toString());
				}catch(Exception x) { }
			}
		}
		return(defaultValue);
	}

	/**
	 * Only Boolean values and the strings 1, 0, true and false, in any letter case, are
	 * recognized. "yes" or an Integer returns defaultValue.
	 */
	public static boolean toBoolean(Object value, boolean defaultValue){
		if (value != null) {
			if (value instanceof Boolean) {
				return (Boolean) value;
			} else if (value instanceof String) {
				String str = (String) value;
				if (str.equalsIgnoreCase("1") || str.equalsIgnoreCase("true")) {
					return true;
				} else if (str.equalsIgnoreCase("0") || str.equalsIgnoreCase("false")) {
					return false;
				}
			}
		}
		return defaultValue;
	}

	public static int toInt(Object value, int defaultValue){
		return toInt(value, defaultValue, defaultMap);
	}

	public static int toInt(Object value){
		return toInt(value, 0, defaultMap);
	}

	public static long toLong(Object value){
		return toLong(value, 0, defaultMap);
	}

	public static float toFloat(Object value){
		return toFloat(value, 0);
	}

	public static float toFloat(Object value, float defaultValue){
		return toFloat(value, defaultValue, defaultMap);
	}

	/**
	 * A TimeSpan becomes a DateTime built with zero for the first two arguments, followed by the
	 * span's days, hours, minutes, seconds and milliseconds. Any other value is cast to String and
	 * parsed, so a value of another type fails the cast.
	 */
	public static DateTime toDateTime(Object value){
		if (value instanceof DateTime) {
			return(DateTime) value;
		} else if (value instanceof TimeSpan) {
			TimeSpan timeSpan = (TimeSpan) value;
			return new DateTime(0, 0, timeSpan.getDays(),
					timeSpan.getHours(), timeSpan.getMinutes(),
					timeSpan.getSeconds(), timeSpan.getMillisecond());
		}
		return DateTime.parse((String)value);
	}

	public static DateTime toDateTime(Object value, Marker dummy){
		return DateTime.parse((String)value, dummy);
	}

	/**
	 * Wraps toDateTime(Object) so that null, an empty string, or any failure to convert returns
	 * errorValue.
	 */
	public static DateTime toDateTime(Object value, DateTime errorValue){
		if (value != null) {
			if (value instanceof DateTime){
				return (DateTime) value;
			} else {
				if (!(value instanceof String) || (((String) value).length() != 0)){
					try { 
						return toDateTime(value);
					} catch(Exception x){ }
				}
			}
		}
		return errorValue;
	}

	public static String formatCurrency(double amount){
		// Only the first character of each separator setting is used. An empty setting keeps the
		// default symbol, as in ValueFormatter.formatNumber.
		String groupSep = Settings.getString("numeric.group.separator", ",");
		String decimalSep = Settings.getString("numeric.decimal.separator", ".");

		DecimalFormatSymbols custom = new DecimalFormatSymbols();
		if (!StringUtils.isNullOrEmpty(groupSep))
			custom.setGroupingSeparator(groupSep.toCharArray()[0]);
		if (!StringUtils.isNullOrEmpty(decimalSep)) {
			custom.setDecimalSeparator(decimalSep.toCharArray()[0]);
			custom.setMonetaryDecimalSeparator(decimalSep.toCharArray()[0]);
		}
		// Starts from the default locale's currency and switches to currency.name when that
		// setting is non-empty. The number of fraction digits defaults to that currency's own
		// digits.
		Currency currency = DecimalFormat.getCurrencyInstance().getCurrency();
		if (!StringUtils.isEmpty(Settings.getString("currency.name"))) {
			currency = Currency.getInstance(Settings.getString("currency.name"));
		}
		DecimalFormat df;
		int decimal = Settings.getInt("numeric.decimal.size", currency.getDefaultFractionDigits());
		// ¤ marks where the currency symbol goes: before the number when currency.symbol.location
		// is left, and after it otherwise.
		if("left".equals( Settings.getString("currency.symbol.location"))){
			df = new DecimalFormat("¤#.#",custom);
		} else {
			df = new DecimalFormat("#.#¤",custom);
		}
		df.setMaximumFractionDigits(decimal);
		df.setMinimumFractionDigits(decimal);
		df.setGroupingUsed(true);
		df.setGroupingSize(Settings.getInt("numeric.group.size", 3));
		df.setCurrency(currency);

		String result = df.format(amount);
		String sign = Settings.getString("currency.symbol");
		
		// A configured currency.symbol replaces both the placeholder and the currency's own symbol
		// in the formatted text. Without one, euro amounts under a Portugal default locale use the
		// euro symbol as shown for Germany.
		if (!StringUtils.isEmpty(sign)) {
			result = result.replace("¤", sign).replace(currency.getSymbol(), sign);
		} else if(currency.getCurrencyCode().equals("EUR") && Locale.getDefault().getCountry().equals("PT")) {
			sign = Currency.getInstance("EUR").getSymbol(Locale.GERMANY);
			result = result.replace("¤", sign);
		}
		return result;
	}

	public static String doubleToText(Double value){
		return value.toString();
	}

	public static String toString(double value) {
		return Double.toString(value);
	}

	/**
	 * Multiplies val by itself power minus one times, so power(10, 3) goes 10, 100, 1000; a power
	 * of zero gives 1.
	 */
	public static double power(double val, int power){
		double result;
		if(power == 0) result =1;
		else{
			result=val;
			while(power > 1){
				result=result*val;
				power--;
			}
		}
		return result;
	}
}
