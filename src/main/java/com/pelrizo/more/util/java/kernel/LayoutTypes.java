/*
 * Names layout kinds as shared Token constants created once at class load. Each constant's text is
 * what toString returns, so matching depends on the exact spelling and case listed.
 */
package com.pelrizo.more.util.java.kernel;

public class LayoutTypes {
    public static final Token base = new Token("base");
    public static final Token blank = new Token("blank");
    public static final Token stack = new Token("stack");
    public static final Token modal = new Token("modal");
    public static final Token alert = new Token("alert");
    public static final Token notification = new Token("notification");
    public static final Token help = new Token("help");
    public static final Token login = new Token("login");
    public static final Token doubleLayer = new Token("doublelayer");
    public static final Token guest = new Token("guest");
    public static final Token unlock = new Token("unlock");
    public static final Token slider = new Token("slider");
    public static final Token header = new Token("header");
    public static final Token footer = new Token("footer");
    public static final Token loginModal = new Token("loginmodal");
    
    /**
     * actionBar, modalFullScreen and floatingAction keep mixed case, while floatingmenu and
     * loginmodal are all lowercase.
     */
    public static final Token actionBar = new Token("actionBar");
    public static final Token modalFullScreen = new Token("modalFullScreen");
    public static final Token floatingMenu = new Token("floatingmenu");
    
    /**
     * The field name differs from its text: fieldLayout prints field, the same text as
     * FunctionTokens.field.
     */
    public static final Token fieldLayout = new Token("field");
    public static final Token floatingAction = new Token("floatingAction");

}
