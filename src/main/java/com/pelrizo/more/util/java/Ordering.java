/*
 * Sign values returned by DataUtil.compare and matched against in row sorting.
 */
package com.pelrizo.more.util.java;

public class Ordering {
	public static int greater = 1;
	public static int less = -1;
	public static int equal = 0;
}
