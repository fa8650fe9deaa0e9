/*
 * Decodes the postfix token stream by pushing one value per token onto a stack. List, dictionary
 * and table tokens pop the values before them and push the value they build, and the value on top
 * at the end is the result. Static deserialize takes the text directly. An instance gathers
 * transport chunks through append and decodes them together in getResult, using the mode of the
 * last chunk.
 */
package com.pelrizo.more.util.java.serialization;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Base642;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.TableData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

/**
 * Reads what Serializer writes: the token text, the Base64 text of its gzip bytes, or, through an
 * instance, the chunks of a packet.
 */
public class Deserializer {
	private final StringBuilder data = new StringBuilder();
	private char mode = 'p';
	private boolean more;

	/** Adds a received chunk; null or empty chunks add nothing. */
	public void append(String chunk) {
		if (chunk == null || chunk.length() < 2)
			return;
		// Flag and mode come from each chunk in turn, so the last chunk's values win; "+zAB" sets
		// more, sets mode 'z' and adds "AB".
		more = chunk.charAt(0) == '+';
		mode = chunk.charAt(1);
		data.append(chunk, 2, chunk.length());
	}

	/** Whether the last chunk said that more follow. */
	public boolean hasMore() {
		return more;
	}

	/** The value of the chunks received, or null when none were. */
	public Object getResult() {
		if (data.length() == 0)
			return null;
		byte[] bytes = Base642.decode(data.toString());
		return deserialize(new String(mode == 'z' ? gunzip(bytes) : bytes, StandardCharsets.UTF_8));
	}

	public static Object deserialize(String text) {
		if (text == null || text.length() == 0)
			return null;
		// Text that does not start with '|' is taken as Base64 of gzip bytes, the zip form of
		// Serializer.serializeToString.
		if (text.charAt(0) != '|')
			text = new String(gunzip(Base642.decode(text)), StandardCharsets.UTF_8);
		ArrayList stack = new ArrayList();
		int i = 1;
		// i starts after the leading '|'. Each pass reads up to the next '|' or the end and steps
		// over it, so "|I5|1a" yields the tokens "I5" and "1a". A trailing '|' yields an empty
		// token, which reads as null.
		while (i <= text.length()) {
			StringBuilder token = new StringBuilder();
			for (; i < text.length() && text.charAt(i) != '|'; i++) {
				char c = text.charAt(i);
				// A backslash takes the next character literally, except n and r, which become
				// line breaks; a backslash at the very end is kept as is.
				if (c == '\\' && i + 1 < text.length()) {
					c = text.charAt(++i);
					c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
				}
				token.append(c);
			}
			i++;
			stack.add(read(token.toString(), stack));
		}
		return stack.count() == 0 ? null : stack.get(stack.count() - 1);
	}

	private static Object read(String token, ArrayList stack) {
		String rest = token.length() > 0 ? token.substring(1) : "";
		switch (token.length() > 0 ? token.charAt(0) : '0') {
			case '0': return null;
			case '1': return rest;
			case 'I': return Integer.valueOf(rest);
			case 'J': return Long.valueOf(rest);
			case 'F': return Double.valueOf(rest);
			case 'B': return Boolean.valueOf(rest.equals("1"));
			case 'T': return new DateTime(Long.parseLong(rest));
			case 'X': return Base642.decode(rest);
			case 'L': {
				int n = Integer.parseInt(rest);
				ArrayList list = new ArrayList();
				// Takes n values from the top down, so "|1b|1a|L2" gives the list a, b.
				for (int k = stack.count() - 1; k >= stack.count() - n; k--)
					list.add(stack.get(k));
				pop(stack, n);
				return list;
			}
			case 'D': {
				int n = Integer.parseInt(rest);
				Dictionary2 map = new Hashtable();
				// Pairs start 2n entries below the top and run key then value, in the order they
				// were written.
				for (int k = stack.count() - 2 * n; k < stack.count(); k += 2)
					map.put(stack.get(k), stack.get(k + 1));
				pop(stack, 2 * n);
				return map;
			}
			case 'R': {
				// The row list is on top with the keys dictionary below it, the order Serializer
				// writes them; each row list becomes an Object array.
				Sequence rows = (Sequence) stack.get(stack.count() - 1);
				Dictionary2 keys = (Dictionary2) stack.get(stack.count() - 2);
				pop(stack, 2);
				ArrayList values = new ArrayList();
				for (int k = 0; k < rows.count(); k++) {
					Sequence row = (Sequence) rows.get(k);
					Object[] cells = new Object[row.count()];
					for (int c = 0; c < cells.length; c++)
						cells[c] = row.get(c);
					values.add(cells);
				}
				return new TableData(keys, values);
			}
			default: throw new IllegalArgumentException("Unknown token " + token);
		}
	}

	private static void pop(ArrayList stack, int n) {
		for (int k = 0; k < n; k++)
			stack.removeAt(stack.count() - 1);
	}

	private static byte[] gunzip(byte[] bytes) {
		try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
