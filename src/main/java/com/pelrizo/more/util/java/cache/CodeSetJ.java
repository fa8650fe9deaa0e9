/*
 * Holds three consecutive ten-digit codes, 0000000171 to 0000000173, all absent from CodeMap's
 * pairs.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetJ {

	public final static String code171 = "0000000171";
	public final static String code172 = "0000000172";
	public final static String code173 = "0000000173";
	
	final CodeMap table;
	
	public CodeSetJ(CodeMap table) {
		this.table = table;
	}
}
