/*
 * Holds the public codes that CodeMap translates into internal ones, along with further codes and
 * three plain string keys. Each code that CodeMap pairs yields an internal code that CodeSetA also
 * defines; for example, URL here maps to the value of CodeSetA.URL. Codes above 0000000129, except
 * 0000001017 to 0000001019, have no pair in CodeMap. The constructor only stores the given
 * CodeMap.
 */
package com.pelrizo.more.util.java.cache;

public class CodeSetF {

	/**
	 * From code67 to code129, each maps to its own number minus 63: code67 gives 0000000004, and
	 * URL, 0000000087, gives 0000000024.
	 */
	public  final static String code67 = "0000000067";
	public  final static String code68 = "0000000068";
	public  final static String code69 = "0000000069";
	public  final static String code70 = "0000000070";
	public  final static String code71 = "0000000071";
	public  final static String code72 = "0000000072";
	public  final static String code73 = "0000000073";
	public  final static String code74 = "0000000074";
	public  final static String code75 = "0000000075";
	public  final static String code76 = "0000000076";
	public  final static String code77 = "0000000077";
	public  final static String code78 = "0000000078";
	public  final static String code79 = "0000000079";
	public  final static String code80 = "0000000080";
	public  final static String code81 = "0000000081";
	public  final static String code82 = "0000000082";
	public  final static String code83 = "0000000083";
	public  final static String code84 = "0000000084";
	public  final static String code85 = "0000000085";
	public  final static String code86 = "0000000086";
	public  final static String URL = "0000000087";
	public  final static String code88 = "0000000088";
	public  final static String code89 = "0000000089";
	public  final static String code90 = "0000000090";
	public  final static String code91 = "0000000091";
	public  final static String code92 = "0000000092";
	public  final static String code93 = "0000000093";
	public  final static String code94 = "0000000094";
	public  final static String code95 = "0000000095";
	public  final static String code96 = "0000000096";
	public  final static String code97 = "0000000097";
	public  final static String code98 = "0000000098";
	public  final static String code99 = "0000000099";
	public  final static String code100 = "0000000100";
	public  final static String code101 = "0000000101";
	public  final static String code102 = "0000000102";
	/**
	 * No code104 follows. Internal 0000000041, which 0000000104 would reach by the minus-63 rule,
	 * is paired with code1019 instead.
	 */
	public  final static String code103 = "0000000103"; 
	public  final static String code105 = "0000000105";
	public  final static String code106 = "0000000106";
	public  final static String code107 = "0000000107";
	public  final static String code108 = "0000000108";
	public  final static String code109 = "0000000109";
	public  final static String code110 = "0000000110";
	public  final static String code111 = "0000000111";
	public  final static String code112 = "0000000112";
	public  final static String code113 = "0000000113";
	public  final static String code114 = "0000000114";
	public  final static String code115 = "0000000115";
	public  final static String code116 = "0000000116";
	public  final static String code117 = "0000000117";
	public  final static String code118 = "0000000118";
	public  final static String code119 = "0000000119";
	public  final static String code120 = "0000000120";
	public  final static String code121 = "0000000121";
	public  final static String code122 = "0000000122";
	public  final static String code123 = "0000000123";
	public  final static String code124 = "0000000124";
	public  final static String code125 = "0000000125";
	public  final static String code126 = "0000000126";
	public  final static String code127 = "0000000127";
	public  final static String code128 = "0000000128";
	public  final static String code129 = "0000000129";
	/**
	 * code130 to code139 lie past the last CodeMap pair, 0000000129, so forwardCode finds no entry
	 * for them.
	 */
	public  final static String code130 = "0000000130";
	public  final static String code131 = "0000000131";
	public  final static String code132 = "0000000132"; 
	public  final static String code133 = "0000000133"; 
	public  final static String code134 = "0000000134"; 
	public  final static String code135 = "0000000135";
	public  final static String code136 = "0000000136";
	public  final static String code137 = "0000000137";
	public  final static String code138 = "0000000138";
	public  final static String code139 = "0000000139";
	
	/**
	 * code1017 and code1018 both map to 0000000005, the same internal code as code68.
	 */
	public final static String code1017  = "0000001017"; 
	public final static String code1018  = "0000001018"; 
	/**
	 * Holds the same value as code116, so either name gives internal 0000000053.
	 */
	public final static String code116b  = "0000000116"; 
	public final static String code1019  = "0000001019";
	/**
	 * code1021, code1022, code1025 and code1028 have no CodeMap pair.
	 */
	public final static String code1021  = "0000001021";
	public final static String code1022  = "0000001022"; 
	public final static String code1025  = "0000001025";
	public final static String code1028  = "0000001028";
	
	/**
	 * These three are plain words rather than ten-digit codes and have no CodeMap pair.
	 */
	public final static String buttonKey = "button";
	public final static String booleanButtonKey = "booleanButton";
	public final static String containPosKey = "containpos";
	
	final CodeMap table;
	
	public CodeSetF(CodeMap table) {
		this.table = table;
	}
}
