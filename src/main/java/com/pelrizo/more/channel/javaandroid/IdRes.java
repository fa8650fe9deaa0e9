/*
 * Holds the int resource id of each view and of each value declared as an id in the xml
 * definitions, one public static final field per name. Most fields get a literal at their
 * declaration and are compile-time constants; the rest are blank finals that the static block at
 * the end fills in once, when the class is first initialized. Only the constants can appear as
 * switch case labels or annotation values, and only they are copied into the callers' compiled
 * code, so changing one takes effect in a caller only after that caller is recompiled. Several
 * names look alike yet hold unrelated ids, so the exact field matters.
 */
package com.pelrizo.more.channel.javaandroid;

/**
 * Resource ids of the views and values declared as ids in the xml
 * definitions.
 */
public final class IdRes {
	/**
	 * Declared without a value, like every field here that lacks an initializer; the static block
	 * gives it 2131624091.
	 */
	public final static int address;
	/**
	 * The weekday text views are declared starting with Friday, but their values run in week order
	 * from Sunday: textViewSun 2131624082, textViewMon 2131624083, up to textViewSat 2131624088.
	 * All seven are set in the static block.
	 */
	public final static int textViewFri;
	public final static int textViewThu;
	public final static int textViewWed;
	public final static int textViewTue;
	public final static int textViewMon;
	public final static int textViewSat;
	public final static int textViewSun;
	public final static int infoRow;
	public final static int imgIndicatorModule = 2131623954;
	public final static int listContainerListLayout;
	public final static int backButtonId = 2131623942;
	public final static int cancelButtonFooterMap;
	public final static int bottomBorderId = 2131623943;
	/**
	 * The rich text editor ids are all blank finals. Their values span 2131624150 to 2131624165 in
	 * an order unrelated to this listing; for example, underline has the lowest value and lines
	 * the highest.
	 */
	public final static int cwac_richedittext_bold;
	public final static int cwac_richedittext_center;
	public final static int cwac_richedittext_effects;
	public final static int cwac_richedittext_fonts;
	public final static int cwac_richedittext_lines;
	public final static int cwac_richedittext_italic;
	public final static int cwac_richedittext_mono;
	public final static int cwac_richedittext_normal;
	public final static int cwac_richedittext_opposite;
	public final static int cwac_richedittext_sans;
	public final static int cwac_richedittext_serif;
	public final static int cwac_richedittext_strike;
	public final static int cwac_richedittext_format;
	public final static int cwac_richedittext_superscript;
	public final static int cwac_richedittext_subscript;
	public final static int cwac_richedittext_underline;
	public final static int layoutAddedFooterPanelId;
	public final static int descriptionFlowModuleItem = 2131623946;
	public final static int doNotSync = 2131623947;
	public final static int emptyViewContainerListLayout = 2131623948;
	public final static int enLanguage = 2131623949;
	public final static int flowModuleItem = 2131623950;
	public final static int holder_id = 2131623951;
	public final static int home = 2131623952;
	public final static int ic_today;
	public final static int allowSync = 2131623941;
	public final static int leaveButton = 2131623959;
	public final static int moduleViewIcon = 2131623962;
	public final static int moduleViewText = 2131623963;
	public final static int onlyWifi = 2131623965;
	public final static int okButtonFooterMap;
	public final static int progress_circular = 2131623966;
	public final static int progress_horizontal = 2131623967;
	public final static int mainTextFooterMap;
	public final static int ptLanguage = 2131623968;
	public final static int subTextFooterMap;
	public final static int textLayoutMap;
	/**
	 * scroll_view and scrollView are two different ids, 2131623969 and 2131624046, so the wrong
	 * spelling names a different view.
	 */
	public final static int scroll_view;
	public final static int scrollView = 2131624046;
	/**
	 * text, text1 and text2 are three distinct ids, 2131623974, 2131624106 and 2131624101, and
	 * textView2 further down is a fourth, 2131624081.
	 */
	public final static int text = 2131623974;
	public final static int moreInfo;
	public final static int titleDetailView = 2131623976;
	public final static int titleLabel = 2131623977;
	public final static int topRightDetailLabel = 2131623979;
	public final static int topRightSubDetailLabel = 2131623980;
	public final static int topRightView = 2131623981;
	public final static int up = 2131623982;
	public final static int userPicture = 2131623983;
	public final static int wrap_content = 2131623995;
	public final static int useLogo = 2131623994;
	public final static int disableHome = 2131623988;
	public final static int showHome = 2131623992;
	public final static int showTitle = 2131623993;
	public final static int showCustom = 2131623991;
	public final static int none = 2131623990;
	public final static int homeAsUp = 2131623989;
	public final static int normal = 2131623986;
	public final static int listMode = 2131623985;
	public final static int tab_view_content;
	public final static int tab_scroll_view;
	public final static int tabMode = 2131623987;
	public final static int action_bar = 2131624060;
	public final static int actionView = 2131623936;
	public final static int view_content;
	public final static int vertical = 2131623997;
	public final static int horizontal = 2131623996;
	public final static int multiply = 2131623998;
	public final static int screen = 2131623999;
	public final static int indicatorsContainerLayout;
	public final static int indicatorsLayout = 2131624110;
	public final static int today_btn;
	public final static int day_view_btn;
	public final static int month_label;
	public final static int calendar_week = 2131624075;
	public final static int long_events;
	/**
	 * The day layouts follow the same pattern as the weekday text views: their values run in week
	 * order from relativeLayoutSunday 2131624143 to relativeLayoutSatDay 2131624149, and all are
	 * set in the static block.
	 */
	public final static int relativeLayoutSunday;
	public final static int linearLayout1 = 2131624080;
	public final static int textView2 = 2131624081;
	public final static int relativeLayoutMonDay;
	public final static int relativeLayoutTueDay;
	public final static int relativeLayoutWedDay;
	public final static int relativeLayoutThuDay;
	public final static int relativeLayoutFriDay;
	public final static int relativeLayoutSatDay;
	public final static int view_pager;
	public final static int window = 2131624090;
	public final static int action0 = 2131624093;
	public final static int status_bar_latest_event_content = 2131624095;
	public final static int media_actions = 2131624096;
	public final static int cancel_action = 2131624094;
	public final static int action_divider = 2131624097;
	public final static int chronometer = 2131624100;
	public final static int time = 2131624099;
	public final static int line1 = 2131624098;
	public final static int text2 = 2131624101;
	public final static int line3 = 2131624102;
	public final static int info = 2131624103;
	public final static int end_padder = 2131624104;
	public final static int text1 = 2131624106;
	public final static int RecyclerViewId = 2131624105;
	public final static int slideshowControlsLayout = 2131624107;
	public final static int webview = 2131624115;
	public final static int week_item = 2131624116;
	/**
	 * There is one text view id for each hour of the day, twenty-four in all. They are declared
	 * from 12am through 11pm, and their values rise by one in that same order, from 2131624117 to
	 * 2131624140. Unlike the weekday ids, all of these are compile-time constants.
	 */
	public final static int textView12am = 2131624117;
	public final static int textView1am = 2131624118;
	public final static int textView2am = 2131624119;
	public final static int textView3am = 2131624120;
	public final static int textView4am = 2131624121;
	public final static int textView5am = 2131624122;
	public final static int textView6am = 2131624123;
	public final static int textView7am = 2131624124;
	public final static int textView8am = 2131624125;
	public final static int textView9am = 2131624126;
	public final static int textView10am = 2131624127;
	public final static int textView11am = 2131624128;
	public final static int textView12pm = 2131624129;
	public final static int textView1pm = 2131624130;
	public final static int textView2pm = 2131624131;
	public final static int textView3pm = 2131624132;
	public final static int textView4pm = 2131624133;
	public final static int textView5pm = 2131624134;
	public final static int textView6pm = 2131624135;
	public final static int textView7pm = 2131624136;
	public final static int textView8pm = 2131624137;
	public final static int textView9pm = 2131624138;
	public final static int textView10pm = 2131624139;
	public final static int textView11pm = 2131624140;
	/**
	 * Here the field declared later has the lower value: linearLayout3 is 2131624142 and
	 * relativeLayout3 is 2131624141.
	 */
	public final static int linearLayout3 = 2131624142;
	public final static int relativeLayout3 = 2131624141;
	public final static int leftArrow;
	public final static int rightArrow;
	public final static int always = 2131624011;
	public final static int collapseActionView = 2131624012;
	public final static int ifRoom = 2131624013;
	public final static int never = 2131624014;
	public final static int withText = 2131624015;
	public final static int icon_only = 2131624016;
	public final static int standard = 2131624017;
	public final static int wide = 2131624018;
	public final static int auto = 2131624019;
	/**
	 * The four side ids are listed as top, bottom, left, right but numbered bottom 2131624022,
	 * left 2131624023, right 2131624024, top 2131624025.
	 */
	public final static int top = 2131624025;
	public final static int bottom = 2131624022;
	public final static int left = 2131624023;
	public final static int right = 2131624024;
	public final static int triangle = 2131624026;
	public final static int underline = 2131624027;
	public final static int dark = 2131624020;
	public final static int light = 2131624021;
	public final static int terrain = 2131624010;
	public final static int hybrid = 2131624008;
	public final static int satellite = 2131624009;
	public final static int adjust_height = 2131624006;
	public final static int adjust_width = 2131624007;
	public final static int middle = 2131624005;
	public final static int beginning = 2131624003;
	public final static int end = 2131624004;
	public final static int src_atop = 2131624000;
	public final static int src_in = 2131624001;
	public final static int src_over = 2131624002;
	public final static int action_bar_title = 2131624028;
	public final static int action_bar_subtitle = 2131624029;
	public final static int action_mode_close_button = 2131624030;
	public final static int activity_chooser_view_content = 2131624031;
	public final static int expand_activities_button = 2131624032;
	public final static int image = 2131624033;
	public final static int default_activity_button = 2131624034;
	public final static int list_item = 2131624035;
	public final static int icon = 2131624036;
	public final static int title = 2131624037;
	public final static int buttonPanel = 2131624038;
	public final static int spacer = 2131624039;
	public final static int parentPanel = 2131624040;
	public final static int topPanel = 2131624041;
	public final static int title_template = 2131624042;
	public final static int alertTitle = 2131624043;
	public final static int contentPanel = 2131624044;
	public final static int scrollIndicatorUp = 2131624045;
	public final static int textSpacerNoButtons = 2131624047;
	public final static int scrollIndicatorDown = 2131624048;
	public final static int customPanel = 2131624049;
	public final static int custom = 2131624050;
	public final static int expanded_menu = 2131624051;
	public final static int shortcut = 2131624053;
	public final static int radio = 2131624054;
	public final static int checkbox = 2131624052;
	/**
	 * decor_content_parent 2131624058, action_bar_container 2131624059 and action_bar 2131624060
	 * are consecutive values, although action_bar is declared much earlier.
	 */
	public final static int decor_content_parent = 2131624058;
	public final static int action_bar_container = 2131624059;
	public final static int split_action_bar = 2131623970;
	public final static int action_bar_spinner = 2131623938;
	public final static int action_bar_activity_content = 2131623937;
	public final static int action_bar_root = 2131624055;
	public final static int action_mode_bar_stub = 2131624056;
	public final static int action_mode_bar = 2131624057;
	public final static int action_context_bar = 2131624061;
	public final static int edit_query = 2131624062;
	/**
	 * The search view ids mix blank finals and constants, yet they form one unbroken run in
	 * declaration order from search_bar 2131624063 through search_voice_btn 2131624073.
	 * search_bar, search_button, search_plate and search_close_btn get their values in the static
	 * block.
	 */
	public final static int search_bar;
	public final static int search_badge = 2131624064;
	public final static int search_button;
	public final static int search_edit_frame = 2131624066;
	public final static int search_mag_icon = 2131624067;
	public final static int search_plate;
	public final static int search_src_text = 2131624069;
	public final static int search_close_btn;
	public final static int submit_area = 2131624071;
	public final static int search_go_btn = 2131624072;
	public final static int search_voice_btn = 2131624073;
	public final static int select_dialog_listview = 2131624074;
	public final static int action_menu_divider = 2131623939;
	public final static int action_menu_presenter = 2131623940;
	public final static int colorView = 2131623945;
	public final static int item_touch_helper_previous_elevation = 2131623957;

	static {
		address = 2131624091;
		cancelButtonFooterMap = 2131623944;
		cwac_richedittext_bold = 2131624161;
		cwac_richedittext_center = 2131624159;
		cwac_richedittext_effects = 2131624163;
		cwac_richedittext_fonts = 2131624164;
		cwac_richedittext_format = 2131624154;
		cwac_richedittext_italic = 2131624162;
		cwac_richedittext_lines = 2131624165;
		cwac_richedittext_mono = 2131624157;
		cwac_richedittext_normal = 2131624158;
		cwac_richedittext_opposite = 2131624160;
		cwac_richedittext_sans = 2131624156;
		cwac_richedittext_serif = 2131624155;
		cwac_richedittext_strike = 2131624151;
		cwac_richedittext_subscript = 2131624153;
		cwac_richedittext_superscript = 2131624152;
		cwac_richedittext_underline = 2131624150;
		day_view_btn = 2131624078;
		ic_today = 2131623953;
		indicatorsContainerLayout = 2131624111;
		infoRow = 2131623956;
		layoutAddedFooterPanelId = 2131623958;
		leftArrow = 2131624108;
		listContainerListLayout = 2131623960;
		long_events = 2131624079;
		mainTextFooterMap = 2131623961;
		month_label = 2131624076;
		moreInfo = 2131624092;
		okButtonFooterMap = 2131623964;
		relativeLayoutFriDay = 2131624148;
		relativeLayoutMonDay = 2131624144;
		relativeLayoutSatDay = 2131624149;
		relativeLayoutSunday = 2131624143;
		relativeLayoutThuDay = 2131624147;
		relativeLayoutTueDay = 2131624145;
		relativeLayoutWedDay = 2131624146;
		rightArrow = 2131624109;
		scroll_view = 2131623969;
		search_bar = 2131624063;
		search_button = 2131624065;
		search_close_btn = 2131624070;
		search_plate = 2131624068;
		subTextFooterMap = 2131623971;
		tab_scroll_view = 2131623972;
		tab_view_content = 2131623973;
		textLayoutMap = 2131623975;
		textViewFri = 2131624087;
		textViewMon = 2131624083;
		textViewSat = 2131624088;
		textViewSun = 2131624082;
		textViewThu = 2131624086;
		textViewTue = 2131624084;
		textViewWed = 2131624085;
		today_btn = 2131624077;
		view_content = 2131623984;
		view_pager = 2131624089;
	}
}
