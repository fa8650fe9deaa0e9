/*
 * Abstract Android layout that wraps a FieldControl, stacks its label view and body view
 * vertically, and styles the container from the field's style values. The constructor decides
 * whether the view is bordered: read-only fields always are, and so is any field whose
 * hideControlBackground style is true or unset. It then runs initialize for colors, background,
 * padding and gravity, and prepares the paint for the bottom line drawn in onDraw. Children are
 * attached by layoutChildren, either on window attachment when the field's page has a context, or
 * on refresh. Concrete subclasses are registered by id and built by reflection in create.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.fields.TextField2;
import com.pelrizo.more.channel.javaandroid.fields.WebPageField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.model.java.Labeled;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.kernel.Token;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Set;

abstract public class FieldView
    extends LinearLayout
    implements Labeled
{
  /**
   * Set only by the two-argument constructor; every styling method reads it, so with the
   * one-argument constructor alone it stays null and those methods cannot run.
   */
  protected FieldControl field;

  //Parameters
  protected int horizontalPadding = 10;
  /**
   * Default padding in dp, used on a side with no padding style; applyPadding zeroes both when the
   * field's setPadding property is false.
   */
  protected int verticalPadding = 10;
  /**
   * When true, layoutChildren centers the children and the label and control params switch to
   * wrap-content sizing.
   */
  public boolean centered = false;
  protected boolean hideBottomLine;
  protected int highlightColor;
  protected boolean highlighted;
  protected View accessoryView;
  /**
   * Fixed in the constructor; it controls padding, whether the label and control lose their own
   * padding and background, and whether a border color is used.
   */
  protected boolean bordered;
  /**
   * Stays transparent unless bordered; setError sets the paint back to this color when an error
   * clears.
   */
  protected int borderColor;
  protected Paint borderPaint;

  //Layout
  private boolean hasContextMenu = false;
  protected ImageButton toggleButton;

  /**
   * Shared by all instances; registerControls fills it with string keys, and create looks up both
   * candidate ids here.
   */
  private static final HashMap controlClasses = new HashMap();

  private static final Logger log = new Logger();

  public FieldView(Context context)
  {
    super(context);
  }

  public FieldView(Context context, FieldControl field)
  {
    this(context);
    this.field = field;

    // bordered must be settled before initialize runs, because applyPadding pads only bordered
    // views.
    bordered = !field.isEditable();

    //Read background properties
    bordered = bordered || ValueUtils.toBoolean(Settings.getStyleValue("style.hideControlBackground"), true);

    //Layout
    initialize();

    // Transparent default, so the line drawn in onDraw doesn't show for views that are not
    // bordered.
    borderColor = Color.parseColor("#00000000");

    if(bordered)
    {
      borderColor = field.getColorAttribute("borderColor", ColorUtils.parseColor("#AAAAAA"));

      //Check if it's required
      if(field.isRequired())
      {
        // A required field replaces the configured border color with its requiredBorderColor
        // value.
        borderColor = ColorUtils.parseColor((String) field.resolveField("requiredBorderColor", "#66FF0000"));
      }

      //Mark has to be drawn
      if(borderColor != 0)
      {
        // A LinearLayout skips onDraw by default; clearing willNotDraw lets the bottom line be
        // drawn. A zero, fully transparent color leaves this off.
        setWillNotDraw(false);
      }
    }
    
    borderPaint = new Paint();
    borderPaint.setAntiAlias(true);
    borderPaint.setColor(borderColor);
    // The borderWidth style is in dp with a default of 1, and is converted to pixels for the
    // stroke.
    borderPaint.setStrokeWidth(UiHelper.dpToPxInt(ValueUtils.toInt(field.getStyleOr("borderWidth", "1")), context));
  }

  /**
   * Each side gets its margin plus its padding style, or the default padding, converted from dp to
   * px. For example, marginLeft 4 with no paddingLeft gives 4 + 10 = 14 dp on the left. Views that
   * are not bordered keep their padding unchanged.
   */
  private void applyPadding()
  {
    int marginLeft = ValueUtils.toInt(field.getStyle("marginLeft"), 0);
    int marginRight = ValueUtils.toInt(field.getStyle("marginRight"), 0);
    int marginTop = ValueUtils.toInt(field.getStyle("marginTop"), 0);
    int marginBottom = ValueUtils.toInt(field.getStyle("marginBottom"), 0);

    if(bordered)
    {
      //Padding disabled by the field
      if(!ValueUtils.toBoolean(field.getRawProperty("setPadding"), true))
      {
        // With padding turned off, only the margins remain, unless explicit padding styles are
        // set.
        horizontalPadding = 0;
        verticalPadding = 0;
      }

      //Apply padding
      setPadding(
          UiHelper.dpToPxInt(marginLeft + ValueUtils.toInt(field.getStyle("paddingLeft"), horizontalPadding), getContext()),
          UiHelper.dpToPxInt(marginTop + ValueUtils.toInt(field.getStyle("paddingTop"), verticalPadding), getContext()),
          UiHelper.dpToPxInt(marginRight + ValueUtils.toInt(field.getStyle("paddingRight"), horizontalPadding), getContext()),
          UiHelper.dpToPxInt(marginBottom + ValueUtils.toInt(field.getStyle("paddingBottom"), verticalPadding), getContext()));
    }
  }

  /**
   * Prefers the class registered for controlId1 and otherwise uses controlId2, then calls its
   * (Context, FieldControl) constructor by reflection. Returns null if neither id is registered or
   * if construction throws, in which case the error is logged.
   */
  public static FieldView create(Object controlId1, Object controlId2, Object context, FieldControl field)
  {
    //Choose the control
    Object controlId = controlId2;

    if(controlClasses.containsKey(controlId1))
    {
      controlId = controlId1;
    }

    //Unknown control
    if(!controlClasses.containsKey(controlId))
    {
      return null;
    }

    //Start CTRL
    Class controlClass = (Class) controlClasses.get(controlId);
    String classId = controlClass.getName();
    FieldView ctrl = null;

    try
    {
      // Only this exact two-argument signature is accepted; a subclass without it lands in the
      // catch and yields null.
      Constructor ctor = controlClass.getDeclaredConstructor(new Class[] { Context.class, FieldControl.class });
      ctrl = (FieldView) ctor.newInstance(context, field);
    }
    catch(Exception e)
    {
      Logger.error(log, String.format("Error starting CtrlAndroid : '%s'", classId), e);
      ctrl = null;
    }

    return ctrl;
  }

  /**
   * Keys are iterated as Token and each is stored under its toString. Registering an id again
   * replaces the earlier class.
   */
  public static void registerControls(HashMap controls)
  {
    for(Token edId : (Set<Token>) controls.keySet())
    {
      controlClasses.put(edId.toString(), controls.get(edId));
    }
  }

  /**
   * Label first, then body. Each is skipped if it already has a parent, so repeated calls from
   * onAttachedToWindow or refresh don't add either of them twice.
   */
  protected void layoutChildren()
  {
    //Add control to field
    addLabel();
    addControl();

    //Align
    if(centered)
    {
      setGravity(Gravity.CENTER);
    }
  }

  abstract protected View getHighlightTarget();

  abstract protected View getContentView();

  protected void initialize()
  {
    //Highlight color
    highlightColor = field.getColorAttribute("requiredColor", 0xFFFF0000);

    //Hide accessory view
    hideBottomLine = !ValueUtils.toBoolean(field.getStyle("hideAccessoryView"), !field.isAlwaysValid());

    //Orientation
    setOrientation(LinearLayout.VERTICAL);

    //Background
    if(field.backgroundColor != 0 || field.getStyle("backgroundColors") != null)
    {
      // applyBackground also pads, so the applyPadding below recomputes the same values.
      applyBackground();
    }

    //Padding
    applyPadding();

    //Vertical label alignment
    String vAlign = (String) field.getStyleOr("labelVerticalTextAlign", null);
    // Any value other than top or bottom keeps the view vertically centered.
    int vAlignment = Gravity.CENTER_VERTICAL;

    if(!StringUtils.isEmpty(vAlign))
    {
      if("top".equals(vAlign))
      {
        vAlignment = Gravity.TOP;
      }
      else if("bottom".equals(vAlign))
      {
        vAlignment = Gravity.BOTTOM;
      }
    }

    //Align
    setGravity(vAlignment);
  }

  protected void addLabel()
  {
    // The computed value is used as the label and must be a View for the cast below.
    Object content = field.getComputedValue();

    //Add label
    if(content != null)
    {
      View label = (View) content;

      // addView throws for a child that already has a parent, so a label attached here or
      // elsewhere is left alone.
      if(label.getParent() == null)
      {
        //Cleanup label
        if(bordered)
        {
          // The label's own padding is dropped so that only the container padding applies.
          label.setPadding(0, 0, 0, 0);
        }

        //Image Label
        LayoutParams labelParams;

        //Handle Image
        if(label instanceof ImageView)
        {
          //Label spacing
          label.setPadding(0, 0, UiHelper.dpToPxInt(5f, getContext()), 0);
          ((ImageView) label).setScaleType(ImageView.ScaleType.FIT_CENTER);

          //Image Size
          int size = ValueUtils.toInt(field.getRawProperty("labelImageSize"));

          //Size not set
          if(size <= 0)
          {
            // A non-positive numeric reading sends the property through the names: small 24, large
            // 44, huge 84, and any other text 32. For example, "0" or "-5" gives 32, and an absent
            // value also gives 32.
            String sizeDesc = (String) field.getRawProperty("labelImageSize");

            if(!StringUtils.isEmpty(sizeDesc))
            {
              switch(sizeDesc)
              {
                case "small":
                  size = 24;
                  break;

                case "large":
                  size = 44;
                  break;

                case "huge":
                  size = 84;
                  break;

                default:
                  size = 32;
                  break;
              }
            }
            else
            {
              //Default size
              size = 32;
            }
          }

          //Convert to PX
          size = UiHelper.dpToPxInt(size, getContext());

          // Square box: "large" gives 44 dp, converted to px for this screen.
          labelParams = new LayoutParams(size, size);
        }
        else
        {
          labelParams = getLabelParams();
        }

        addView(label, labelParams);
      }
    }
  }

  //Attach control to field
  protected void addControl()
  {
    // The body view must be a View; like the label, it is added only once.
    Object contentObj = field.getBodyView();

    if(contentObj != null)
    {
      View content = (View) contentObj;

      if(content.getParent() == null)
      {
        //Adjust for checkbox
        int paddingLeft = 0;

        if(content instanceof CheckBox)
        {
          // The CheckBox's left padding is saved here because the code below zeroes the other
          // sides and then puts this value back.
          paddingLeft = content.getPaddingLeft();
        }

        //Add control
        LayoutParams controlParams = getControlParams();
        addView(content, controlParams);

        if(bordered)
        {
          // Bordered views remove the control's own background, so only the container's background
          // shows.
          content.setBackgroundResource(0);

          //Restore padding for checkbox
          content.setPadding(paddingLeft, 0, 0, 0);
        }
      }
    }
  }

  public boolean isContextMenuEnabled()
  {
    // True only if setHasContextMenu(true) was called, the field is optional and it holds a
    // non-empty value.
    return hasContextMenu && !field.isRequired() && !StringUtils.isEmpty(field.getStringValue());
  }

  public void refresh()
  {
    //Update Layout
    layoutChildren();
  }

  /**
   * Without a backgroundColors style, draws a uniform fill of backgroundColor with the
   * borderRadius corners, inset by the margins. Otherwise it passes the parsed color list twice, a
   * fixed translucent color, and two inset arrays that differ only by one extra bottom unit.
   */
  public void applyBackground()
  {
    int marginLeft = ValueUtils.toInt(field.getStyle("marginLeft"), 0);
    int marginRight = ValueUtils.toInt(field.getStyle("marginRight"), 0);
    int marginTop = ValueUtils.toInt(field.getStyle("marginTop"), 0);
    int marginBottom = ValueUtils.toInt(field.getStyle("marginBottom"), 0);
    int radius = ValueUtils.toInt(field.getStyle("borderRadius"), 0);

    if(field.getStyle("backgroundColors") == null)
    {
      setBackgroundDrawable(
          UiHelper.createUniformGradient(
          radius,
          field.backgroundColor,
          marginLeft,
          marginTop,
          marginRight,
          marginBottom,
          getContext()));
    }
    else
    {
      // For example, "#FFFFFF,#EEEEEE" splits into two parsed colors.
      String[] colorTxt = StringUtils.split("" + field.getStyle("backgroundColors"), ',');
      int[] colors = new int[colorTxt.length];

      for(int c = 0; c < colors.length; c++)
      {
        colors[c] = ColorUtils.parseColor(colorTxt[c]);
      }

      setBackgroundDrawable(
          UiHelper.createStateDrawableWithInsets(
          colors,
          colors,
          radius,
          true,
          ColorUtils.parseColor("#44000000"),
          new int[] { marginLeft, marginTop, marginRight, marginBottom },
          new int[] { marginLeft, marginTop, marginRight, marginBottom + 1 },
          getContext()));
    }

    //Apply padding
    applyPadding();
  }

  public void applyBackgroundResource(CharSequence resName, int id)
  {
    setBackgroundResource(id);
  }

  public View getAccessoryView()
  {
    return this.accessoryView;
  }

  @Override
  public void setBackgroundColor(int color)
  {
    //Ignored; the background comes from the field style
  }

  protected LayoutParams getControlParams()
  {
    // Centered views wrap their controls, except an editable TextField2, which still fills the
    // width. A WebPageField gets zero height with weight 1 and so takes all leftover height. Every
    // other control fills the width.
    return centered && !(field instanceof TextField2 && field.isEditable())
        ? new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        : (field instanceof WebPageField
        ? new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
  }

  protected FieldControl getField()
  {
    return this.field;
  }

  //Accessor
  public int getHighlightColor()
  {
    return this.highlightColor;
  }

  protected LayoutParams getLabelParams()
  {
    // The label width defaults to MATCH_PARENT.
    return !centered ? new LayoutParams(getLabelWidth(), LayoutParams.WRAP_CONTENT) : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
  }

  protected int getLabelWidth()
  {
    // Subclasses override this to fix the label width; -1 is the value of MATCH_PARENT.
    return -1;
  }

  @Override
  protected void onAttachedToWindow()
  {
    // Children are laid out only when the field's page and its context exist; otherwise they wait
    // for refresh.
    if(this.field.getPage() != null && this.field.getPage().getContext() != null)
    {
      layoutChildren();
    }

    super.onAttachedToWindow();
  }

  @Override
  protected void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);

    int marginBottom = ValueUtils.toInt(field.getStyle("marginBottom"), 0);

    //Add marker
    canvas.drawLine(0, getHeight() - borderPaint.getStrokeWidth() - marginBottom, getWidth(), getHeight() - borderPaint.getStrokeWidth() - marginBottom, borderPaint);
  }

  public void setAccessoryView(View c)
  {
    this.accessoryView = c;
  }

  public void setBorderColor(int color)
  {
    // Updates both the stored color and the live paint; setError later returns the paint to this
    // stored color.
    this.borderColor = color;
    this.borderPaint.setColor(borderColor);
    invalidate();
  }

  public void setError(CharSequence error)
  {
    // Only fields with an explicit borderColor style react: an error paints the line red, and a
    // null error restores borderColor.
    if(field.getStyle("borderColor") != null)
    {
      if(error == null)
      {
        borderPaint.setColor(borderColor);
      }
      else
      {
        borderPaint.setColor(Color.RED);
      }

      invalidate();
    }
  }

  public void setHasContextMenu(boolean b)
  {
    this.hasContextMenu = b;
  }

  public void setHideBottomLine(boolean b)
  {
    this.hideBottomLine = b;

    // Passing true also detaches and forgets the accessory view; passing false only records the
    // flag.
    if(b && accessoryView != null)
    {
      this.removeView(accessoryView);
      accessoryView = null;
    }
  }

  public void setHighlightColor(int color)
  {
    this.highlightColor = color;
  }

  public void setHighlighted(boolean state)
  {
    // The flag is recorded even if the subclass has no highlight target. When one exists, it gets
    // highlightColor, or a fixed light grey when the highlight is cleared.
    this.highlighted = state;

    if(getHighlightTarget() != null)
    {
      if(this.highlighted)
      {
        getHighlightTarget().setBackgroundColor(this.highlightColor);
      }
      else
      {
        getHighlightTarget().setBackgroundColor(ColorUtils.parseColor("#D9D9D9"));//HighLight bg-color
      }
    }
  }
}
