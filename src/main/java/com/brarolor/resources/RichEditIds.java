/*
 * Five int constants, 0x7f0f0000 to 0x7f0f0004, in name order; three names recur in ViewIds with
 * different values.
 */
package com.brarolor.resources;

/** Resource IDs of the rich text editor. */
public final class RichEditIds {
	public final static int cwac_richedittext_effects = 0x7f0f0000;
	public final static int cwac_richedittext_entry = 0x7f0f0001;
	public final static int cwac_richedittext_fonts = 0x7f0f0002;
	public final static int cwac_richedittext_lines = 0x7f0f0003;
	public final static int cwac_richedittext_main = 0x7f0f0004;
}
