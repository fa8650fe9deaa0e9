/*
 * Gathers text helpers that accept null where noted and are used across the data layer. Most
 * methods are pure and keep no state. The one shared state is the interning table that
 * setErrorHandler installs and that normalize reads and fills under a lock on that table. Dates
 * become fixed patterns passed to DateTime.toString. Binary values go through Base64, MD5 hex, or
 * Java object serialization, and deserialize logs any failure and returns null.
 */
package com.pelrizo.more.util.java;

import com.pelrizo.java.util.Base642;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Marker;
import com.pelrizo.java.util.Md5Digest;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Static helpers for text: tests, splitting, trimming, padding, placeholders, the database text
 * form of dates, hashes and the byte form of objects.
 */
public class StringUtils {

	/**
	 * Used only by deserialize to report a failure it swallows.
	 */
	private static final Logger log = new Logger();

	/**
	 * Digit table indexed by a nibble value from 0 to 15 in toHexString.
	 */
	private static final String HEX = "0123456789abcdef";

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	/**
	 * Weak table of shared string instances used by normalize; null until setErrorHandler is called.
	 */
	private static Dictionary2 shared;

	/** True for null or "". */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/** Same as isNullOrEmpty. */
	public static boolean isEmpty(String value) {
		return isNullOrEmpty(value);
	}

	/** True for null, "" or text of whitespace only. */
	public static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** Null-safe equals: two nulls are equal. */
	public static boolean areEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Same as areEqual. */
	public static boolean isEqual(Object a, Object b) {
		return areEqual(a, b);
	}

	/** Null-safe, case-sensitive comparison of two texts. */
	public static boolean textEquals(String a, String b) {
		return areEqual(a, b);
	}

	/** Equal objects, numbers of the same value (1 and 1.0), or objects with the same text. */
	public static boolean valueEquals(Object a, Object b) {
		if (a == null || b == null)
			return a == b;
		if (a.equals(b))
			return true;
		// Integer 1 and Double 1.0 fail equals, but both give 1.0 here, so they count as equal.
		if (a instanceof Number && b instanceof Number)
			return ((Number) a).doubleValue() == ((Number) b).doubleValue();
		// Last resort across types: the Integer 5 and the String "5" are equal because both print
		// as "5".
		return a.toString().equals(b.toString());
	}

	/** The object's text, or null for null. */
	public static String asString(Object value) {
		return value == null ? null : value.toString();
	}

	/** Replaces every occurrence of find; null text gives null, an empty find changes nothing. */
	public static String replace(String text, String find, String replacement) {
		if (text == null || find == null || find.length() == 0)
			return text;
		StringBuffer buf = new StringBuffer();
		int start = 0;
		int index;
		// Each search starts after the previous match, so replaced text is never scanned again:
		// replacing "aa" with "b" in "aaa" gives "ba".
		while ((index = text.indexOf(find, start)) != -1) {
			buf.append(text, start, index).append(replacement);
			start = index + find.length();
		}
		// Appends the tail after the last match, or the whole text when there was none.
		return buf.append(text.substring(start)).toString();
	}

	/** Splits at every separator, keeping empty parts: "a,,b" gives "a", "", "b". Null gives no parts. */
	public static String[] split(String text, char separator) {
		return splitLimit(text, new char[] { separator }, 0);
	}

	/** Splits at any of the separators, keeping empty parts. */
	public static String[] split(String text, char[] separators) {
		// A null separators array splits at whitespace, as contains reads it.
		return splitLimit(text, separators, 0);
	}

	/** Splits into at most limit parts; the last part keeps the rest: "a|b|c", 2 gives "a", "b|c". */
	public static String[] splitLimit(String text, char separator, int limit) {
		return splitLimit(text, new char[] { separator }, limit);
	}

	private static String[] splitLimit(String text, char[] separators, int limit) {
		if (text == null)
			return new String[0];
		java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
		int start = 0;
		int index;
		// A limit of 0 or less never stops early. Otherwise the loop stops once limit - 1 parts
		// are taken, so limit 1 returns the whole text as one part.
		while ((limit <= 0 || parts.size() < limit - 1) && (index = indexOfAny(text, separators, start)) != -1) {
			parts.add(text.substring(start, index));
			start = index + 1;
		}
		// The part after the last separator is always added, so "" gives one empty part and "a,"
		// gives "a" and "".
		parts.add(text.substring(start));
		return parts.toArray(new String[parts.size()]);
	}

	/** First index at or after start of any of the characters, or -1. */
	public static int indexOfAny(String text, char[] chars, int start) {
		// A negative start is read as 0.
		for (int i = Math.max(start, 0); i < text.length(); i++)
			if (contains(chars, text.charAt(i)))
				return i;
		return -1;
	}

	/** Whether c is in chars; a null chars stands for whitespace. */
	private static boolean contains(char[] chars, char c) {
		if (chars == null)
			return Character.isWhitespace(c);
		for (int i = 0; i < chars.length; i++)
			if (chars[i] == c)
				return true;
		return false;
	}

	/** Removes the given characters (whitespace when null) from the start. */
	public static String trimLeft(String text, char[] chars) {
		int start = 0;
		while (start < text.length() && contains(chars, text.charAt(start)))
			start++;
		return text.substring(start);
	}

	/** Removes the given characters (whitespace when null) from the end. */
	public static String trimRight(String text, char[] chars) {
		int end = text.length();
		while (end > 0 && contains(chars, text.charAt(end - 1)))
			end--;
		return text.substring(0, end);
	}

	/** Removes the given characters (whitespace when null) from both ends. */
	public static String trimChars(String text, char[] chars) {
		// Trims the left end first, then the right end of what remains; text made only of the
		// given characters gives "".
		return trimRight(trimLeft(text, chars), chars);
	}

	/** Pads on the left with c up to length; longer text is kept whole: "7", 3, '0' gives "007". */
	public static String padLeft(String text, int length, char c) {
		StringBuffer buf = new StringBuffer();
		// Runs length minus the text's length times, which is zero or less for text that is
		// already long enough.
		for (int i = text.length(); i < length; i++)
			buf.append(c);
		return buf.append(text).toString();
	}

	/** Pads on the right with c up to length; longer text is kept whole. */
	public static String padRight(String text, int length, char c) {
		StringBuffer buf = new StringBuffer(text);
		while (buf.length() < length)
			buf.append(c);
		return buf.toString();
	}

	/** Joins the entries with ",". */
	public static String join(Sequence list) {
		return join(list, ",");
	}

	/** Joins the entries with the delimiter; a null list gives "". */
	public static String join(Sequence list, String delim) {
		return ListJoiner.join(list, delim);
	}

	/** Fills the placeholders "{0}", "{1}", ... with the text of the values: "ix_{0}", {"a"} gives "ix_a". */
	public static String format(String text, Object[] values) {
		if (text == null || values == null)
			return text;
		// Placeholders are filled one index at a time, so text brought in by an earlier value that
		// contains a later placeholder is filled too. Placeholders past the last value stay as
		// written.
		for (int i = 0; i < values.length; i++)
			text = replace(text, "{" + i + "}", String.valueOf(values[i]));
		return text;
	}

	/** The date in the pattern of DateTime.toString(String); null gives null. The marker is unused. */
	public static String format(DateTime value, Marker marker, String pattern) {
		return value == null ? null : value.toString(pattern);
	}

	/** Database text of date and time, "yyyy-MM-dd HH:mm:ss", as DateTime.parse reads it. */
	public static String formatDateTime(DateTime value) {
		return format(value, null, "yyyy-MM-dd HH:mm:ss");
	}

	/** Database text of the date, "yyyy-MM-dd". */
	public static String formatDate(DateTime value) {
		return format(value, null, "yyyy-MM-dd");
	}

	/** Database text of the time, "HH:mm:ss". */
	public static String formatTime(DateTime value) {
		return format(value, null, "HH:mm:ss");
	}

	/** Whether the text, trimmed, looks like name@domain.tld. */
	public static boolean isEmail(String text) {
		// Surrounding whitespace is ignored, and matches needs the whole trimmed text to fit the
		// pattern.
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/** Same as isEmail. */
	public static boolean isValidEmail(String text) {
		return isEmail(text);
	}

	/** Lower-case hex of the bytes, two digits each. */
	public static String toHexString(byte[] bytes) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
			buf.append(HEX.charAt((bytes[i] >> 4) & 15)).append(HEX.charAt(bytes[i] & 15));
		return buf.toString();
	}

	/** Text form of a digest: its hex. */
	public static String bytesToString(byte[] bytes) {
		return toHexString(bytes);
	}

	/** Hex of the MD5 digest of the UTF-8 text (32 characters). */
	public static String hash(String text) {
		return toHexString(Md5Digest.newInstance().digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	/** Base64 of the MD5 digest of user name and password, sent instead of the plain password. */
	public static String encodePassword(String username, String password) {
		// User name and password are joined with no separator before hashing, so the result
		// depends on the exact joined text.
		return Base642.encode(Md5Digest.newInstance().digest((username + password).getBytes(StandardCharsets.UTF_8)));
	}

	/** Base64 of the UTF-8 text; decode reverses it. */
	public static String encode(String text) {
		return Base642.encode(text.getBytes(StandardCharsets.UTF_8));
	}

	/** Bytes of Base64 text. */
	public static byte[] decode(String text) {
		return Base642.decode(text);
	}

	/** Stored form of binary ("0000000051") text: the bytes of its Base64. */
	public static Object parseValue(String value) {
		return decode(value);
	}

	/** Sets the weak table in which normalize keeps one shared instance per text. */
	public static void setErrorHandler(Dictionary2 table) {
		shared = table;
	}

	/** The shared instance equal to text, so repeated values read from the database share memory. */
	public static String normalize(String text) {
		// Read once into a local, so the null check and the lookup use the same table even if
		// setErrorHandler runs meanwhile.
		Dictionary2 table = shared;
		if (table == null || text == null)
			return text;
		// Lookup and put happen under one lock on the table, so two threads storing the same text
		// end up sharing a single instance.
		synchronized (table) {
			Object found = table.get(text);
			if (found != null)
				return (String) found;
			// The first instance seen becomes the shared one that later callers receive.
			table.put(text, text);
		}
		return text;
	}

	/** Java serialization of the object (Dictionary2, Sequence, TableData, ...). */
	public static byte[] serialize(Object value) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			// Closing flushes the object stream's buffered data into the byte array; reading the
			// bytes first could give an incomplete stream.
			out.close();
			return bytes.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException("Cannot serialize " + value.getClass().getName(), e);
		}
	}

	/** The object that serialize turned into these bytes, or null if they hold none. */
	public static Object deserialize(byte[] data) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			try {
				return in.readObject();
			} finally {
				// Closed in finally, so the stream is released whether or not readObject throws.
				in.close();
			}
		} catch (Exception e) {
			// Any failure, bad bytes or an unknown class alike, is logged and turned into null, so
			// a stored null and a failure look the same to callers.
			Logger.error(log, "deserialize", e);
			return null;
		}
	}

	/** Same as deserialize. */
	public static Object fromBytes(byte[] data) {
		return deserialize(data);
	}
}
