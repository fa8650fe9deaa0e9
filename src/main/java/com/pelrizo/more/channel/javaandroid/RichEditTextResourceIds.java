/*
 * Named fixed int constants; the public constructor does nothing and every member is static, so no
 * instance is ever needed.
 */
package com.pelrizo.more.channel.javaandroid;

public final class RichEditTextResourceIds {

    public RichEditTextResourceIds() {
        super();
    }

    public final static int cwac_richedittext_effects = 2131689472;
    public final static int cwac_richedittext_entry = 2131689473;
    public final static int cwac_richedittext_fonts = 2131689474;
    public final static int cwac_richedittext_lines = 2131689475;
    public final static int cwac_richedittext_main = 2131689476;

}
