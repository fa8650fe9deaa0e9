/*
 * Turns a value tree into token text by writing children before their container, so a reader can
 * rebuild it with a stack. The static methods give plain text, gzip bytes, or Base64 of gzip. An
 * instance Base64-encodes a packet once in its constructor and then hands it out piece by piece
 * through encode, tracking its place in position until hasMore turns false.
 */
package com.pelrizo.more.util.java.serialization;

import com.pelrizo.java.util.Base642;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.TableData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

/**
 * Writes values in the platform's text format: a postfix stream of '|'-prefixed tokens. The first
 * character of a token gives its kind: 0 null, 1 string, I integer, J long, F double, B boolean,
 * T date (milliseconds), X bytes (Base64), L&lt;n&gt; a list of the n values before it, taken off
 * the stack, so that the value written last is the list's first, D&lt;n&gt; a dictionary of the n
 * key and value pairs before it, R a table from the keys dictionary and the row lists before it. Inside a token '\' escapes '|', line breaks and itself.
 * <p>
 * An instance cuts a packet into chunks for transport: each chunk is a flag ('+' more chunks
 * follow, '.' last), a mode ('z' gzip, 'p' plain) and a piece of the Base64 text of the bytes.
 */
public class Serializer {
	private final String data;
	private final char mode;
	private final int maxSize;
	private int position;

	/**
	 * @param body a packet, or the bytes of text already serialized
	 * @param maxSize the largest chunk in characters; zero or less sends one chunk
	 */
	public Serializer(Object body, int maxSize, boolean compress) {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : serialize(body).getBytes(StandardCharsets.UTF_8);
		// The bytes are Base64-encoded whole before chunking, so a piece may end in the middle of
		// a character group and only the joined pieces decode.
		this.data = Base642.encode(compress ? gzip(bytes) : bytes);
		this.mode = compress ? 'z' : 'p';
		this.maxSize = maxSize;
	}

	/** The next chunk. */
	public String encode() {
		// A maxSize of 0 or less sends the rest at once. With 10 Base64 characters and maxSize 4,
		// the pieces are 4, 4 and 2 long, flagged '+', '+' and '.'.
		int end = maxSize <= 0 ? data.length() : Math.min(data.length(), position + maxSize);
		String piece = data.substring(position, end);
		position = end;
		// hasMore is read after position moves, so the flag tells whether anything is left after
		// this piece; an empty body gives one chunk, "." plus the mode.
		return (hasMore() ? "+" : ".") + mode + piece;
	}

	public boolean hasMore() {
		return position < data.length();
	}

	public static String serialize(Object value) {
		StringBuilder out = new StringBuilder();
		write(out, value);
		return out.toString();
	}

	public static byte[] serializeToBytes(Sequence value, boolean zip) {
		byte[] bytes = serialize(value).getBytes(StandardCharsets.UTF_8);
		return zip ? gzip(bytes) : bytes;
	}

	/** Plain token text, or with zip the Base64 text of its gzip bytes; Deserializer reads both. */
	public static String serializeToString(Sequence value, boolean zip) {
		return zip ? Base642.encode(serializeToBytes(value, true)) : serialize(value);
	}

	private static void write(StringBuilder out, Object value) {
		if (value == null) {
			out.append("|0");
		} else if (value instanceof String) {
			token(out, '1', (String) value);
		} else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			out.append("|I").append(value);
		} else if (value instanceof Long) {
			out.append("|J").append(value);
		} else if (value instanceof Number) {
			out.append("|F").append(((Number) value).doubleValue());
		} else if (value instanceof Boolean) {
			out.append(((Boolean) value) ? "|B1" : "|B0");
		} else if (value instanceof DateTime) {
			out.append("|T").append(((DateTime) value).totalMilliseconds());
		} else if (value instanceof byte[]) {
			out.append("|X").append(Base642.encode((byte[]) value));
		} else if (value instanceof Sequence) {
			Sequence list = (Sequence) value;
			// Writing from the end lets the reader restore the order by popping from the top.
			for (int i = list.count() - 1; i >= 0; i--)
				write(out, list.get(i));
			out.append("|L").append(list.count());
		} else if (value instanceof Object[]) {
			Object[] list = (Object[]) value;
			for (int i = list.length - 1; i >= 0; i--)
				write(out, list[i]);
			out.append("|L").append(list.length);
		} else if (value instanceof Dictionary2) {
			Dictionary2 map = (Dictionary2) value;
			int n = 0;
			// n counts the pairs in the loop header and becomes the count in the D token.
			for (Enumeration keys = map.keys(); keys.hasMoreElements(); n++) {
				Object key = keys.nextElement();
				write(out, key);
				write(out, map.get(key));
			}
			out.append("|D").append(n);
		} else if (value instanceof TableData) {
			TableData table = (TableData) value;
			// Keys go first, then rows, which leaves the rows on top where the reader expects
			// them.
			write(out, table.getKeys());
			write(out, table.getValues());
			out.append("|R");
		} else {
			token(out, '1', value.toString());
		}
	}

	private static void token(StringBuilder out, char kind, String text) {
		out.append('|').append(kind);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Escapes the separator and the backslash, and writes line breaks as \n and \r; "a|b"
			// becomes "a\|b".
			switch (c) {
				case '|': out.append("\\|"); break;
				case '\\': out.append("\\\\"); break;
				case '\n': out.append("\\n"); break;
				case '\r': out.append("\\r"); break;
				default: out.append(c);
			}
		}
	}

	static byte[] gzip(byte[] bytes) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The gzip stream is closed before toByteArray because closing writes the trailer;
			// bytes read earlier would be incomplete.
			try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
				zip.write(bytes);
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
