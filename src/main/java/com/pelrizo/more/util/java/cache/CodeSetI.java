/*
 * Holds the seven consecutive ten-digit codes 0000000164 to 0000000170, none of which CodeMap's
 * pair list contains, and keeps the CodeMap passed to its constructor.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetI {

	
	public final static String code164 = "0000000164";
	public final static String code165 = "0000000165";
	public final static String code166 = "0000000166";
	public final static String code167 = "0000000167";
	public final static String code168 = "0000000168";
	public final static String code169 = "0000000169";
	public final static String code170 = "0000000170";
	
	
	final CodeMap table;
	
	public CodeSetI(CodeMap table) {
		this.table = table;
	}
}
