/*
 * Styles are applied to the text through shared Style objects, and menu item ids, Ctrl key
 * shortcuts and selection changes are all mapped onto them. setCustomActionModeEnabled builds the
 * menu callback tree, and only after that do focus and selection changes open the format menu,
 * after a 500 ms delay, through the two runnables. The showing flag, set through setIsShowing,
 * keeps a second menu from starting while one is open. On every selection change, a registered
 * listener gets the styles applied at the selection while style updates are suppressed.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.RichEditTextResourceIds;
import com.pelrizo.more.channel.javaandroid.fields.controls.actionmode.ActionModeCallback;
import com.pelrizo.more.channel.javaandroid.fields.controls.actionmode.ActionModeListener;
import com.pelrizo.more.channel.javaandroid.fields.controls.actionmode.MenuActionMode;
import com.pelrizo.more.channel.javaandroid.fields.controls.actionmode.SupportActionModeCallback;
import com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles.AlignmentStyle;
import com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles.FlagStyle;
import com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles.FontFamilyStyle;
import com.pelrizo.more.channel.javaandroid.fields.controls.richtext.styles.Style;

import java.util.ArrayList;

/**
 * An EditText with text styles and a formatting menu. From Honeycomb on, the menu uses the
 * selection action mode. Below Honeycomb it uses a support action mode, which needs an
 * AppCompatActivity context.
 */
public class RichEditText extends EditText implements ActionModeListener {
  public static final Style boldStyle=new FlagStyle(Typeface.BOLD);
  public static final Style italicStyle=new FlagStyle(Typeface.ITALIC);
  public static final Style underlineStyle=new UnderlineStyle();
  public static final Style strikeStyle=new StrikethroughStyle();
  public static final Style alignmentStyle=new AlignmentStyle();
  public static final Style fontFamilyStyle=new FontFamilyStyle();
  public static final Style superscriptStyle=new SuperscriptStyle();
  public static final Style subscriptStyle=new SubscriptStyle();
  /**
   * Every style checked in onSelectionChanged; its order is the order in which applied styles are
   * reported to the listener.
   */
  private final static ArrayList allStyles=new ArrayList();
  static {
    allStyles.add(boldStyle);
    allStyles.add(italicStyle);
    allStyles.add(underlineStyle);
    allStyles.add(strikeStyle);
    allStyles.add(superscriptStyle);
    allStyles.add(subscriptStyle);
    allStyles.add(alignmentStyle);
    allStyles.add(fontFamilyStyle);
  }

  /**
   * toggleStyle flips a style's membership here on each call, even when updates are suppressed.
   */
  private Sequence appliedStyles=new com.pelrizo.java.util.ArrayList();
  /**
   * True only while the selection listener runs, so that applyStyle and toggleStyle called back
   * from the listener do not change the text.
   */
  private boolean suppressStyleUpdates=false;

  private SelectionFormatListener selectionListener=null;

  public RichEditText(Context context) {
    super(context);
  }

  public RichEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RichEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Set through setIsShowing; startFormatActionMode and both runnables do nothing while it is
   * true.
   */
  boolean showing=false;
  /**
   * The main formatting menu (effects, fonts, lines); set by createSelectionCallback and used by
   * StartSelectionModeRunnable.
   */
  ActionModeCallback formatCallback=null;
  private SupportActionModeCallback formatMenuCallback=null;
  private boolean customActionModeEnabled=false;
  private ActionMode activeActionMode=null;
  
  /**
   * Builds the support menu tree entry, then format, then the main menu with its effects, fonts
   * and lines submenus. It needs an AppCompatActivity context, or the casts throw.
   */
  private  void createFormatMenuCallbacks()
  {
	  SupportActionModeCallback effects= new SupportActionModeCallback((AppCompatActivity)getContext(),RichEditTextResourceIds.cwac_richedittext_effects, this, this);
	  SupportActionModeCallback fonts= new SupportActionModeCallback((AppCompatActivity)getContext(),RichEditTextResourceIds.cwac_richedittext_fonts, this, this);
	  SupportActionModeCallback lines=new SupportActionModeCallback((AppCompatActivity)getContext(),RichEditTextResourceIds.cwac_richedittext_lines, this, this);
    

      // This local named formatCallback hides the field, so the field is left unchanged here.
      MenuActionMode formatCallback = new SupportActionModeCallback((AppCompatActivity)getContext(),RichEditTextResourceIds.cwac_richedittext_main, this, this);
      
      formatCallback.addSubmenu(IdRes.cwac_richedittext_effects, effects);
      formatCallback.addSubmenu(IdRes.cwac_richedittext_fonts, fonts);
      formatCallback.addSubmenu(IdRes.cwac_richedittext_lines, lines);

      formatMenuCallback=new SupportActionModeCallback((AppCompatActivity)getContext(),RichEditTextResourceIds.cwac_richedittext_entry, this, this);
      formatMenuCallback.addSubmenu(IdRes.cwac_richedittext_format, formatCallback);
  }
  /**
   * Starts the support menu unless one is already showing.
   */
  private void startFormatActionMode()
  {
	  if(!showing)
	  {
		  ((AppCompatActivity)getContext()).startSupportActionMode(formatMenuCallback);
	  }
	  
  }
  /**
   * Builds the platform menu tree, stores the main menu in formatCallback and installs the entry
   * menu as the custom selection callback. StartActionModeRunnable calls this again each time it
   * runs, so each run builds a fresh tree.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  final ActionModeCallback createSelectionCallback() {
    ActionModeCallback effects=new ActionModeCallback(RichEditTextResourceIds.cwac_richedittext_effects, this, this);
    ActionModeCallback fonts=new ActionModeCallback(RichEditTextResourceIds.cwac_richedittext_fonts, this, this);
    ActionModeCallback lines=new ActionModeCallback(RichEditTextResourceIds.cwac_richedittext_lines, this, this);

      formatCallback=new ActionModeCallback(RichEditTextResourceIds.cwac_richedittext_main, this, this);

    formatCallback.addSubmenu(IdRes.cwac_richedittext_effects, effects);
    formatCallback.addSubmenu(IdRes.cwac_richedittext_fonts, fonts);
    formatCallback.addSubmenu(IdRes.cwac_richedittext_lines, lines);

    ActionModeCallback entry=new ActionModeCallback(RichEditTextResourceIds.cwac_richedittext_entry, this, this);
    entry.addSubmenu(IdRes.cwac_richedittext_format, formatCallback);

    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
      setCustomSelectionActionModeCallback(entry);
    }

    return(entry);
  }

  /**
   * Ignored while the selection listener is being notified.
   */
  public void applyStyle(Style style, Object value) {
    if (!suppressStyleUpdates) {
      style.apply(this, value);
    }
  }

  public boolean isStyleApplied(Style style) {
    return(style.isApplied(this));
  }

  /**
   * Drops the callbacks, so the null checks in onFocusChanged and onSelectionChanged stop further
   * menus from starting.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void clearSelectionCallback() {
    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
      setCustomSelectionActionModeCallback(null);
      formatCallback=null;
    }
    else{
    	formatMenuCallback=null;
    }
      
    
  }

  public Object getStyleValue(Style style) {
    return(style.getValue(this));
  }

  /**
   * The style's value must be a Boolean, because it is negated and cast.
   */
  public void toggleStyle(Style style) {
    if (appliedStyles.contains(style)) {
      appliedStyles.remove(
        style);
    }
    else {
      appliedStyles.add(style);
    }

    if (!suppressStyleUpdates) {
      // For example, bold on at the selection gives getValue true, so bold is applied with false.
      style.apply(this, !((Boolean)style.getValue(this)).booleanValue());
    }
  }

  /**
   * Must be called before the menus can appear; it builds the tree for the running platform level.
   */
  public void setCustomActionModeEnabled(boolean customActionModeEnabled)
  {
	  this.customActionModeEnabled=customActionModeEnabled;
	  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		  createSelectionCallback();
	  }else{
		  createFormatMenuCallbacks();
	  }
      
	  
  }
  /**
   * Format items return true; select all, cut, copy and paste go to the standard text handling and
   * return false; any other id returns true with no effect.
   */
  @Override
  public boolean onMenuItemSelected(int itemId) {
    boolean result=true;

    if (itemId == IdRes.cwac_richedittext_underline) {
      toggleStyle(underlineStyle);
    }
    else if (itemId == IdRes.cwac_richedittext_strike) {
      toggleStyle(strikeStyle);
    }
    else if (itemId == IdRes.cwac_richedittext_superscript) {
      toggleStyle(superscriptStyle);
    }
    else if (itemId == IdRes.cwac_richedittext_subscript) {
      toggleStyle(subscriptStyle);
    }
    else if (itemId == IdRes.cwac_richedittext_serif) {
      applyStyle(fontFamilyStyle, "serif");
    }
    else if (itemId == IdRes.cwac_richedittext_sans) {
      applyStyle(fontFamilyStyle, "sans");
    }
    else if (itemId == IdRes.cwac_richedittext_mono) {
      applyStyle(fontFamilyStyle, "monospace");
    }
    else if (itemId == IdRes.cwac_richedittext_normal) {
      applyStyle(alignmentStyle, Layout.Alignment.ALIGN_NORMAL);
    }
    else if (itemId == IdRes.cwac_richedittext_center) {
      applyStyle(alignmentStyle, Layout.Alignment.ALIGN_CENTER);
    }
    else if (itemId == IdRes.cwac_richedittext_opposite) {
      applyStyle(alignmentStyle, Layout.Alignment.ALIGN_OPPOSITE);
    }
    else if (itemId == IdRes.cwac_richedittext_bold) {
      toggleStyle(boldStyle);
    }
    else if (itemId == IdRes.cwac_richedittext_italic) {
      toggleStyle(italicStyle);
    }
    else if (itemId==android.R.id.selectAll ||  itemId==android.R.id.cut ||  itemId==android.R.id.copy ||  itemId==android.R.id.paste ) {
    	
    	// EditText's own handling performs the clipboard and selection action.
    	onTextContextMenuItem(itemId);
    	result=false;
    }

    return(result);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Finishes any menu still open, shared through the static currentActionMode, before the view
    // leaves the window.
    if (MenuActionMode.currentActionMode!=null) {
    	MenuActionMode.currentActionMode.finish();
    }

    super.onDetachedFromWindow();
  }

  @Override
  protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    if (gainFocus) {
      if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
        if (customActionModeEnabled && formatCallback!=null) {
          // The menu starts 500 ms after focus is gained, and only if setCustomActionModeEnabled
          // has built the callbacks.
          postDelayed(new StartActionModeRunnable(this), 500L);
        }
      }
      else {
    	  // Below Honeycomb, gaining focus starts the menu once it exists, else finishes the tracked mode.
    	  if(formatMenuCallback==null)
    	  {
    		  if(activeActionMode!=null)
    		  {
    			  activeActionMode.finish();
    			  activeActionMode=null;
    		  }
    	  }else{
    		  startFormatActionMode();
    	  }
    	  
      }
    }
  }

  @Override
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    boolean handled=false;

    if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB) {
      if (event.isCtrlPressed()) {
        if (keyCode==KeyEvent.KEYCODE_B) {
          toggleStyle(boldStyle);
          handled=true;
        }
        else if (keyCode==KeyEvent.KEYCODE_I) {
          toggleStyle(italicStyle);
          handled=true;
        }
        else if (keyCode==KeyEvent.KEYCODE_U) {
          toggleStyle(underlineStyle);
          handled=true;
        }
      }
    }

    if (handled) {
      return(true);
    }

    return(super.onKeyUp(keyCode, event));
  }

  @Override
  public void onSelectionChanged(int selStart, int selEnd) {
    super.onSelectionChanged(selStart, selEnd);

    // Collects, in allStyles order, each style applied at the new selection.
    if (selectionListener!=null) {
      final ArrayList styles=new ArrayList();

      for (Style style : (ArrayList<Style>)allStyles) {
        if (style.isApplied(this)) {
          styles.add(style);
        }
      }

      // Updates are suppressed for the duration of the callback, so that controls the listener
      // sets do not restyle the text.
      suppressStyleUpdates=true;
      selectionListener.onStylesChanged(selStart,
                                        selEnd,
                                        styles);
      suppressStyleUpdates=false;
    }

    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
      // Only a non-empty selection opens the main format menu, 500 ms later.
      if (customActionModeEnabled && formatCallback!=null && selStart!=selEnd) {
        postDelayed(new StartSelectionModeRunnable(RichEditText.this), 500L);
      }
    }
    else {
    	if(formatMenuCallback!=null)
    	{
    		// A collapsed selection ends the tracked mode; a range opens the support menu.
    		if (selStart == selEnd) {
    			if(activeActionMode!=null)
    			{
    				activeActionMode.finish();
    				activeActionMode=null;
    			}
    		}else{
    			startFormatActionMode(); 
    		}
    	}
    	  
    }
  }

  @Override
  protected void onTextChanged(CharSequence text,int start,int lengthBefore, int lengthAfter){
	  
  }
  /**
   * Called through ActionModeListener to record whether a format menu is open.
   */
  @Override
  public void setIsShowing(boolean isShowing) {
	this.showing=isShowing;
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
	  super.setText(text, type);
  }
}
