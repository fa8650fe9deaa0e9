/*
 * Base for Android form field controls: it builds an outer container view and an inner body view,
 * resolves font sizes and colors from style attributes, and keeps enabled, required and error
 * visuals in step with the value. Setup runs in the order instantiateChild uses: onBeforeCreate,
 * setContext, create, onInit, onAdded. The body view is held in the inherited context field and
 * the Android Context in context2. Work that must touch views from another thread is posted as
 * small runnables, and onDataChange turns named commands into visibility, enabled, value and
 * background changes.
 */
package com.pelrizo.more.channel.javaandroid.fieldviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.fields.AnnotatedValueField;
import com.pelrizo.more.channel.javaandroid.fields.TextField2;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.fields.controls.DateTimeField;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.util.Enumeration;

@SuppressLint("RtlHardcoded")
public abstract class FieldControl extends FormField {

	public static final int SPACING_SMALL = 24;
	public static final int SPACING_MEDIUM = 32;
	public static final int SPACING_LARGE = 44;
	public static final int SPACING_XLARGE = 84;

	/**
	 * Outer view group built by createContainer; it is held as Object but always read as a
	 * ViewGroup in this class, so it must be one.
	 */
	public Object container;

	protected Object fieldsContainer;
	/**
	 * Android Context used to build views, set by setContext; not to be confused with the
	 * inherited context field, which holds the body view.
	 */
	public Context context2;

	public boolean updating;
	
	protected boolean attached = true;
	protected boolean interactive = true;
	
	public int textColor;
	public int backgroundColor;
	protected int controlBackgroundColor;

	protected Drawable enabledBackground;
	protected Drawable disabledBackground;
	protected Drawable errorBackground;
	protected Drawable requiredBackground;
	protected Drawable highlightBackground;
	protected Drawable labelBackground;
	protected Drawable hintBackground;
	protected Drawable selectedBackground;
	
	/**
	 * Copied onto the container only in create(); the show, hide and toggle commands change the
	 * container directly and leave this value, and so isHidden, as it was.
	 */
	protected int visibilityMode = View.VISIBLE;

	/**
	 * Resolved in onBeforeCreate and used as the label's fallback size.
	 */
	public float fontSize;
	

	public void putValue(String key, Object value) {
		properties.put(key, value);
	}

	public void putConfig(String key, Object value) {
		styleProperties.put(key, value);
	}

	/**
	 * Static, so shared by all fields: each setContext call overwrites it from the tablet check on
	 * that Context.
	 */
	private static boolean compact;

	/**
	 * Without a page or page context both indices come back as Integer.MAX_VALUE; otherwise the
	 * layout supplies the view's selected indices.
	 */
	public int[] locateView(View a_view) {
		if (getPage() == null || getPage().getContext() == null)
			return new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE };
		return getPage().getContext().getLayout().getSelectedIndices(a_view);
	}

	/**
	 * Only an unset or empty attribute yields the default; any other text goes through
	 * parseAlignment, so an unknown value such as "justify" gives LEFT.
	 */
	public int getAlignmentAttribute(String a_styleAttribute, int a_default) {
		String temp = (String) getStyle(a_styleAttribute);

		if (!StringUtils.isNullOrEmpty(temp))
			return parseAlignment(temp);
		return a_default;
	}

	public int getColorAttribute(String a_styleAttribute, int a_default) {
		String temp = (String) getStyle(a_styleAttribute);

		// A parsed result of Integer.MAX_VALUE is treated as no color, so the default is returned
		// then too.
		if (!StringUtils.isNullOrEmpty(temp)) {
			int t = ColorUtils.parseColor(temp);
			if (t != Integer.MAX_VALUE)
				return t;
		}
		return a_default; 
	}

	@Override
	public void detach() {
		super.detach();

		// Removal is posted to the UI thread, and only when the container still has a parent and
		// the field has a page.
		if (getContainer() != null && getContainer().getParent() != null)
			if (getPage() != null)
				getEventDispatcher().runOnUiThread(new ContainerRemoveRunnable(this));
	}

	protected Object createContainer() {
		// An explicit container.type wins over the label-style mapping, and only it can select
		// "none".
		Object containerType = resolveField("container.type", null);
		if (containerType == null) {
			// container type derived from the label style code
			switch (labelStyle) {
			case 1:
				containerType = "horizontal";
				break;
			case 2:
				containerType = "base";
				break;
			case 3:
				containerType = "horizontalRight";
				break;
			case 4:
				containerType = "bottom";
				break;
			default:
				containerType = "base";
				break;
			}
		}

		// "none" gives a bare FrameLayout, into which onInit adds the body directly; any other
		// type goes through FieldView.create.
		if ("none".equals(containerType)) {
			return new FrameLayout(getContext());
		} else {
			return FieldView.create(containerType, "base", context2, this);
		}

	}

	/**
	 * Base fields have no body; subclasses return their value view here, and create() stores it in
	 * context.
	 */
	protected Object createBody() {
		return null; 
	}

	@Override
	public void onInit() {
		attached = true;

		View temp2 = (View) getBodyView();
		if (temp2 instanceof AutoFitTextView)
			((AutoFitTextView) temp2).autoFit = ValueUtils.toBoolean(getStyleOr("adjustTextSize", false));

		ViewGroup container = (ViewGroup) this.container;
		View view = temp2;

		if (!(container instanceof FieldView)) {
			ViewParent temp = view.getParent();
			if (temp instanceof ViewGroup) {
				if (temp != container) {
					((ViewGroup) temp).removeView(view);
					temp = null;					
				}
			}
			if (temp == null)
				container.addView(view); 
		}
		updateEnabledState();
	}

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();

		// fontSize beats textSize; with neither set, the small-medium size applies.
		fontSize = getDimension("fontSize", getDimension("textSize", TextSizes.getSmallMediumFontSize()));


		backgroundColor = getColorAttribute("backgroundColor", 0x00000000); 
		controlBackgroundColor = getColorAttribute("controlBackgroundColor", 0x00000000);
		// The enabled state at this moment picks the normal or disabled text color;
		// setEnabledState later does not recolor the text.
		if (getEnabled())
			textColor = getColorAttribute("color", getColorAttribute("textColor", ColorUtils.parseColor("#4D4D4D")));
		else
			textColor = getColorAttribute("disabledColor", getColorAttribute("disabledTextColor", ColorUtils.parseColor("#999999")));
	}

	@Override
	public void onRefreshState() {
		// Valid exactly when errorMessage is null; an empty string still counts as invalid here.
		updateValidation(errorMessage == null);
	}

	/**
	 * Builds the label view: none for label style 6, an ImageView when getIcon finds image data,
	 * otherwise a TextLabel whose label style attributes fall back to the field's general color
	 * and size.
	 */
	@Override
	public Object computeValue() {

		// label style 6 has no label view
		if (getLabelStyle() == 6)
			return null;

		Object returnValue = null;

		Drawable d=getIcon();
		if (d == null) {

			TextLabel label = new TextLabel(getContext(), getName());

			label.autoFit = ValueUtils.toBoolean(getStyleOr("adjustLabelTextSize",false));

			label.setBackgroundColor(Color.TRANSPARENT);
			if (getEnabled()) {
				// Enabled labels use labelColor, then labelTextColor, then a grey default;
				// disabled labels reuse the field's disabled text color.
				label.setTextColor(getColorAttribute("labelColor", getColorAttribute("labelTextColor", ColorUtils.parseColor("#7E7E7E"))));
			} else
				label.setTextColor(textColor);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimension("labelFontSize", getDimension("labelTextSize", fontSize)));
			label.setSingleLine(false);

			// "center" parses to CENTER_HORIZONTAL, which also marks a FieldView container as
			// centered; vertical centering is always added.
			int temp = getAlignmentAttribute("labelTextAlign", Gravity.LEFT);
			label.setGravity(temp | Gravity.CENTER_VERTICAL);
			if (getContainer() instanceof FieldView && (temp == Gravity.CENTER || temp == Gravity.CENTER_HORIZONTAL))
				((FieldView)getContainer()).centered = true;

			String fontWeight = (String) getStyleOr("labelFontWeight", "");
			if ("bold".equals(fontWeight))
				label.setTypeface(null,Typeface.BOLD);

			String fontFilter = (String) getStyleOr("labelFontFilter", "");
			// Blur mask filters are not drawn by the hardware renderer, so the label switches to a
			// software layer.
			if ("blur".equals(fontFilter)) {
				BlurMaskFilter f = new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL);
				label.getPaint().setMaskFilter(f);
				label.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			returnValue = label;
		} else {
			ImageView label = new ImageView(getContext());

			label.setScaleType(ImageView.ScaleType.FIT_CENTER);
			label.setImageDrawable(d);
			returnValue = label;
		}

		return returnValue;
	}

	@Override
	public Object getComputedValue() {
		// No label for an empty display name, the button type or the two coded types listed.
		if (StringUtils.isNullOrEmpty((String) getDisplayName()) || "0000001017".equals(getType()) || "button".equals(getType()) || "0000000116".equals(getType())) {
			return null;
		}
		return super.getComputedValue();
	}

	@Override
	public void onLayout() {
		super.onLayout();

	}

	public Object getFieldsContainer() {
		return fieldsContainer;
	}

	public final boolean isCompact() {
		return compact;
	}

	public void refreshValue() {
		updating = true;
		update();
		updating = false;
	}

	public void updateRequiredState() {
		// showrequired defaults to "yes"; any other value turns the required marker off.
		boolean showRequired = getStringPropertyOr("showrequired", "yes").equals("yes") ? true : false;

		// When no marker should show, a FieldView container loses its highlight, or hides its
		// bottom line if the body is a DateTimeField, and nothing else runs.
		if (isAlwaysValid() || !isEditable() || !showRequired || container == null) {
			View view = (View) this.container;
			View ct = (View) context;
			if (view instanceof FieldView) {
				if (!(ct instanceof DateTimeField))
					((FieldView) view).setHighlighted(false);
				else
					((FieldView) view).setHideBottomLine(true);
			}
			return;
		}
		// Views must be changed on the main thread, so calls from other threads post the level
		// update to the body view.
		if (!Thread.currentThread().equals(Looper.getMainLooper().getThread()))
			((View) context).post(new ErrorLevelRunnable(this));
		else
			updateLevel(value);
	}

	protected void updateEnabledState() {
		// No body view yet means nothing to update.
		if ((View) context == null)
			return;

		// An AnnotatedValueField delegates to its inner field instead of touching its own views.
		if (this instanceof AnnotatedValueField) {
			((AnnotatedValueField) this).getField().updateEnabledState();
		} else {
			setEnabledState(getEnabled());
			updateRequiredState();
		}
	}

	/**
	 * Duplicates by building a fully initialised sibling through instantiateChild.
	 */
	@Override
	public FormField duplicate(int a_index, Dictionary2 a_container) {
		return instantiateChild(a_index, a_container);
	}

	public void setContainer(ViewGroup a_view) {
		this.container = a_view;
	}

	public void setContentView(Object a_view) {
		this.context = a_view;
	}

	public boolean isHidden() { 
		return visibilityMode == View.GONE;
	}

	public MainAndroid getChannelHost() {
		return (MainAndroid)getPage().getContext().getChannel();
	}

	public Object getController() {
		return ((getPage().getContext().getLayout())).getState();
	}

	/**
	 * Returns the first editable TextField2 after this field among its parent's fields; earlier
	 * fields are skipped, and null comes back with no parent or no match.
	 */
	public FormField findNextSibling() {
		if (getParentField() != null) {
			FormField temp = getParentField();
			boolean foundSelf = false;
			for (int i = 0; i < temp.getFields().count(); i++) {
				FormField t = (FormField) temp.getFields().get(i);
				if (t.equals(this))
					foundSelf = true;
				else if (!foundSelf)
					continue;
				else if (t.isEditable() && t instanceof TextField2)
					return t;
			}
		}

		return null;
	}

	/**
	 * Level 1 marks a required field whose value is null or renders as an empty string, otherwise
	 * 0: required with "" gives 1, required with 5 gives 0, an optional field always 0.
	 */
	protected void updateLevel(Object a_value) {

		if (this instanceof AnnotatedValueField) {
			((AnnotatedValueField) this).getField().updateLevel(a_value);
		} else {

			String temp1 = null;

			if (a_value != null)
				temp1 = a_value.toString();

			int levelValue = isRequired() && StringUtils.isNullOrEmpty(temp1) ? 1 : 0;

			View valueView = (View)this.context;

			// A DateTimeField takes the level itself; other bodies pass it to their background
			// drawable when they have one.
			if (valueView instanceof DateTimeField) {
				((DateTimeField)valueView).setLevel(levelValue);
			} else if (valueView.getBackground() != null)
				valueView.getBackground().setLevel(levelValue);

			View container = (View) this.container;

			// In a FieldView container, a body without a background falls back to the container's
			// highlight, switched on only at level 1.
			if (container instanceof FieldView) {
				if (valueView.getBackground() != null) {
					if (valueView instanceof DateTimeField) {
						((DateTimeField)valueView).setLevel(levelValue);
					} else if (valueView.getBackground() != null)
						valueView.getBackground().setLevel(levelValue);
					valueView.invalidateDrawable(valueView.getBackground());
				} else {
					((FieldView) container).setHighlighted(levelValue == 1 && true);
				}
			} else {
				// Other containers carry the level on their own background first, and on the
				// body's only when they have none.
				if (container.getBackground() != null) {
					container.getBackground().setLevel(levelValue);
					container.invalidateDrawable(container.getBackground());
				} else {
					if (valueView.getBackground() != null) {
						if (valueView instanceof DateTimeField) {
							((DateTimeField)valueView).setLevel(levelValue);
						} else if (valueView.getBackground() != null)
							valueView.getBackground().setLevel(levelValue);
						valueView.invalidateDrawable(valueView.getBackground());
					}
				}
			}
			// A required field that now has a value clears any stored error, and onRefreshState
			// then reruns validation as valid.
			if (isRequired() && !StringUtils.isNullOrEmpty(temp1))
				if (!StringUtils.isNullOrEmpty(errorMessage)) {
					setErrorMessage(null);
					onRefreshState();
				}
		}
	}

	/**
	 * Runs after onBeforeCreate and setContext; ids are assigned here, before onInit puts the body into
	 * the container.
	 */
	@Override
	public void create() {
		// The container is built first, then the body; each gets an unused view id, and the
		// container takes visibilityMode.
		this.container = createContainer();
		this.context = createBody();
		ViewGroup cnt = (ViewGroup) container;
		if (cnt != null) {
			int id = UiHelper.findUnusedViewId(getContext());
			cnt.setId(id);
			cnt.setVisibility(visibilityMode);
		}

		View valueView = (View) context;
		if (valueView != null) {
			int id = UiHelper.findUnusedViewId(getContext());
			valueView.setId(id);
			valueView.setEnabled(getEnabled());
			
			// The field id is set as content description only when touch exploration is reported
			// inactive.
			if (!DeviceUtils.isTouchExplorationActive(getContext())) {
				String description = getId();
				valueView.setContentDescription(description);
			}
		}
	}

	@Override
	public void onDataChange(String a_test, Dictionary2 a_data) {

		super.onDataChange(a_test, a_data);

		// show and hide take an optional Boolean "value"; false reverses the action, and a missing
		// or non-Boolean value counts as true. The layout scrolls to the container (setSelection)
		// only when it becomes visible.
		if (notifyIfMatch("show", a_data, a_test)) {
			boolean caseValue = true;
			if (a_data.get("value") instanceof Boolean)
				caseValue = (Boolean) a_data.get("value");
			if (caseValue) {
				getContainer().setVisibility(View.VISIBLE);
				getEventDispatcher().setSelection(getContainer());
			} else
				getContainer().setVisibility(View.GONE);
		}

		if (notifyIfMatch("hide", a_data, a_test)) {
			boolean caseValue = true;
			if (a_data.get("value") instanceof Boolean)
				caseValue = (Boolean) a_data.get("value");
			if (caseValue)
				getContainer().setVisibility(View.GONE);
			else {
				getContainer().setVisibility(View.VISIBLE);
				getEventDispatcher().setSelection(getContainer());
			}
		}

		if (notifyIfMatch("toggleVisibility", a_data, a_test)) {
			if (getContainer().getVisibility() == View.GONE) {
				getContainer().setVisibility(View.VISIBLE);
				getEventDispatcher().setSelection(getContainer());
			} else
				getContainer().setVisibility(View.GONE);
		}

		// enable and disable follow the same Boolean rule, so disable with false enables the
		// field; neither recomputes textColor.
		if (notifyIfMatch("enable", a_data, a_test)) {
			if (a_data.get("value") instanceof Boolean) {
				setEnabledState((Boolean)a_data.get("value"));
			} else {
				setEnabledState(true);
			}
		}

		if (notifyIfMatch("disable", a_data, a_test)) {
			if (a_data.get("value") instanceof Boolean) {
				setEnabledState(!(Boolean)a_data.get("value"));
			} else {
				setEnabledState(false);
			}
		}

		// A missing value sets null, the same as clearValue.
		if (notifyIfMatch("setValue", a_data, a_test)) {
			setValue(a_data.get("value"));
		}

		if (notifyIfMatch("clearValue", a_data, a_test)) {
			setValue(null);
		}

		// Only a FieldView container repaints, and only when a value is supplied.
		if (notifyIfMatch("backgroundColor", a_data, a_test)) {
			if (a_data.get("value") != null && getContainer() instanceof FieldView) {
				backgroundColor = ColorUtils.parseColor(a_data.get("value").toString());
				((FieldView)getContainer()).applyBackground();
			}
		}
	}

	public void setInteractive(boolean interactive) {
		this.interactive=interactive;
	}

	/**
	 * A TextView body shows the field's errorMessage as its error, and any body carries it as
	 * content description; a null message clears both.
	 */
	public void showErrorMessage(String a_errorMessage) {
		if (context instanceof TextView)
			((TextView) context).setError(errorMessage);

		((View) context).setContentDescription(errorMessage);
	}

	/**
	 * An invalid field with a non-empty message also raises it through the channel when
	 * showValidationError is true; either way the posted ErrorFocusRunnable shows the message,
	 * null when valid, and focuses only invalid fields.
	 */
	public void updateValidation(boolean a_isValid) {
		if (getContainer() == null)
			return;

		String errorMessage = a_isValid ? null : this.errorMessage;

		if (!StringUtils.isNullOrEmpty(errorMessage) && ValueUtils.toBoolean(resolveField("showValidationError", "false")))
			getPage().getContext().getChannel().showErrorKey(errorMessage);

		postLater(new ErrorFocusRunnable(this, errorMessage, a_isValid));
	}

	/**
	 * Clickable needs enabled and not always-valid, and focusable also needs editable: an enabled,
	 * editable, always-valid field is enabled but neither clickable nor focusable.
	 */
	protected void setEnabledState(boolean a_state) {
		View valueView = (View) context;
		valueView.setEnabled(a_state);
		valueView.setClickable(a_state && !isAlwaysValid());
		valueView.setFocusable(a_state && isEditable() && !isAlwaysValid());
	}

	/**
	 * After storing the value, only required fields refresh their marker.
	 */
	@Override
	public void setValue(Object a_value) {
		super.setValue(a_value);

		if (isRequired())
			updateRequiredState();
	}

	/**
	 * Order matters: onBeforeCreate resolves styles, setContext supplies the Context that create() uses
	 * to build views, and onInit then adds the body to the container.
	 */
	public FieldControl instantiateChild(int a_index, Dictionary2 a_container) {
		FieldControl return_value = (FieldControl) createChild(a_index, a_container);
		// The child gets this field's parent, making it a sibling of this field.
		return_value.setParent(getParentField());
		return_value.onBeforeCreate();
		return_value.setContext(getContext());
		return_value.create();
		return_value.onInit();
		return_value.onAdded();
		return return_value;
	}

	public ViewGroup getContainer() {
		return (ViewGroup) container;
	}

	/**
	 * Returns context2, the Android Context, not the inherited body view.
	 */
	public Context getContext() {
		return context2;
	}

	/**
	 * Decodes image data for the uiResourceCode property into a drawable; no data gives null, and
	 * computeValue then builds a text label.
	 */
	public Drawable getIcon() {
		String temp = getProperty("uiResourceCode");
		byte[] imageData = ResourceManager.getImageData(temp, null, page.getKernel());

		Drawable d = null;
		if (imageData != null) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			d = new BitmapDrawable(getContext().getResources(), bitmap);
		} 
		return d;
	}

	@Override
	public String getName() {
		return getProperty("name");
	}

	public int getTextColor() {
		return textColor;
	}

	/**
	 * Enabled state is reapplied later, and only once a body view exists.
	 */
	@Override
	public void invalidate() {
		super.invalidate();
		if (context != null)
			runLater(new EnabledStateRunnable(this));
	}

	public float getDimension(String a_styleAttribute, float a_default) {
		return UiHelper.getFontSize((String) getStyle(a_styleAttribute), a_default);
	}

	@Override
	public void refresh() {
	}

	/**
	 * Pushes the Context down to every child, each of which must be a FieldControl, then
	 * recomputes compact.
	 */
	public void setContext(Context a_context) {
		this.context2 = a_context;

		Enumeration e = fields.elements();

		while (e.hasMoreElements())
			((FieldControl) e.nextElement()).setContext(a_context);

		compact = !DeviceUtils.isTablet(context2);
	}

	public void setFieldsContainer(Object fieldsContainer) {
		this.fieldsContainer = fieldsContainer;
	}

	public void setVisibilityMode(int visibility) {
		visibilityMode = visibility;
	}

	public int getTextAlignment(String a_styleAttribute) {
		return getAlignmentAttribute(a_styleAttribute, Gravity.CENTER);
	}

	/**
	 * Matching is exact and case-sensitive, so "Center" gives LEFT.
	 */
	protected int parseAlignment(String a_value) {
		if ("center".equals(a_value))
			return Gravity.CENTER_HORIZONTAL;
		else if ("right".equals(a_value))
			return Gravity.RIGHT;
		else
			return Gravity.LEFT;
	}

	public int getColorOrTransparent(String a_key) {
		return getColorAttribute(a_key, 0x00000000);
	}

	/**
	 * Ignores the Context and parses the name as given.
	 */
	protected Uri parseUri(Context a_context, String a_fileName) {
		return Uri.parse(a_fileName);
	}

}
