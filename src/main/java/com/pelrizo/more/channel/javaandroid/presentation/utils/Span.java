package com.pelrizo.more.channel.javaandroid.presentation.utils;

/**
 * A span of text, given by its start position and length.
 */

public class Span {
	
	/**
	 * The start position of the span.
	 */
	private int start;
	
	/**
	 * The length of the span.
	 */
	private int length;
	
	/**
	 * Span constructor.
	 * 
	 * @param start The start position.
	 * @param length The length of the span.
	 */
	public Span(int start, int length) {
		// Neither start nor length is checked. Only length can change after construction, through
		// setLength.
		this.start = start;
		this.setLength(length);
	}

	public int getStart() {
		return start;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
