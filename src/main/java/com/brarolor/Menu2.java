/*
 * Names five int constants, 0x7f0f0000 to 0x7f0f0004 in source order; effects, fonts and lines
 * also exist in Id with other values.
 */
package com.brarolor;

public final class Menu2 {
    public static final int cwac_richedittext_effects = 0x7f0f0000;
    public static final int cwac_richedittext_entry = 0x7f0f0001;
    public static final int cwac_richedittext_fonts = 0x7f0f0002;
    public static final int cwac_richedittext_lines = 0x7f0f0003;
    public static final int cwac_richedittext_main = 0x7f0f0004;


}
