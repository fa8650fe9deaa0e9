/*
 * Holds seven ten-digit codes: two in the 0000000150 range and five between 0000001023 and
 * 0000001032. CodeMap's pair list contains none of them.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetG {

	public final static String code150 = "0000000150";
	public final static String code151 = "0000000151";
	public final static String code1023 = "0000001023";
	public final static String code1029 = "0000001029";
	public final static String code1030 = "0000001030";
	public static final String code1031 = "0000001031";
	public static final String code1032 = "0000001032";
	
	final CodeMap table;
	
	public CodeSetG(CodeMap table) {
		this.table = table;
	}
}
