/*
 * Holds three ten-digit codes, declared out of numeric order, that CodeMap's pair list does not
 * contain.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetC {

	public final static String code140 = "0000000140";
	public final static String code142 = "0000000142";
	public final static String code141 = "0000000141";
	
	final CodeMap table;
	
	public CodeSetC(CodeMap table) {
		this.table = table;
	}
}
