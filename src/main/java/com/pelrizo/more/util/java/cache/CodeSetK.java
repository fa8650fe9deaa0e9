/*
 * Holds three ten-digit codes, two consecutive ones plus 0000000174, all absent from CodeMap's
 * pairs.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetK {
	public final static String code162 = "0000000162";
	public final static String code163 = "0000000163";
	public final static String code174 = "0000000174";
	final CodeMap table;
	
	public CodeSetK(CodeMap table) {
		this.table = table;
	}
}
