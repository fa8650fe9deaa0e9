/*
 * Names of element attributes as string constants, covering editability, label style, position and
 * size, parent, references, formula, virtual attributes, activation flow, visibility, image,
 * column width, paging, event and required state. Each constant's value is the key text itself, so
 * code that uses the constant and code that uses the literal read and write the same entry.
 */
package com.pelrizo.more.channel.field;

public class ElementProperties {
  public static final String EDITABLE = "editable";
  public static final String LABEL_STYLE_TYPE = "labelStyleType";
  public static final String POS_X = "posX";
  public static final String POS_Y = "posY";
  public static final String SIZE_X = "sizeX";
  public static final String SIZE_Y = "sizeY";
  public static final String PARENT = "parent";
  public static final String REF_TYPE = "refType";
  public static final String REF_VALUE = "refValue";
  public static final String FORMULA = "formula";
  public static final String VIRTUAL = "virtual";
  public static final String VIRTUAL_ATTRIBUTE = "virtualAttribute";
  public static final String ACTIVATION_FLOW = "activationFlow";
  public static final String REF_ENTITY = "refEntity";
  public static final String REF_ATTRIBUTE = "refAttribute";
  public static final String CODE_FIELD = "codeField";
  public static final String VISIBLE = "visible";
  public static final String ENTITY = "entity";
  public static final String IMAGE_NAME = "imageName";
  public static final String COL_WIDTH = "colWidth";
  public static final String ITEMS_PAGE = "itemsPage";
  public static final String EVENT = "event";
  public static final String SIZE = "size";
  public static final String REQUIRED = "required";
  /**
   * These lowercase constants hold general keys (code, description, name, type, x, y) next to the
   * element-specific ones; their values equal their identifiers.
   */
  public static final String code = "code";
  public static final String description = "description";
  public static final String name = "name";
  public static final String type = "type";
  public static final String x = "x";
  public static final String y = "y";
  /**
   * Set once by the constructor and never changed; the constants do not depend on it.
   */
  final FormField owner;

  public ElementProperties(FormField owner) {
     this.owner = owner;
  }
}
