/*
 * Turns raw values into display strings from a "type|typeFormat" format; formatByType picks one
 * static formatter by type name or code. Formatters that need data call the instance methods
 * queryByField, queryDatabase and renderValue. Their defaults return null or echo the key, so
 * lookups give output only when a subclass overrides them. Records that are looked up are kept in
 * the static resultCache under "entity|field|value". Composite formats feed each formatter's
 * result into the next.
 */
package com.pelrizo.more.util.java.presentation;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.java.util.TimeSpan;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;
import com.pelrizo.more.util.java.rules.ComparisonType;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ValueFormatter {
	
	public static final char SEPARATOR = '|';
	
	protected static ValueFormatter instance;
	private static final Logger log = new Logger();
	
	/**
	 * Shared by formatChain and lookupField; the code here adds entries but never removes them.
	 */
	private static final Dictionary2 resultCache = new Hashtable();

	private static int countHashes(char arr[]) {
		int count = 0;
		for(char c : arr) {
			if(c == '#') {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Puts the value in place of "<value>" in the format, then evaluates the result with a
	 * FormulaEvaluator built from extra.
	 */
	public static String formatTemplate(Object format, Object value, Dictionary2 extra) {
		String html = (String)format;
		html = StringUtils.replace(html, "<value>", (String)value);
		return new FormulaEvaluator(extra).evaluate(html).toString();
	}
	
	/**
	 * Keeps null as null and "" as ""; any other value is rendered as the "mbpm-yes" or "mbpm-no"
	 * key, which the default renderValue returns unchanged.
	 */
	public static String formatBoolean(Object locale, Object value, ValueFormatter valueFormatter) {
		return value == null ? null :
			(value instanceof String && ((String)value).length() == 0) ? "" :
				ValueUtils.toBoolean(value) ? valueFormatter.renderValue("mbpm-yes", null, locale) : valueFormatter.renderValue("mbpm-no", null, locale);
	}
	
	public static String formatByType(Object format, Object locale, Object value, Dictionary2 extra, ValueFormatter valueFormatter) {
		String result = null;
		String type = null;
		String typeFormat = null;
		if(format != null) {
			// Splitting into at most two parts keeps any later '|' in typeFormat, so
			// "refstring|id|customers|name" gives type "refstring" and typeFormat
			// "id|customers|name". A null format leaves type null, which reaches the unknown-type
			// branch.
			String[] split = StringUtils.splitLimit(format.toString(), SEPARATOR, 2);
			type = split[0].toLowerCase();
			if(split.length > 1) {
				typeFormat = split[1];
			}
		}
		if("bool".equals(type) || "0000000067".equals(type)) {
			result = formatBoolean(locale, value, valueFormatter);
		} else if("composite".equals(type)) {
			result = formatCompositeValue(typeFormat, locale, value, extra, valueFormatter);
		} else if("currency".equals(type) || "0000000084".equals(type)) {
			result = formatCurrency(value);
		} else if("date".equals(type) || "0000000070".equals(type)) {
			result = formatDate(value);
		} else if("timespan".equals(type) || "0000001021".equals(type)) {
			result = formatTimespan(value);
		} else if("formula".equals(type) || "0000000076".equals(type)) {
			result = formatTemplate(typeFormat, value, extra);
		} else if("float".equals(type) || "0000000081".equals(type)) {
			result = formatNumber(typeFormat, value);
		} else if("percentage".equals(type) || "0000000111".equals(type)) {
			result = formatPercentage(typeFormat ,value);
		} else if("refstring".equals(type) || "0000000072".equals(type) || "refstringl2".equals(type)) {
			result = formatChain(typeFormat ,locale, value, valueFormatter);
		} else if("text".equals(type) || "0000000115".equals(type)) {
			result = formatTruncated(typeFormat, value);
		} else if("time".equals(type) || "0000000071".equals(type)) {
			result = formatTime(value);
		} else if("timehm".equals(type)) {
			result = formatTimeHm(value);
		} else if("translate".equals(type)) {
			result = formatTranslate(typeFormat, locale, value, valueFormatter);
		} else if("int".equals(type) || "0000000069".equals(type)) {
			result = formatRaw(value == null || "".equals(value) ? null : String.valueOf(ValueUtils.toLong(value)) );
		} else if("string".equals(type) || "0000000068".equals(type) || "datetime".equals(type) || "0000000082".equals(type)
						|| "0000000077".equals(type) || "0000000079".equals(type)) {
			result = formatRaw(value);
		} else if("image".equals(type) || "0000000097".equals(type)) {
			result = formatReference(typeFormat, locale, value, valueFormatter);
		} else if("number".equals(type)) {
			result = formatAbbreviated(typeFormat, value);
		} else if("mask".equals(type)) {
			result = formatMask(typeFormat, value);
		} else {
			Logger.warn(log, "Unknown type='" + type + "'");
			result = formatRaw(value);
		}
		return result;
	}
	
	/**
	 * Reads the format as triples of link field, entity and return fields and follows them in
	 * order. Each step finds the entity record whose link field equals the current value and
	 * builds a string from its return fields; that string becomes the value for the next step.
	 * Elements after the last full triple are ignored, and a format with no full triple gives "".
	 */
	public static String formatChain(Object format, Object locale, Object value, ValueFormatter valueFormatter) {
		String[] chainElements = StringUtils.split((String)format, SEPARATOR);
		
		int cursor = 0;
		String value2 = null;
		
		// #, tabela, campo... 
		while((cursor + 2) < chainElements.length) {
			String linkField = chainElements[cursor++];
			String setEntity = chainElements[cursor++];
			String returnField = chainElements[cursor++];

			// Only the first record is cached for each entity, link field and value; a step that
			// finds no record makes the whole chain return "".
			if(!isCached(setEntity,linkField, value)){
				Sequence found = valueFormatter.queryByField(setEntity, linkField, value, locale);
								
				if (found != null && found.count() > 0) {
					cacheEntry(setEntity,linkField,value,(Hashtable)found.get(0));
				} 
				else {
					// break if not finding any records
					value2 = null;
					break;
				}
			}
			
			Dictionary2 cachedEntry = getCached(setEntity,linkField,value);
			String [] fieldSplit = StringUtils.split(returnField, ';');
			
			String generatedReturnString = "" ;
			
			for(int intSplit = 0 ; intSplit < fieldSplit.length ; intSplit++ ){
				// The separator goes only before fields at index 1 to n-2, so "a;b;c" gives "A -
				// BC" and "a;b" gives "AB", where the capitals stand for the field values.
				if(intSplit > 0 && intSplit < fieldSplit.length-1) {
					generatedReturnString += " - " ;
				}
				Object partialValue = cachedEntry.get(fieldSplit[intSplit]);
				if(partialValue == null){
					partialValue = "";
				}
				generatedReturnString += partialValue;
			}
			
			value = generatedReturnString;
			value2 = generatedReturnString;
		}
		
		if(value2 == null) {
			return "";
		}
		else{
			return value2;
		}
		
	}
	
	/**
	 * The parts are joined with '|', as in "customers|id|42", so values with the same string form
	 * share one entry.
	 */
	public static void cacheEntry(String setEntity, Object linkField, Object value, Dictionary2 found) {
		String cacheRef = setEntity + SEPARATOR + linkField + SEPARATOR + value;
		resultCache.put(cacheRef, found);
	}
	
	public static ValueFormatter getInstance() {
		if(instance == null) {
			instance = new ValueFormatter();
		}
		return instance;
	}
	
	/**
	 * Splits the format at '|' and uses an empty element after the first to end a sub-format,
	 * rejoining the other elements with '|'. For example, the elements float, 2, empty, text, 5
	 * give "float|2" and "text|5". Each sub-format formats the previous result, starting from
	 * value, so that example rounds first and truncates second.
	 */
	public static String formatCompositeValue(Object format, Object locale, Object value, Dictionary2 extra, ValueFormatter valueFormatter) {
		Sequence data = new ArrayList();
		
		String[] split = StringUtils.split((String) format, SEPARATOR);
		
		String part = null;
		
		for(int i = 0; i < split.length; i++) {
			if(i > 0 && split[i].length() == 0) {
				data.add(part);
				part = null;
			} else {
				if(part == null) {
					part = split[i];
				} else {
					part = part + SEPARATOR + split[i];
				}
			}
		}
		if(part != null) {
			data.add(part);
		}
		
		Object seed = value;
		for(int i = 0; i < data.count(); i++) {
			seed = formatByType(data.get(i), locale, seed, extra, valueFormatter);
		}
		
		return (String) seed;
	}
	
	public static String formatTranslate(Object format, Object locale, Object value, ValueFormatter valueFormatter) {
		return valueFormatter.renderValue(value, null, locale);
	}
	
	
	public static String formatRaw(Object value) {
		String formatted;
		if(value == null) {
			formatted = null;
		} else {
			formatted = value.toString();
		}
		return formatted;
	}

	public static String formatCurrency(Object value) {
		String formatted;
		if(value == null) {
			formatted = null;
		} else if(value instanceof String && ((String)value).length() == 0) {
			formatted = "";
		} else {
			formatted = ValueUtils.formatCurrency(ValueUtils.toDouble(value, 0.0));
		}
		return formatted;
	}
	
	/**
	 * Only strings longer than 10 characters are parsed and rewritten as yyyy/MM/dd; shorter
	 * strings, and those DateTime.parse rejects, come back unchanged.
	 */
	public static String formatDate(Object value) {
		String formatted = (String)value;
		if(formatted != null && formatted.length() > 10) {
			try {
				formatted = DateTime.parse(formatted).toString("yyyy/MM/dd");
			} catch (Exception e) {
			}
		}
		return formatted;
	}
	
	public static String formatTimespan(Object value) {
		return new TimeSpan(ValueUtils.toLong(value)).toString();
	}
	
	/**
	 * A string longer than 10 characters keeps its second space-separated element, so "<date>
	 * 14:30:05" gives "14:30:05".
	 */
	public static String formatTime(Object value) {
		String formatted = (String)value;
		if(value != null && ((String)value).length() > 10) {
			formatted = StringUtils.split((String)value, ' ')[1];
		}
		return formatted;
	}
	
	/**
	 * Uses the same split as formatTime, then keeps the first two ':' parts, so "<date> 14:30:05"
	 * gives "14:30".
	 */
	public static String formatTimeHm(Object value) {
		String formatted = (String)value;
		if(value != null && ((String)value).length() > 10) {
			formatted = StringUtils.split((String)value, ' ')[1];
			String split[] = StringUtils.split(formatted, ':');
			formatted = split[0] + ":" + split[1];
		}
		return formatted;
	}
	
	public static String formatReference(Object format, Object locale, Object value, ValueFormatter valueFormatter) {
		Dictionary2 found = lookupField(format, locale, value, valueFormatter);
		return valueFormatter.renderValue(found == null ? null : (String)found.get("name"), null, locale);
	}
	
	/**
	 * The format is "field|table", and a fixed default table is used when the table part is
	 * missing or empty. The query asks for rows whose fieldcode is the field and whose valuecode
	 * is the value or 'default', ordered by ascending id, and the first row is cached. An empty
	 * result gives null and caches nothing, so the next call queries again.
	 */
	public static Dictionary2 lookupField(Object format, Object locale, Object value, ValueFormatter valueFormatter) {
		Dictionary2 found = null;
		String[] split = StringUtils.split((String)format, SEPARATOR);
		String tableName;
		String fieldName;
		if(split.length == 0) {} else {
			fieldName = split[0];
			if(split.length > 1 && split[1].length() > 0) {
				tableName = split[1]; 
			} else {
				tableName = "a32f530b37"; 
			}
			if(!isCached(tableName, fieldName, value)) {
				QueryRules rules = new QueryRules();
				rules.addEqual("fieldcode", fieldName);
				// Single quotes in the value are doubled so it stays one quoted literal in the IN
				// list: it's becomes 'it''s'.
				rules.add("valuecode", ComparisonType.IN, "'"+String.valueOf(value).replace("'", "''")+"','default'");
				rules.addOrderAscending("id");

				Sequence records = valueFormatter.queryDatabase(tableName, rules, locale);

				if(records == null || records.count() == 0) {
					return null;
				}

				cacheEntry(tableName,fieldName,value,(Hashtable)records.get(0));
			}

			found = getCached(tableName, fieldName, value);
		}
		return found;
	}
	
	/**
	 * The mask holds alternatives separated by '"'. The first alternative whose '#' count equals
	 * the value length is used, with each '#' taking the next value character, so mask "###-##"
	 * with "12345" gives "123-45". When no alternative fits, the value's string is returned.
	 */
	public static String formatMask(Object mask, Object value) {
		char[] valueArray = value.toString().toCharArray();
		
		String finalResult = value.toString();
		String[] lines = mask.toString().split("\"");
		
		for (String str : lines) {
			char[] lineArray = str.toCharArray();
			if (countHashes(lineArray) == valueArray.length) {
				for (int i = 0, j = 0; i < lineArray.length; i++) {
					if (lineArray[i] == '#') {
						lineArray[i] = valueArray[j];
						j++;
					}
				}
				finalResult = String.valueOf(lineArray);
				break;
			}
		}
		return finalResult;
	}
	
	public static boolean isCached(String setEntity, Object linkField, Object value){
		String cacheRef = setEntity + SEPARATOR + linkField + SEPARATOR + value;
		return resultCache.contains(cacheRef);
	}
	
	public static Dictionary2 getCached(String setEntity, Object linkField, Object value){
		String cacheRef = setEntity + SEPARATOR + linkField + SEPARATOR + value; 
		return (Dictionary2) resultCache.get(cacheRef);
	}
	
	/**
	 * The format sets the decimal count, 2 by default, and exactly that many fraction digits are
	 * printed. The value is first rounded by printing it with Locale.US and "%.Nf" and parsing the
	 * text back. Grouping and decimal characters come from the first character of the Settings
	 * values; an empty setting keeps the default locale's symbol. With the default settings,
	 * 1234.5 gives "1,234.50".
	 */
	public static String formatNumber(Object format, Object value) {
		String formatted = null;
		
		if(value != null) {
			if(value instanceof String && ((String)value).length() == 0) {
				formatted = "";
			}
			else{
				int decimalFixed = ValueUtils.toInt(format,2);
				double valueAux = Math.pow(10, decimalFixed);
				double valueDisplay = ValueUtils.toDouble(""+String.format(Locale.US,"%." + decimalFixed + "f", ValueUtils.toDouble(value)*valueAux/valueAux));
				
				String commaSeparator = Settings.getString("numeric.decimal.separator", ".");
				String dotsSeparator = Settings.getString("numeric.group.separator", ",");
				int groupSize = Settings.getInt("numeric.group.size", 3);
				
				DecimalFormatSymbols symbols = new DecimalFormatSymbols();
				
				//Dots separator
				
				if(StringUtils.isNullOrEmpty(dotsSeparator)){
					dotsSeparator = null;
				}
				
				//Comma separator
				
				if(StringUtils.isNullOrEmpty(commaSeparator)){
					commaSeparator = null;
				}
								
				//set symbols to the DecimalFormatSymbols object that defines format
				
				if(dotsSeparator != null) {
					symbols.setGroupingSeparator(dotsSeparator.toCharArray()[0]);
				}
				if(commaSeparator != null) {
					symbols.setDecimalSeparator(commaSeparator.toCharArray()[0]);
				}
				
				//Format with value format and symbols
				
				DecimalFormat df = new DecimalFormat("#.#"); 
				df.setMaximumFractionDigits(decimalFixed);
				df.setMinimumFractionDigits(decimalFixed);
				df.setGroupingUsed(true);
				df.setGroupingSize(groupSize);
				df.setDecimalFormatSymbols(symbols);
				
				formatted = df.format(valueDisplay);
			}
		}
		return formatted;
	}
	
	/**
	 * Rounds with ValueUtils.round and appends "%" to Double.toString, so no zeros are padded and
	 * 12.5 gives "12.5%". A value that fails conversion is returned as given.
	 */
	public static String formatPercentage(Object format, Object value) {
		String formatted;
		int decimals = ValueUtils.toInt(format, 2);
		if(value == null) {
			formatted = null;
		} else if(value instanceof String && ((String)value).length() == 0) {
			formatted = "";
		} else {
			try {
				double currentValue = ValueUtils.round(ValueUtils.toDouble(value), decimals);
				formatted = Double.toString(currentValue) + "%";
			} catch(Exception e) {
				// not a number: display it as is
				formatted = (String)value;
			}
		}
		return formatted;
	}
	

	
	/**
	 * Divides by 1000 while the magnitude is at least 1000, at most twice, taking the suffix K and
	 * then M: 2,500,000 becomes 2.5 with "M", and 3e9 stays at 3000 with "M". The result is scaled
	 * by 10^decimals, passed through ValueUtils.toLong and scaled back. It is then printed with
	 * grouping and without trailing zeros, so the first example prints "2.5 M".
	 */
	public static String formatAbbreviated(Object format, Object value) {
		
		double result = ValueUtils.toDouble(value); 
		String suffix = null; 
		
		String [] suffixes = { "K" , "M" };

		for(int i = 0 ; Math.abs(result) >= 1000 && i < suffixes.length ; i++){
			result /= 1000;
			suffix = suffixes[i];
		}
		
		int decimalFixed = ValueUtils.toInt(format,2);
		double valueAux = Math.pow(10,decimalFixed);
		double valueDisplay = ValueUtils.toLong(result*valueAux)/valueAux;
		
		String commaSeparator = Settings.getString("numeric.decimal.separator", ".");
		String dotsSeparator = Settings.getString("numeric.group.separator", ",");
		int groupSize = Settings.getInt("numeric.group.size", 3);
		
		DecimalFormatSymbols symbols = new DecimalFormatSymbols();
		
		//set symbols to the DecimalFormatSymbols object that defines format
		
		if(!StringUtils.isNullOrEmpty(dotsSeparator)) {
			symbols.setGroupingSeparator(dotsSeparator.toCharArray()[0]);
		}
		if(!StringUtils.isNullOrEmpty(commaSeparator)) {
			symbols.setDecimalSeparator(commaSeparator.toCharArray()[0]);
		}
		
		//Format with value format and symbols
		
		DecimalFormat df = new DecimalFormat("#.#"); 
		df.setMaximumFractionDigits(decimalFixed);
		df.setMinimumFractionDigits(0);
		df.setGroupingUsed(true);
		df.setGroupingSize(groupSize);
		df.setDecimalFormatSymbols(symbols);
		
		String valueFinish = df.format(valueDisplay);

		return suffix == null || StringUtils.isNullOrEmpty(valueFinish) ? valueFinish : valueFinish + " " + suffix;
	}

	/**
	 * The limit comes from format and is 100 by default. Longer strings keep maxSize characters
	 * plus "...", so "abcdefgh" with a limit of 5 gives "abcde...".
	 */
	public static String formatTruncated(Object format, Object value) {
		String formatted;
		int maxSize = ValueUtils.toInt(format, 100);
		if(value == null || ((String)value).length() == 0) {
			formatted = "";
		} else {
			int size = ((String)value).length();
			if(size > maxSize) {
				formatted = ((String)value).substring(0, maxSize) + "...";
			} else {
				formatted = ((String)value).substring(0, size); 
			}
		}
		return formatted;
	}
	
	// default implementations
	
	public Sequence queryByField(String tableKey, String keyField, Object searchValue, Object caller) {
		// Builds a single equality rule, so in this class the lookups of formatChain and
		// lookupField both reach queryDatabase.
		QueryRules rules = new QueryRules();
		rules.addEqual(keyField, searchValue);
		return queryDatabase(tableKey, rules, caller);
	}
	
	public String renderValue(Object key, Dictionary2 state, Object caller) {
		// Returns the key itself; formatBoolean, formatTranslate and formatReference all render
		// through this method.
		return (String)key;
	}
	
	public Sequence queryDatabase(String tableName, QueryRules rules, Object caller) {
		// Returns null, so until a subclass overrides it, chains give "" and references render
		// null.
		return null;
	}
}
