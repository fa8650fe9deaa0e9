/*
 * String keys for visual styling: text and background colors, header appearance, gradient, grid
 * lines, highlight, border and shadow, fonts, label fonts and alignment, placeholder and required
 * colors, margins and padding. Each constant's value is its key text in camel case, and an
 * instance only keeps the FormField it belongs to.
 */
package com.pelrizo.more.channel.field;

public class StyleProperties {
  public static final String COLOR = "color";
  public static final String BACKGROUND_COLOR = "backgroundColor";
  /**
   * Header keys cover the header title's size, color and bold flag, the header background and the
   * header action text color.
   */
  public static final String HEADER_TITLE_TEXT_SIZE = "headerTitleTextSize";
  public static final String HEADER_TITLE_TEXT_COLOR = "headerTitleTextColor";
  public static final String HEADER_TITLE_FONT_BOLD = "headerTitleFontBold";
  public static final String HEADER_BACKGROUND_COLOR = "headerBackgroundColor";
  public static final String HEADER_ACTION_TEXT_COLOR = "headerActionTextColor";
  public static final String GRADIENT_BOTTOM = "gradientBottom";
  public static final String GRADIENT_TOP = "gradientTop";
  public static final String HIDE_ACCESSORY_VIEW = "hideAccessoryView";
  public static final String HORIZONTAL_LINE_COLOR = "horizontalLineColor";
  public static final String VERTICAL_LINE_COLOR = "verticalLineColor";
  public static final String HORIZONTAL_LINE = "horizontalLine";
  public static final String VERTICAL_LINE = "verticalLine";
  public static final String HIGHLIGHT_COLOR = "highlightColor";
  @Deprecated
  public static final String DISABLED_BACKGROUND_COLOR = "disabledBackgroundColor";
  @Deprecated
  public static final String CONTROL_BACKGROUND_COLOR = "controlBackgroundColor";
  @Deprecated
  public static final String TEXT_SIZE = "textSize";
  @Deprecated
  public static final String TEXT_COLOR = "textColor";
  @Deprecated
  public static final String DISABLED_TEXT_COLOR = "disabledTextColor";
  @Deprecated
  public static final String TEXT_ALIGNMENT = "textAlignment";
  @Deprecated
  public static final String LABEL_TEXT_SIZE = "labelTextSize";
  @Deprecated
  public static final String LABEL_TEXT_COLOR = "labelTextColor";
  @Deprecated
  public static final String PLACEHOLDER_TEXT_COLOR = "placeholderTextColor";
  /**
   * Border, shadow, font, label and alignment keys that are not deprecated.
   */
  public static final String BORDER_COLOR = "borderColor";
  public static final String BORDER_RADIUS = "borderRadius";
  public static final String BORDER_WIDTH = "borderWidth";
  public static final String SHADOW_COLOR = "shadowColor";
  public static final String SHADOW_WIDTH = "shadowWidth";
  public static final String DISABLED_COLOR = "disabledColor";
  public static final String FONT_SIZE = "fontSize";
  public static final String FONT_WEIGHT = "fontWeight";
  public static final String FONT_FILTER = "fontFilter";
  public static final String LABEL_COLOR = "labelColor";
  public static final String LABEL_FONT_SIZE = "labelFontSize";
  public static final String LABEL_FONT_WEIGHT = "labelFontWeight";
  public static final String LABEL_FONT_FILTER = "labelFontFilter";
  public static final String LABEL_TEXT_ALIGN = "labelTextAlign";
  public static final String LABEL_VERTICAL_TEXT_ALIGN = "labelVerticalTextAlign";
  public static final String PLACEHOLDER_COLOR = "placeholderColor";
  public static final String REQUIRED_COLOR = "requiredColor";
  public static final String TEXT_ALIGN = "textAlign";
  /**
   * Margin and padding keys, one per side.
   */
  public static final String MARGIN_LEFT = "marginLeft";
  public static final String MARGIN_RIGHT = "marginRight";
  public static final String MARGIN_TOP = "marginTop";
  public static final String MARGIN_BOTTOM = "marginBottom";
  public static final String PADDING_LEFT = "paddingLeft";
  public static final String PADDING_RIGHT = "paddingRight";
  public static final String PADDING_TOP = "paddingTop";
  public static final String PADDING_BOTTOM = "paddingBottom";
  final FormField owner;

  public StyleProperties(FormField owner) {
     this.owner = owner;
  }
}
