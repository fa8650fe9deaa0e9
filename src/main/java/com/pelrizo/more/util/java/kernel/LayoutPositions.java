package com.pelrizo.more.util.java.kernel;

/**
 * Layout position tokens
 */
public class LayoutPositions {

	/**
	 * Base position
	 */
	public static final Token BASE = new Token("base");

	/**
	 * Horizontal position
	 */
	public static final Token HORIZONTAL = new Token("horizontal");

	/**
	 * Horizontal position, right
	 */
	public static final Token HORIZONTAL_RIGHT = new Token("horizontalRight");

	/**
	 * Bottom position
	 */
	public static final Token BOTTOM = new Token("bottom");
}
