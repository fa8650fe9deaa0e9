/*
 * Holds four ten-digit codes and one value, placeholderCode154, that has letters where code154 has
 * zeros; CodeMap pairs none of them.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetH {

	public final static String code152 = "0000000152";
	public final static String code153 = "0000000153";
	public final static String placeholderCode154 = "XXXXXXX154";
	public final static String code154 = "0000000154";
	public final static String code155 = "0000000155";
	
	final CodeMap table;
	
	public CodeSetH(CodeMap table) {
		this.table = table;
	}
}
