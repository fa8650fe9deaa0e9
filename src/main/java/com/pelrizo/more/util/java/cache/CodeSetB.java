/*
 * Holds three ten-digit codes, 0000000001 to 0000000003, none of which appear among CodeMap's
 * pairs.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetB {

	public final static String code1 = "0000000001";
	public final static String code2 = "0000000002";
	public static final String code3 = "0000000003";
	
	final CodeMap table;
	
	public CodeSetB(CodeMap table) {
		this.table = table;
	}
}
