/*
 * Declares the component type names as public static final Token constants, each built once from a
 * fixed string when the class is first initialized, so every reader of a field shares that one
 * instance. The class holds only these fields and no methods, and no constant depends on another.
 * Tokens here are separate objects from those in the other token holders even where the text
 * matches, as with "gmaps" here and in DeviceFeatures, because each comes from its own new Token
 * call.
 */
package com.pelrizo.more.util.java.kernel;

/**
 * Component type tokens
 */
public class ComponentTypes {

	/**
	 * For each COMPONENT_ constant the Token text is exactly the ten-digit string after the prefix
	 * in the field name, for example COMPONENT_0000000067 holds "0000000067", so the constant for
	 * a given text can be found from the text alone.
	 */
	public static final Token COMPONENT_0000000067 = new Token("0000000067");

	public static final Token COMPONENT_0000000068 = new Token("0000000068");

	public static final Token COMPONENT_0000000069 = new Token("0000000069");

	public static final Token COMPONENT_0000000070 = new Token("0000000070");

	public static final Token COMPONENT_0000000071 = new Token("0000000071");

	public static final Token COMPONENT_0000000072 = new Token("0000000072");

	public static final Token COMPONENT_0000000074 = new Token("0000000074");

	public static final Token COMPONENT_0000000079 = new Token("0000000079");

	public static final Token COMPONENT_0000000080 = new Token("0000000080");

	public static final Token COMPONENT_0000000081 = new Token("0000000081");

	public static final Token COMPONENT_0000000082 = new Token("0000000082");

	public static final Token COMPONENT_0000000084 = new Token("0000000084");

	public static final Token COMPONENT_0000000085 = new Token("0000000085");

	public static final Token COMPONENT_0000000086 = new Token("0000000086");

	public static final Token COMPONENT_0000000087 = new Token("0000000087");

	public static final Token COMPONENT_0000000088 = new Token("0000000088");

	public static final Token COMPONENT_0000000089 = new Token("0000000089");

	public static final Token COMPONENT_0000000090 = new Token("0000000090");

	public static final Token COMPONENT_0000000092 = new Token("0000000092");

	public static final Token COMPONENT_0000000097 = new Token("0000000097");

	public static final Token COMPONENT_0000000100 = new Token("0000000100");

	public static final Token COMPONENT_0000000101 = new Token("0000000101");

	public static final Token COMPONENT_0000000102 = new Token("0000000102");

	public static final Token COMPONENT_0000000108 = new Token("0000000108");

	public static final Token COMPONENT_0000000111 = new Token("0000000111");

	public static final Token COMPONENT_0000000112 = new Token("0000000112");

	public static final Token COMPONENT_0000000115 = new Token("0000000115");

	public static final Token COMPONENT_0000000116 = new Token("0000000116");

	public static final Token COMPONENT_0000000119 = new Token("0000000119");

	public static final Token COMPONENT_0000000125 = new Token("0000000125");

	/**
	 * The 00000010xx codes sit between 0000000125 and 0000000132 rather than in numeric order;
	 * field order only sets the order of initialization, so where a constant is placed has no
	 * effect on its value.
	 */
	public static final Token COMPONENT_0000001017 = new Token("0000001017");

	public static final Token COMPONENT_0000001018 = new Token("0000001018");

	public static final Token COMPONENT_0000001019 = new Token("0000001019");

	public static final Token COMPONENT_0000001021 = new Token("0000001021");

	public static final Token COMPONENT_0000001022 = new Token("0000001022");

	public static final Token COMPONENT_0000000132 = new Token("0000000132");

	public static final Token COMPONENT_0000000133 = new Token("0000000133");

	public static final Token COMPONENT_0000000134 = new Token("0000000134");

	public static final Token COMPONENT_0000000135 = new Token("0000000135");

	public static final Token COMPONENT_0000000136 = new Token("0000000136");

	public static final Token COMPONENT_0000000138 = new Token("0000000138");

	/**
	 * Container position
	 */
	public static final Token CONTAIN_POS = new Token("containpos");

	/**
	 * These two numeric codes follow the named CONTAIN_POS token and, like all the others, are
	 * independent of the fields around them.
	 */
	public static final Token COMPONENT_0000001025 = new Token("0000001025");

	public static final Token COMPONENT_0000001028 = new Token("0000001028");

	/**
	 * Button
	 */
	public static final Token BUTTON = new Token("button");

	/**
	 * Button with boolean values
	 */
	public static final Token BOOLEAN_BUTTON = new Token("booleanButton");

	/**
	 * Annotated value component
	 */
	public static final Token ANNOTATED_VALUE = new Token("annotatedvalue");

	/**
	 * Action component
	 */
	public static final Token ACTION = new Token("action");

	/**
	 * Action label
	 */
	public static final Token ACTION_LABEL = new Token("actionlabl");

	/**
	 * Page container component
	 */
	public static final Token CONTAINER_PAGE = new Token("containerpage");

	/**
	 * Chart container
	 */
	public static final Token CONT_CHART = new Token("contchart");

	/**
	 * Horizontal list container
	 */
	public static final Token CNT_HZT_LIST = new Token("cnthztlist");

	/**
	 * Button map container
	 */
	public static final Token BTN_CONT_MAP = new Token("btncontmap");

	/**
	 * Calendar
	 */
	public static final Token CALENDAR = new Token("calendar");

	/**
	 * Timeline container
	 */
	public static final Token CNT_TIMELINE = new Token("cntimeline");

	/**
	 * Aggregator container
	 */
	public static final Token CNT_AGGR = new Token("cntaggr");

	/**
	 * Container compact list
	 */
	public static final Token CONTAINER_COMPACT_LIST = new Token("containercompactlist");

	/**
	 * Drawer container
	 */
	public static final Token CNT_DRAWER = new Token("cntdrawer");

	/**
	 * Container relative position
	 */
	public static final Token CNT_REL_POS = new Token("cntrelpos");

	/**
	 * Tab container
	 */
	public static final Token CONT_TAB = new Token("conttab");

	/**
	 * Container section group
	 */
	public static final Token CONTAINER_SECTION_GROUP = new Token("containersectiongroup");

	/**
	 * Accordion container
	 */
	public static final Token CONTAINER_ACCORDION = new Token("containeraccordion");

	/**
	 * Slider container
	 */
	public static final Token CONTAINER_SLIDER = new Token("containerSlider");

	/**
	 * List layout
	 */
	public static final Token LIST_LAYOUT = new Token("listLayout");

	/**
	 * Horizontal list layout
	 */
	public static final Token H_LIST_LAYOUT = new Token("hListLayout");

	/**
	 * List pager
	 */
	public static final Token LIST_PAGER = new Token("listPager");

	/**
	 * Container layout stacked
	 */
	public static final Token CONTAINER_LAYOUT_STACKED = new Token("containerLayoutStacked");

	/**
	 * CSV editor
	 */
	public static final Token CSV_EDITOR = new Token("csvEditor");

	/**
	 * Favorite component
	 */
	public static final Token FAVORITE = new Token("favorite");

	/**
	 * Facebook component
	 */
	public static final Token FACEBOOK = new Token("facebook");

	/**
	 * Unlike its neighbours this constant has no doc comment; its Token text is the lowercase
	 * string "rchtextstr", the same letters as the field name without the underscores.
	 */
	public static final Token RCH_TEXT_STR = new Token("rchtextstr");

	/**
	 * Twitter component
	 */
	public static final Token TWITTER = new Token("twitter");

	/**
	 * Linkedin component
	 */
	public static final Token LINKEDIN = new Token("linkedin");

	/**
	 * Skype component
	 */
	public static final Token SKYPE = new Token("skype");

	/**
	 * Google+ component
	 */
	public static final Token GPLUS = new Token("gplus");

	/**
	 * Google maps component
	 */
	public static final Token GMAPS_COMPONENT = new Token("gmaps");

	/**
	 * Reverse geocode component
	 */
	public static final Token REVERSE_GEO = new Token("reversegeo");

	/**
	 * Slider reference component
	 */
	public static final Token SLIDER_REF = new Token("sliderref");

	/**
	 * Slider value component
	 */
	public static final Token SLIDER_VALUE = new Token("slidervalue");

	/**
	 * String from set component
	 */
	public static final Token STRING_FROM_SET = new Token("stringfromset");

	/**
	 * Selection component
	 */
	public static final Token SELECTION = new Token("selection");

	/**
	 * Separator component
	 */
	public static final Token SEPARATOR = new Token("separator");

	/**
	 * Vertical separator component
	 */
	public static final Token VERTICAL_SEPARATOR = new Token("verticalSeparator");

	/**
	 * Multiple selection component
	 */
	public static final Token M_SELECTION = new Token("mSelection");

	/**
	 * Video component
	 */
	public static final Token VIDEO = new Token("video");

	/**
	 * Webview attachment
	 */
	public static final Token WEBVIEW_ATTACHMENT = new Token("webviewattachment");

	/**
	 * Slide show component
	 */
	public static final Token SLIDESHOW = new Token("slideshow");

	/**
	 * IBAN component
	 */
	public static final Token IBAN = new Token("iban");

	/**
	 * Entity operation component
	 */
	public static final Token ENTITY_OPERATION = new Token("entityOperation");

	/**
	 * Entity count component
	 */
	public static final Token ENTITY_COUNT = new Token("entityCount");

	/**
	 * Color Indicator
	 */
	public static final Token COLOR_INDICATOR = new Token("colorIndicator");

	/**
	 * Fingerprint component
	 */
	public static final Token FINGERPRINT = new Token("fingerprint");

	/**
	 * Horizontal Bar component
	 */
	public static final Token HORIZONTAL_BAR = new Token("horizontalBar");

	/**
	 * Donut component
	 */
	public static final Token DONUT = new Token("donut");
	
	/**
	 *  Run Flow component
	 */
	public static final Token RUN_FLOW = new Token("runFlow");
	
	/**
	 *  Timeline component
	 */
	public static final Token TIMELINE = new Token("timeline");
}
