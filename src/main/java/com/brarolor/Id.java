/*
 * Assigns a fixed int to each name so code can write Id.name rather than a raw number. Every field
 * is a public static final int literal, hence a compile-time constant that javac inlines into
 * readers, so a changed value only reaches them after they are recompiled. Values share the upper
 * half 0x7f0e and run from 0x7f0e0000 (actionView) to 0x7f0e00e5 (cwac_richedittext_lines). The
 * class has no methods or state.
 */
package com.brarolor;

/**
 * Final and static-only, like the other constant classes in the package. Several simple names here
 * also appear in Layout2 and Menu2 with other values, so importing the static members of both
 * classes on demand makes a bare reference such as webview ambiguous and stops compilation.
 */
public final class Id {
	/**
	 * Fields follow the char-code order of their names, which puts this capitalised name first
	 * because uppercase letters sort before lowercase; its value 0x7f0e00a9 shows that the values
	 * do not follow that order.
	 */
	public static final int RecyclerViewId = 0x7f0e00a9;
	public static final int action0 = 0x7f0e009d;
	public static final int actionView = 0x7f0e0000;
	public static final int action_bar = 0x7f0e007c;
	public static final int action_bar_activity_content = 0x7f0e0001;
	public static final int action_bar_container = 0x7f0e007b;
	public static final int action_bar_root = 0x7f0e0077;
	public static final int action_bar_spinner = 0x7f0e0002;
	public static final int action_bar_subtitle = 0x7f0e005d;
	public static final int action_bar_title = 0x7f0e005c;
	public static final int action_context_bar = 0x7f0e007d;
	public static final int action_divider = 0x7f0e00a1;
	public static final int action_menu_divider = 0x7f0e0003;
	public static final int action_menu_presenter = 0x7f0e0004;
	public static final int action_mode_bar = 0x7f0e0079;
	public static final int action_mode_bar_stub = 0x7f0e0078;
	public static final int action_mode_close_button = 0x7f0e005e;
	public static final int activity_chooser_view_content = 0x7f0e005f;
	public static final int address = 0x7f0e009b;
	public static final int adjust_height = 0x7f0e0046;
	public static final int adjust_width = 0x7f0e0047;
	public static final int alertTitle = 0x7f0e006b;
	public static final int allowSync = 0x7f0e0005;
	/**
	 * always, collapseActionView, ifRoom, never and withText hold 0x7f0e004b to 0x7f0e004f. They
	 * are plain identifiers, not bit flags: OR-ing always (0x7f0e004b) with collapseActionView
	 * (0x7f0e004c) gives 0x7f0e004f, which is withText. Compare them with == and never combine
	 * them.
	 */
	public static final int always = 0x7f0e004b;
	public static final int auto = 0x7f0e0053;
	public static final int backButtonId = 0x7f0e0006;
	public static final int beginning = 0x7f0e0043;
	public static final int bottom = 0x7f0e0056;
	public static final int bottomBorderId = 0x7f0e0007;
	public static final int buttonPanel = 0x7f0e0066;
	public static final int calendar_week = 0x7f0e008b;
	public static final int cancelButtonFooterMap = 0x7f0e0008;
	public static final int cancel_action = 0x7f0e009e;
	public static final int checkbox = 0x7f0e0074;
	public static final int chronometer = 0x7f0e00a4;
	public static final int collapseActionView = 0x7f0e004c;
	public static final int colorView = 0x7f0e0009;
	public static final int contentPanel = 0x7f0e006c;
	public static final int custom = 0x7f0e0072;
	public static final int customPanel = 0x7f0e0071;
	/**
	 * The sixteen cwac_richedittext fields hold the consecutive values 0x7f0e00d6 (underline) to
	 * 0x7f0e00e5 (lines), in an order unrelated to their names. Menu2 declares effects, fonts and
	 * lines under the same names with values 0x7f0f0000, 0x7f0f0002 and 0x7f0f0003, so the class
	 * prefix decides which one a caller gets.
	 */
	public static final int cwac_richedittext_bold = 0x7f0e00e1;
	public static final int cwac_richedittext_center = 0x7f0e00df;
	public static final int cwac_richedittext_effects = 0x7f0e00e3;
	public static final int cwac_richedittext_fonts = 0x7f0e00e4;
	public static final int cwac_richedittext_format = 0x7f0e00da;
	public static final int cwac_richedittext_italic = 0x7f0e00e2;
	public static final int cwac_richedittext_lines = 0x7f0e00e5;
	public static final int cwac_richedittext_mono = 0x7f0e00dd;
	public static final int cwac_richedittext_normal = 0x7f0e00de;
	public static final int cwac_richedittext_opposite = 0x7f0e00e0;
	public static final int cwac_richedittext_sans = 0x7f0e00dc;
	public static final int cwac_richedittext_serif = 0x7f0e00db;
	public static final int cwac_richedittext_strike = 0x7f0e00d7;
	public static final int cwac_richedittext_subscript = 0x7f0e00d9;
	public static final int cwac_richedittext_superscript = 0x7f0e00d8;
	public static final int cwac_richedittext_underline = 0x7f0e00d6;
	/**
	 * dark (0x7f0e0054) and light (0x7f0e0055) are adjacent, as are horizontal (0x7f0e003c) and
	 * vertical (0x7f0e003d). Nothing enforces such pairing, so a new field should not rely on it.
	 */
	public static final int dark = 0x7f0e0054;
	public static final int day_view_btn = 0x7f0e008e;
	public static final int decor_content_parent = 0x7f0e007a;
	public static final int default_activity_button = 0x7f0e0062;
	public static final int descriptionFlowModuleItem = 0x7f0e000a;
	public static final int disableHome = 0x7f0e0034;
	/**
	 * allowSync (0x7f0e0005), doNotSync (0x7f0e000b) and onlyWifi (0x7f0e001d) are far apart in
	 * value, so a range check between two of them would also admit unrelated fields.
	 */
	public static final int doNotSync = 0x7f0e000b;
	public static final int edit_query = 0x7f0e007e;
	public static final int emptyViewContainerListLayout = 0x7f0e000c;
	public static final int enLanguage = 0x7f0e000d;
	public static final int end = 0x7f0e0044;
	public static final int end_padder = 0x7f0e00a8;
	public static final int expand_activities_button = 0x7f0e0060;
	public static final int expanded_menu = 0x7f0e0073;
	public static final int flowModuleItem = 0x7f0e000e;
	public static final int holder_id = 0x7f0e000f;
	public static final int home = 0x7f0e0010;
	public static final int homeAsUp = 0x7f0e0035;
	public static final int horizontal = 0x7f0e003c;
	public static final int hybrid = 0x7f0e0048;
	public static final int ic_today = 0x7f0e0011;
	public static final int icon = 0x7f0e0064;
	public static final int icon_only = 0x7f0e0050;
	public static final int ifRoom = 0x7f0e004d;
	public static final int image = 0x7f0e0061;
	public static final int imgIndicatorModule = 0x7f0e0012;
	/**
	 * indicatorArrow (0x7f0e0013) and indicator_arrow (0x7f0e00b2) differ only in spelling style
	 * but are distinct values, so use the exact name the reading code expects.
	 */
	public static final int indicatorArrow = 0x7f0e0013;
	public static final int indicator_arrow = 0x7f0e00b2;
	public static final int indicator_next = 0x7f0e00b0;
	public static final int indicator_text = 0x7f0e00b1;
	public static final int indicatorsContainerLayout = 0x7f0e00af;
	public static final int indicatorsLayout = 0x7f0e00ae;
	public static final int info = 0x7f0e00a7;
	public static final int infoRow = 0x7f0e0014;
	public static final int item_touch_helper_previous_elevation = 0x7f0e0015;
	public static final int layoutAddedFooterPanelId = 0x7f0e0016;
	public static final int leaveButton = 0x7f0e0017;
	public static final int left = 0x7f0e0057;
	public static final int leftArrow = 0x7f0e00ac;
	public static final int light = 0x7f0e0055;
	public static final int line1 = 0x7f0e00a2;
	public static final int line3 = 0x7f0e00a6;
	public static final int linearLayout1 = 0x7f0e0090;
	public static final int linearLayout3 = 0x7f0e00ce;
	public static final int listContainerListLayout = 0x7f0e0018;
	public static final int listMode = 0x7f0e0031;
	public static final int list_item = 0x7f0e0063;
	public static final int long_events = 0x7f0e008f;
	public static final int mainTextFooterMap = 0x7f0e0019;
	public static final int media_actions = 0x7f0e00a0;
	public static final int middle = 0x7f0e0045;
	public static final int moduleViewIcon = 0x7f0e001a;
	public static final int moduleViewText = 0x7f0e001b;
	public static final int month_label = 0x7f0e008c;
	public static final int moreInfo = 0x7f0e009c;
	public static final int multiply = 0x7f0e003e;
	public static final int never = 0x7f0e004e;
	public static final int none = 0x7f0e0036;
	public static final int normal = 0x7f0e0032;
	public static final int okButtonFooterMap = 0x7f0e001c;
	public static final int onlyWifi = 0x7f0e001d;
	public static final int parentPanel = 0x7f0e0068;
	public static final int progress_circular = 0x7f0e001e;
	public static final int progress_horizontal = 0x7f0e001f;
	public static final int ptLanguage = 0x7f0e0020;
	public static final int radio = 0x7f0e0076;
	public static final int relativeLayout3 = 0x7f0e00cd;
	/**
	 * The seven relativeLayout day fields run from relativeLayoutSunday (0x7f0e00cf) to
	 * relativeLayoutSatDay (0x7f0e00d5) in week order starting on Sunday, while the source lists
	 * them alphabetically as Fri, Mon, Sat, Sunday, Thu, Tue, Wed.
	 */
	public static final int relativeLayoutFriDay = 0x7f0e00d4;
	public static final int relativeLayoutMonDay = 0x7f0e00d0;
	public static final int relativeLayoutSatDay = 0x7f0e00d5;
	public static final int relativeLayoutSunday = 0x7f0e00cf;
	public static final int relativeLayoutThuDay = 0x7f0e00d3;
	public static final int relativeLayoutTueDay = 0x7f0e00d1;
	public static final int relativeLayoutWedDay = 0x7f0e00d2;
	public static final int right = 0x7f0e0058;
	public static final int rightArrow = 0x7f0e00ad;
	public static final int satellite = 0x7f0e0049;
	public static final int screen = 0x7f0e003f;
	public static final int scrollIndicatorDown = 0x7f0e0070;
	public static final int scrollIndicatorUp = 0x7f0e006d;
	public static final int scrollView = 0x7f0e006e;
	/**
	 * scroll_view holds 0x7f0e0021 and scrollView holds 0x7f0e006e; confusing them still compiles
	 * and selects the other entry.
	 */
	public static final int scroll_view = 0x7f0e0021;
	public static final int search_badge = 0x7f0e0080;
	public static final int search_bar = 0x7f0e007f;
	public static final int search_button = 0x7f0e0081;
	public static final int search_close_btn = 0x7f0e0086;
	public static final int search_edit_frame = 0x7f0e0082;
	public static final int search_go_btn = 0x7f0e0088;
	public static final int search_mag_icon = 0x7f0e0083;
	public static final int search_plate = 0x7f0e0084;
	public static final int search_src_text = 0x7f0e0085;
	public static final int search_voice_btn = 0x7f0e0089;
	public static final int select_dialog_listview = 0x7f0e008a;
	public static final int shortcut = 0x7f0e0075;
	public static final int showCustom = 0x7f0e0037;
	public static final int showHome = 0x7f0e0038;
	public static final int showTitle = 0x7f0e0039;
	public static final int slideshowControlsLayout = 0x7f0e00ab;
	public static final int spacer = 0x7f0e0067;
	public static final int split_action_bar = 0x7f0e0022;
	public static final int src_atop = 0x7f0e0040;
	public static final int src_in = 0x7f0e0041;
	public static final int src_over = 0x7f0e0042;
	public static final int standard = 0x7f0e0051;
	public static final int status_bar_latest_event_content = 0x7f0e009f;
	public static final int subTextFooterMap = 0x7f0e0023;
	public static final int submit_area = 0x7f0e0087;
	public static final int tabMode = 0x7f0e0033;
	public static final int tab_scroll_view = 0x7f0e0024;
	public static final int tab_view_content = 0x7f0e0025;
	public static final int terrain = 0x7f0e004a;
	public static final int text = 0x7f0e0026;
	public static final int text1 = 0x7f0e00aa;
	public static final int text2 = 0x7f0e00a5;
	public static final int textLayoutMap = 0x7f0e0027;
	public static final int textSpacerNoButtons = 0x7f0e006f;
	/**
	 * The 24 hour fields hold consecutive values in clock order, from textView12am (0x7f0e00b5)
	 * through textView11am (0x7f0e00c0) and textView12pm (0x7f0e00c1) to textView11pm
	 * (0x7f0e00cc), whereas string sorting lists 10am first. Any lookup by hour should go through
	 * the names, because only the literals, not any rule, keep that run consecutive.
	 */
	public static final int textView10am = 0x7f0e00bf;
	public static final int textView10pm = 0x7f0e00cb;
	public static final int textView11am = 0x7f0e00c0;
	public static final int textView11pm = 0x7f0e00cc;
	public static final int textView12am = 0x7f0e00b5;
	public static final int textView12pm = 0x7f0e00c1;
	public static final int textView1am = 0x7f0e00b6;
	public static final int textView1pm = 0x7f0e00c2;
	public static final int textView2 = 0x7f0e0091;
	public static final int textView2am = 0x7f0e00b7;
	public static final int textView2pm = 0x7f0e00c3;
	public static final int textView3am = 0x7f0e00b8;
	public static final int textView3pm = 0x7f0e00c4;
	public static final int textView4am = 0x7f0e00b9;
	public static final int textView4pm = 0x7f0e00c5;
	public static final int textView5am = 0x7f0e00ba;
	public static final int textView5pm = 0x7f0e00c6;
	public static final int textView6am = 0x7f0e00bb;
	public static final int textView6pm = 0x7f0e00c7;
	public static final int textView7am = 0x7f0e00bc;
	public static final int textView7pm = 0x7f0e00c8;
	public static final int textView8am = 0x7f0e00bd;
	public static final int textView8pm = 0x7f0e00c9;
	public static final int textView9am = 0x7f0e00be;
	public static final int textView9pm = 0x7f0e00ca;
	/**
	 * Like the relativeLayout day fields, the day-name fields run Sunday first by value, from
	 * textViewSun (0x7f0e0092) to textViewSat (0x7f0e0098), while the source lists them
	 * alphabetically. textView2 (0x7f0e0091) holds the value just below Sun, so counting down from
	 * Sun leaves the day set.
	 */
	public static final int textViewFri = 0x7f0e0097;
	public static final int textViewMon = 0x7f0e0093;
	public static final int textViewSat = 0x7f0e0098;
	public static final int textViewSun = 0x7f0e0092;
	public static final int textViewThu = 0x7f0e0096;
	public static final int textViewTue = 0x7f0e0094;
	public static final int textViewWed = 0x7f0e0095;
	public static final int time = 0x7f0e00a3;
	public static final int title = 0x7f0e0065;
	public static final int titleDetailView = 0x7f0e0028;
	public static final int titleLabel = 0x7f0e0029;
	public static final int title_template = 0x7f0e006a;
	public static final int today_btn = 0x7f0e008d;
	public static final int top = 0x7f0e0059;
	public static final int topLayoutDialog = 0x7f0e002a;
	public static final int topPanel = 0x7f0e0069;
	public static final int topRightDetailLabel = 0x7f0e002b;
	public static final int topRightSubDetailLabel = 0x7f0e002c;
	public static final int topRightView = 0x7f0e002d;
	public static final int triangle = 0x7f0e005a;
	public static final int underline = 0x7f0e005b;
	public static final int up = 0x7f0e002e;
	public static final int useLogo = 0x7f0e003a;
	public static final int userPicture = 0x7f0e002f;
	public static final int vertical = 0x7f0e003d;
	public static final int view_content = 0x7f0e0030;
	public static final int view_pager = 0x7f0e0099;
	/**
	 * webview here is 0x7f0e00b3 and Layout2.webview is 0x7f030031; the two are unrelated
	 * constants, so the class qualifier matters.
	 */
	public static final int webview = 0x7f0e00b3;
	public static final int week_item = 0x7f0e00b4;
	public static final int wide = 0x7f0e0052;
	public static final int window = 0x7f0e009a;
	public static final int withText = 0x7f0e004f;
	/**
	 * wrap_content, the last field, holds 0x7f0e003b. Adding a field means choosing a literal that
	 * no other field already uses.
	 */
	public static final int wrap_content = 0x7f0e003b;

}
