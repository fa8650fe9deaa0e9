/*
 * Holds string constants that are mostly ten-digit internal codes produced by CodeMap's forward
 * table. Every internal code CodeMap produces, 0000000004 to 0000000066, is defined here. code11
 * to code66 and URL hold values that match their numbering, while code67 to code73 hold internal
 * codes 0000000004 to 0000000010. An instance only keeps the CodeMap passed to its constructor.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetA {

	public final static String code11 = "0000000011";
	public final static String code12 = "0000000012";
	public final static String code13 = "0000000013";
	public final static String code14 = "0000000014";
	public final static String code15 = "0000000015";
	public final static String code16 = "0000000016";
	public final static String code17 = "0000000017";
	public final static String code18 = "0000000018";
	public final static String code19 = "0000000019";
	public final static String code20 = "0000000020";
	public final static String code21 = "0000000021";
	public final static String code22 = "0000000022";
	public final static String code23 = "0000000023";
	/**
	 * Equals the internal code CodeMap pairs with CodeSetF.URL, so
	 * CodeMap.forwardCode(CodeSetF.URL) returns this value and CodeMap.reverseCode of it returns
	 * CodeSetF.URL.
	 */
	public static final String URL = "0000000024";
	public final static String code25 = "0000000025";
	public final static String code26 = "0000000026";
	public final static String code27 = "0000000027";
	public final static String code28 = "0000000028";
	public final static String code29 = "0000000029";
	public final static String code30 = "0000000030";
	public final static String code31 = "0000000031";
	public final static String code32 = "0000000032";
	public final static String code33 = "0000000033";
	public final static String code34 = "0000000034";
	public final static String code35 = "0000000035";
	public final static String code36 = "0000000036";
	public final static String code37 = "0000000037";
	public final static String code38 = "0000000038";
	public final static String code39 = "0000000039";
	public final static String code40 = "0000000040";
	public final static String code41 = "0000000041";
	public final static String code42 = "0000000042";
	public final static String code43 = "0000000043";
	public final static String code44 = "0000000044";
	public final static String code45 = "0000000045";
	public final static String code46 = "0000000046";
	public final static String code47 = "0000000047";
	public final static String code48 = "0000000048";
	public final static String code49 = "0000000049";
	public final static String code50 = "0000000050";
	public final static String code51 = "0000000051";
	public final static String code52 = "0000000052";
	public final static String code53 = "0000000053";
	public final static String code54 = "0000000054";
	public final static String code55 = "0000000055";
	public final static String code56 = "0000000056";
	public final static String code57 = "0000000057";
	public final static String code58 = "0000000058";
	public final static String code59 = "0000000059";
	public final static String code60 = "0000000060";
	public final static String code61 = "0000000061";
	public final static String code62 = "0000000062";
	public final static String code63 = "0000000063";
	public final static String code64 = "0000000064";
	public final static String code65 = "0000000065";
	public final static String code66 = "0000000066";
	/**
	 * From here the names carry the public number and the values the internal code: code67 holds
	 * 0000000004 because CodeMap maps 0000000067 to it.
	 */
	public final static String code67 = "0000000004";
	/**
	 * 0000000005 is shared by three public codes in CodeMap, so reverseCode on it need not give
	 * 0000000068.
	 */
	public final static String code68 = "0000000005";
	public final static String code69 = "0000000006";
	public final static String code70 = "0000000007";
	public final static String code71 = "0000000008";
	public final static String code72 = "0000000009";
	public final static String code73 = "0000000010";
	/**
	 * Unlike the others, this value is not a ten-digit code and has no pair in CodeMap.
	 */
	public final static String code0 = "0";
	
	final CodeMap table;
	
	public CodeSetA(CodeMap table) {
		this.table = table;
	}
}
