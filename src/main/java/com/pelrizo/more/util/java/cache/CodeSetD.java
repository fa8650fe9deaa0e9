/*
 * Holds four consecutive ten-digit codes, 0000000143 to 0000000146; CodeMap's pair list contains
 * none of them.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetD {

	public final static String code143 = "0000000143";
	public final static String code144 = "0000000144";
	public final static String code145 = "0000000145";
	public final static String code146 = "0000000146";
	
	final CodeMap table;
	
	public CodeSetD(CodeMap table) {
		this.table = table;
	}
}
