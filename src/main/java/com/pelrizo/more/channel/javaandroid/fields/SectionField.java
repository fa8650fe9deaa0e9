/*
 * A form section control that stacks an optional header above a body of child fields inside a
 * vertical container, which can be drawn as a card. onBeforeCreate reads the section's properties
 * after its children's, create builds the children, and onInit adds the header, initialises each
 * child, applies margins and, for the root, handles autofocus and an extra button row. Values,
 * rules, fill, refresh, invalidate and lifecycle calls are passed down to the child fields. The
 * minimized, badgeCount, showBadge and hiddenHeaderItems state links header building, data events
 * and saved values, so onBeforeCreate must run before onInit.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.field.ViewModel;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fields.controls.BadgeView;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.SpacingValues;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ImageCache;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.rules.Filter;
import com.pelrizo.more.util.java.rules.FilterList;

import java.io.ByteArrayInputStream;
import java.util.List;

public class SectionField extends com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl {

	/**
	 * Set only in onBeforeCreate and never true for the root; when true the container draws a card
	 * background and the body gets no background of its own.
	 */
	protected boolean cardLayout;
	protected ViewGroup headerContainer;
	/**
	 * Created only in createHeaderLayout when a header image exists or showBadge is set;
	 * setBadgeCount checks it before use.
	 */
	protected BadgeView badgeeView;
	/**
	 * Read in onBeforeCreate or restored by onLoad; onInit hides the body when it is set, and it
	 * selects the collapsed arrow and the default for allowMinimize.
	 */
	protected boolean minimized;
    /**
     * Stays -1 unless the badgeCount property or an updateBadge event replaces it.
     */
    protected int badgeCount = -1;
    protected boolean showBadge=false;
    protected TextView titleView;
    protected ImageView collapseButton;
    /**
     * Pixel width written by each createBackground call; in shadow mode it holds the shadow width
     * instead of the border width.
     */
    int borderWidth;

	/**
	 * Built only for the root section in onInit, so addExtraView does nothing on other sections.
	 */
	protected LinearLayout extraRow;
	/**
	 * Header parts to suppress, checked by name ("action", "create", "allowMinimize"); reset to
	 * empty in onBeforeCreate.
	 */
	protected List hiddenHeaderItems;

	public SectionField() {
	}

	@Override
	public String getLabel() {
        return resolveKey("0000000130");
    }

	@Override
	protected Object createContainer() {
		// The container holds the header at index 0, then the body, and for the root the extra row
		// at the end.
		LinearLayout container = new ExpandableContentLayout(this, getContext());
        container.setLayoutParams(createLayoutParams());
        container.setOrientation(LinearLayout.VERTICAL);

        if (cardLayout)
        {
	        // These card margins are used as raw numbers, with no dp conversion, unlike the
	        // margins in applyMargins.
	        int marginLeft = ValueUtils.toInt(getStyle("marginLeft"), 0);
	        int marginTop = ValueUtils.toInt(getStyle("marginTop"), 0);
			int marginRight = ValueUtils.toInt(getStyle("marginRight"), 0);
			int marginBottom = ValueUtils.toInt(getStyle("marginBottom"), 0);

			int color = backgroundColor;

			// A transparent background would make the card invisible, so it becomes opaque white.
			if (color == 0 /*Transparent*/)
				color = 0xffffffff;

			int borderRadius = ValueUtils.toInt(getStyle("borderRadius"), 2);

			String borderColor = (String) getStyleOr("borderColor", "#66000000");

			// The two inset arrays are one unit apart on opposite sides: with marginLeft 8,
			// marginTop 4 and the rest 0 they are {9,5,0,0} and {8,4,1,1}.
			Drawable bg = UiHelper.createStateDrawableWithInsets(new int[]{color, color}, null, borderRadius, true, ColorUtils.parseColor(borderColor), new int[]{marginLeft + 1, marginTop + 1, marginRight, marginBottom}, new int[]{marginLeft, marginTop, marginRight + 1, marginBottom + 1}, getContext());

			container.setBackgroundDrawable(bg);
        }

		return container;
	}

	@Override
	protected Object createBody() {
		// Radius defaults to 0 here (2 for cards) and is converted from dp to px before the body
		// clips its children to it.
		int borderRadius = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("borderRadius", 0)), context2);
		LinearLayout body = new RoundedClipLayout(this, getContext(), borderRadius);
        body.setOrientation(LinearLayout.VERTICAL);

        // Cards already paint the container, and the root gets no background, so only plain nested
        // sections fill the body.
        if (!cardLayout && !isRoot())
        	body.setBackgroundDrawable(createBackground());

        body.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return body;
	}

	@Override
	public void onInit()
	{
		// The header is added before the children initialise, so it sits above them; the margins
		// are applied after onLayoutDone.
		super.onInit();

		addHeader();

		for (int i = 0; i < fields.count(); i++)
		{
			com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl fx = (com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl)fields.get(i);
			attachPage(fx);
		}

		onLayoutDone();

		applyMargins();

		if (isRoot())
		{
			// Autofocus is only considered for the root section.
			boolean autoFocus = ValueUtils.toBoolean(resolveField("autoFocus", false));

			if (autoFocus)
			{
				// The first visible editable text field is the fallback; a later one flagged with setFocus takes precedence
				FormField f = null;

				FormField firstEditableField = null;

				// Works on a copy of the fields as a queue: sections met along the way append
				// their own children, so the walk is breadth-first and the section's own list
				// stays unchanged.
				com.pelrizo.java.util.Sequence fx = new ArrayList(fields);

				while (fx.count() > 0)
				{
					FormField next = (FormField) fx.get(0);
					fx.removeAt(0);

					// Skipping an invisible section also skips everything inside it.
					if (!next.isVisible())
						continue;

					// Always-valid fields other than ViewModels are treated as sections and
					// expanded rather than focused.
					if (next.isAlwaysValid() && !(next instanceof ViewModel))
					{
						com.pelrizo.java.util.Sequence ff = next.getFields();

						for (int j = 0; j < ff.count(); j++)
							fx.add(ff.get(j));

						continue;
					}

					if (next.isEditable() && next instanceof TextField2)
					{
						if (firstEditableField == null)
						{
							firstEditableField = next;
							continue;
						}

						if (ValueUtils.toBoolean(next.resolveField("setFocus", null)))
						{
							f = next;
							break;
						}
					}
				}

				// Focus is applied by calling onLayout on the chosen field; the fallback is used
				// only when focusFirstEditableField is true, so autoFocus alone with no setFocus
				// field focuses nothing.
				if (f != null)
					f.onLayout();
				else if (firstEditableField != null && ValueUtils.toBoolean(resolveField("focusFirstEditableField", false)))
					firstEditableField.onLayout();
			}

			// The row is hidden and right-aligned until addExtraView puts a view in it.
			extraRow = new LinearLayout(context2);
			extraRow.setPadding(SpacingValues.getMediumSpacing(), 0, SpacingValues.getMediumSpacing(), 0);
			extraRow.setOrientation(LinearLayout.HORIZONTAL);
			extraRow.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

			extraRow.setVisibility(View.GONE);

			// A freshly built row has no parent, so it is appended to the container after the
			// views already there.
			ViewParent parent = extraRow.getParent();

			if (parent == null)
				getContainer().addView(extraRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		// A minimized section hides the view returned by getBodyView; the header in the container
		// stays visible.
		if (minimized)
			((View)getBodyView()).setVisibility(View.GONE);
	}

	@Override
	public void onBeforeCreate() {
		// The super call runs first, then every child runs its own onBeforeCreate before this
		// section reads its properties.
		super.onBeforeCreate();

		// Children run onBeforeCreate before this section reads its own properties.
		for(int i = 0; i < fields.count(); i++)
			((FormField) fields.get(i)).onBeforeCreate();

		// Must exist before hasHeader and createActionButtons run, which both read it.
		hiddenHeaderItems = new java.util.ArrayList<>();

		// A root section is never a card, whatever cardLayout says.
		cardLayout = ValueUtils.toBoolean(resolveField("cardLayout", false)) && !isRoot();

		minimized = ValueUtils.toBoolean(getRawProperty("minimized"));
        // showCount is the fallback when showBadge is not set.
        showBadge = ValueUtils.toBoolean(resolveField("showBadge", resolveField("showCount", null)));
        // Keeps the current count, -1 by default, when no badgeCount property is given.
        badgeCount = ValueUtils.toInt(getPropertyOr("badgeCount", badgeCount));
    }

	@Override
	public com.pelrizo.java.util.Sequence buildRules()
	{
		// Combines the children's rules into one FilterList that holds a FilterList(0) per child.
		// With filterListType "or" and children yielding [a,b] and [c], the result is
		// [FilterList(1){FilterList(0){a,b}, FilterList(0){c}}].
		com.pelrizo.java.util.Sequence ret = new ArrayList();

		if (getFields().count() > 0)
		{
			String filterListType = getStringPropertyOr("filterListType", "and");
			// Any value other than "or", including a missing one, gives kind 0.
			int k = 0;

			if ("or".equals(filterListType))
				k = 1;

			FilterList fl1 = new FilterList(k);

			for(int i = 0; i < getFields().count(); i++){

				FormField f = (FormField) getFields().get(i);
				com.pelrizo.java.util.Sequence list = f.buildRules();
				// Children that return null or no rules add nothing, so a section with no ruled
				// children returns an empty sequence.
				if(list != null && list.count() > 0){

					FilterList fl2 = new FilterList(0);

					for(int j = 0; j < list.count(); j++){

						fl2.add((Filter)list.get(j));
					}

					fl1.add(fl2);
				}
			}

			if (fl1.size() > 0)
				ret.add(fl1);

		}

		return ret;
	}

	protected void onSetupExtra() {
	}

	/**
	 * Runs when the section body first reaches a window on a page, before the configuration is
	 * applied.
	 */
	protected void onBodyAttached() {
	}

	@Override
	public Dictionary2 copyProperties() {
		// Hands back the dictionary object this section holds rather than building a new one, so
		// the caller's changes reach this section.
		return properties;
	}

	@Override
	protected String getTypeKey() {
		return "container";
	}

	@Override
	public Dictionary2 getDefaultValues() {
		// Only minimized is saved, and onLoad reads the same key back.
		Dictionary2 b = new Hashtable();

		b.put("minimized", minimized);

		return b;
	}

	@Override
	public void onAdded()
	{
		// The super call runs first, then each child is notified.
		super.onAdded();

		for(int i = 0; i < fields.count(); i++)
			((FormField) fields.get(i)).onAdded();
	}

	@Override
	public boolean isAlwaysValid() {
		// Code in this file uses this flag to spot sections: the autofocus walk expands them,
		// setValue passes them the whole dictionary, and isScrollable casts a lone always-valid
		// child to SectionField.
		return true;
	}

	/**
	 * setPadding defaults to whether a vMargin was found. With setPadding true and no vMargin this
	 * gives medium spacing; with vMargin 12 and no setPadding it gives 12. The result is not
	 * converted from dp.
	 */
	protected int getVerticalPadding() {
		Object vMargin = resolveResponsiveValue("vMargin");
		boolean b = ValueUtils.toBoolean(resolveField("setPadding", vMargin != null));

		if (b)
			return ValueUtils.toInt(vMargin, SpacingValues.getMediumSpacing());
		else
			return 0;
	}

	protected int getLabelImageSize() {
		// A positive raw value wins; otherwise named sizes map to small 24, large 44 and huge 84
		// dp, and anything else (or nothing) gives 32 dp, which is then converted to px.
		int sz = ValueUtils.toInt(getRawProperty("labelImageSize"));

		if (sz <= 0)
		{
			sz = 32;

			String str = getProperty("labelImageSize");

			if (!StringUtils.isEmpty(str))
			{
				switch (str)
				{
					case "small": 	{ sz = 24; break;}
					case "large": 	{ sz = 44; break;}
					case "huge": 	{ sz = 84; break;}
				}
			}
		}


		return UiHelper.dpToPxInt(sz, getContext());
	}

	protected void onSetupFooter() {
	}

    /**
     * Empty hook run by onInit after every child has initialised and before margins are applied.
     */
    public void onLayoutDone() {

    }

    public Drawable createBackground() {

    	// A local copy, so the white fill chosen below never changes the field.
    	int backgroundColor = this.backgroundColor;

		int borderColor = getColorAttribute("borderColor", 0);

    	String imageCode = getProperty("backgroundUiResourceCode");

    	int defRadius = 0;

		boolean bgColorFilled = false;
    	borderWidth = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("borderWidth", 0)), context2);

		// With no border colour, shadowColor is tried; a shadow switches to shadowWidth and to
		// shadow layering.
		if (borderColor == 0)
		{
			borderColor = getColorAttribute("shadowColor", 0);

			if (borderColor != 0)
			{
				borderWidth = UiHelper.dpToPxInt(ValueUtils.toInt(getStyleOr("shadowWidth", 0)), context2);

				bgColorFilled = true;
			}
		}

    	// A border around a transparent body gets a white fill and a default radius of 2.
    	if (borderWidth > 0 && borderColor != 0 && backgroundColor == 0)
    	{
    		backgroundColor = 0xffffffff;
    		defRadius = 2;
    	}

    	byte[] bytes = null;

    	if (!StringUtils.isEmpty(imageCode))
    		bytes = getBytes(imageCode);

		int borderRadius = ValueUtils.toInt(getStyleOr("borderRadius", defRadius));

		Drawable ret = null;

		// With no image and no border or shadow, a single plain drawable is used, and the radius
		// is passed on without px conversion.
		if (bytes == null && borderColor == 0)
		{
			if (borderRadius > 0)
				ret = UiHelper.createRoundedDrawable(borderRadius, backgroundColor, getContext());
			else
				ret = new ColorDrawable(backgroundColor);
		}
		else
		{
			int radius = UiHelper.dpToPxInt(borderRadius, context2);

			// Layer 0 is the border or shadow, layer 1 the fill, and layer 2 the image when there
			// is one.
			Drawable[] ds = new Drawable[bytes == null ? 2 : 3];

			ds[1] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {backgroundColor, backgroundColor});
			((GradientDrawable) ds[1]).setCornerRadius(radius);

			if (!bgColorFilled)
			{
				ds[0] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {borderColor, borderColor});
				((GradientDrawable) ds[0]).setCornerRadius(radius);
			}
			else
			{
				//Sombra

				Drawable[] dx = new Drawable[borderWidth];

				// Each shadow layer gets an equal share of the colour's alpha. With alpha 128 and
				// width 4 each layer has alpha 32, and inner areas where layers overlap come out
				// darker. A width of 0 gives no layers.
				int alpha = dx.length > 0 ? (Color.alpha(borderColor) / dx.length) : 0;

				for (int j = 0; j < dx.length; j++)
				{
					int bc = Color.argb(alpha, Color.red(borderColor), Color.green(borderColor), Color.blue(borderColor));

					dx[j] = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] {bc, bc});
					((GradientDrawable) dx[j]).setCornerRadius(radius * 2);
				}

				LayerDrawable ls = new LayerDrawable(dx);

				for (int j = 1; j < dx.length; j++)
				{
					// Layer j is inset j px on every side, stacking the layers one pixel apart.
					ls.setLayerInset(j, j, j, j, j);
				}

				ds[0] = ls;

			}

			if (bytes != null)
			{
				Drawable d = UiHelper.decodeScaledDrawable(context2, bytes, 1.0F);

				((BitmapDrawable)d).setAntiAlias(true);

				String align = getStringPropertyOr("backgroundUiResourceCode.align", "center");

				// '|' is the separator when it appears after the first character; otherwise ',' is
				// used, so "left|top" and "left,top" both give left and top.
				String[] aligns = StringUtils.split(align, StringUtils.indexOfAny(align, new char[]{'|'}, 0) > 0 ? '|' : ',');

				int grav = Gravity.CENTER_HORIZONTAL;

				int hga = Gravity.CENTER_VERTICAL;

				// Unknown tokens such as "center" leave the defaults of horizontal and vertical
				// centring.
				for (String a : aligns)
				{
					switch (a)
					{
						case "left":
							grav = Gravity.LEFT;
							break;
						case "right":
							grav = Gravity.RIGHT;
							break;
						case "top":
							hga = Gravity.TOP;
							break;
						case "bottom":
							hga = Gravity.BOTTOM;
							break;
					}
				}

				((BitmapDrawable)d).setGravity(grav|hga);

				ds[ds.length - 1] = d;
			}

			LayerDrawable l = new LayerDrawable(ds);

			l.setLayerInset(0, 0, 0, 0, 0);

			// Upper layers sit inside the border on every side. In shadow mode the sides use half
			// the width and the top a quarter, so with width 8 the insets are 4, 2, 4 and 8 and
			// the shadow shows mostly below.
			for (int j = 1; j < ds.length; j++)
				l.setLayerInset(j, bgColorFilled ? borderWidth / 2 : borderWidth, bgColorFilled ? borderWidth / 4 : borderWidth, bgColorFilled ? borderWidth / 2 : borderWidth, borderWidth);

			StateListDrawable dx = new StateListDrawable();

			// A wildcard entry shows the same layers in every state.
			dx.addState(StateSet.WILD_CARD, l);

			ret = dx;
		}

        return ret;
    }

	protected LinearLayout.LayoutParams createLayoutParams() {
		// The root fills its parent's height; nested sections wrap their content.
		return !isRoot() ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT) : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

	/**
	 * Builds the header at most once and puts it at index 0 of the container.
	 */
	public void addHeader() {
		if (!isVisible())
			return;

		if (hasHeader() && headerContainer == null) {
			// Inside an AccordionField the section adds no header here.
			if (parent instanceof AccordionField)
				return;

			headerContainer = new LinearLayout(getContext());
			((LinearLayout) headerContainer).setOrientation(LinearLayout.VERTICAL);

			ViewGroup header = createHeaderLayout();

			headerContainer.addView(header, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			getContainer().addView(headerContainer, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	protected ViewGroup createHeaderLayout()
	{
        int smallSpacing = SpacingValues.getSmallSpacing();
        int mediumSpacing = SpacingValues.getMediumSpacing();
        boolean labelImageLoc = "left".equals(getStyleOr("labelImageLocation", "left"));

        int imageSize = getLabelImageSize();
        ViewGroup header = null;

        // Left and right rows both fill the frame and overlap, one gravitating to the start and
        // one to the end.
        header = new PaddedFrameLayout(this, getContext(), mediumSpacing);
        header.setPadding(0, smallSpacing, 0, smallSpacing);

        int headerBackgroundColor = getColorAttribute("headerBackgroundColor", 0);

        // A coloured header or the root header swaps the small vertical padding for medium
        // horizontal padding.
        if (headerBackgroundColor != 0 || isRoot())
        {
        	int X = SpacingValues.getMediumSpacing();

        	header.setPadding(X, 0, X, 0);

        	if (headerBackgroundColor != 0)
        		header.setBackgroundColor(headerBackgroundColor);
        }

		LinearLayout left = new LinearLayout(getContext());
		left.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		header.addView(left, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		LinearLayout right = new LinearLayout(getContext());
		right.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
		header.addView(right, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

 		// Unless wrapHeader is set, the header is kept at least one image plus medium spacing
 		// tall.
 		if (!ValueUtils.toBoolean(resolveField("wrapHeader", false)))
		{
			header.setMinimumHeight(mediumSpacing + imageSize);
			left.setMinimumHeight(mediumSpacing + imageSize);
			right.setMinimumHeight(mediumSpacing + imageSize);
		}

        // Label style 5 leaves out the title block, and with it the title view and the
        // click-to-collapse on the left row.
        if (getLabelStyle() != 5)
        {

            LinearLayout label = new LinearLayout(getContext());

			left.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));

            // Colour falls back from labelColor to headerTitleTextColor to a fixed grey; size
            // falls back in the same way.
            int titleColor = this.getColorAttribute("labelColor", this.getColorAttribute("headerTitleTextColor", ColorUtils.parseColor("#4D4D4D")));
            float textSize = this.getDimension("labelFontSize",  this.getDimension("headerTitleTextSize", TextSizes.getSmallMediumFontSize()));

            label.setOrientation(LinearLayout.VERTICAL);
            label.setGravity(Gravity.CENTER_VERTICAL);

            this.titleView = new TextView(getContext());
            this.titleView.setText(getName());
            this.titleView.setTextColor(titleColor);
            this.titleView.setTextSize(textSize);

            boolean bold = ValueUtils.toBoolean(this.getStyleOr("headerTitleFontBold", true));
            if (bold)
                this.titleView.setTypeface(Typeface.DEFAULT_BOLD);

            String labelAlign = (String)getStyleOr("labelTextAlign", "left");

            if ("center".equals(labelAlign))
                titleView.setGravity(Gravity.CENTER);
            else if ("right".equals(labelAlign))
                titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.RIGHT);

            label.addView(this.titleView);

            if (!StringUtils.isEmpty((String) properties.get("description"))) {

                TextView description = new TextView(getContext());
                description.setTextSize(TextSizes.getTinySmallFontSize());
                description.setTextColor(Color.parseColor("#cccccc"));
                description.setText(this.translateMessage((String) properties.get("description")));

                label.addView(description);
            }
        }

        // The image is looked up by uiResourceCode, then by id, then in the image cache under
        // "<id>-header.png".
        Bitmap imageBitmap = UiHelper.loadBitmap(getProperty("uiResourceCode"), getPage().getKernel());

        if (imageBitmap == null)
        	imageBitmap = UiHelper.loadBitmap(getId(), getPage().getKernel());

        if (imageBitmap == null)
        	imageBitmap = (Bitmap) ImageCache.get(getId() + "-header.png");

        // A badge view is made when a usable image exists or a badge is wanted, and it then shows
        // the current count.
        if ((imageBitmap != null && !ImageCache.isMissing(imageBitmap)) || showBadge) {
        	badgeeView = new BadgeView(getContext());

			badgeeView.setScaleType(ScaleType.FIT_CENTER);

        	// On the left the image goes before the title at index 0; otherwise it goes in the
        	// right row.
        	if (labelImageLoc)
        	{
				badgeeView.setPadding(0, 0, smallSpacing, 0);

				left.addView(badgeeView, 0, new LinearLayout.LayoutParams(imageSize, imageSize));
			}
        	else
        	{
            	badgeeView.setPadding(smallSpacing, 0, 0, 0);

				right.addView(badgeeView, imageSize, imageSize);
        	}



            if (imageBitmap != null && !ImageCache.isMissing(imageBitmap))
                badgeeView.setImageBitmap(imageBitmap);

            this.setBadgeCount(badgeCount);

        }

        View buttonsLayout = createActionButtons();

        if (buttonsLayout != null) {
            // With the image on the right, the buttons go at index 0 so they come before it.
            if (labelImageLoc)
        		right.addView(buttonsLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        	else
        		right.addView(buttonsLayout, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            if (getLabelStyle() != 5)
                if (this.collapseButton != null) {
                    // Clicking the title area is wired only when a collapse button was made.
                    left.setOnClickListener(new HeaderClickListener(this));
                }
        }

        // Empty rows are dropped, and a header left with no children is hidden.
        if (left.getChildCount() == 0)
       		((ViewGroup)left.getParent()).removeView(left);

       	if (right.getChildCount() == 0)
       		((ViewGroup)right.getParent()).removeView(right);

        if (header.getChildCount() == 0)
       		header.setVisibility(View.GONE);

       	return header;
    }

    /**
     * True only for a non-hidden section that has a non-blank name, a visible action or a visible
     * create action.
     */
    public boolean hasHeader() {
    	// Requires hiddenHeaderItems, so onBeforeCreate must already have run. A name that is only
    	// blank does not count as a title.
    	return !this.isHidden() && (!StringUtils.isEmpty((String)getDisplayName()) && !StringUtils.isEmpty(((String)getDisplayName()).trim()) || !StringUtils.isEmpty(this.getAction()) && !hiddenHeaderItems.contains("action") || !StringUtils.isEmpty(this.getCreateAction()) && !hiddenHeaderItems.contains("create"));
    }

    /**
     * Adds the create icon, the action control and the collapse arrow in that order, and returns
     * null when none of them applies.
     */
    protected View createActionButtons() {
        int smallSpacing = SpacingValues.getSmallSpacing();
        int imageSize = getLabelImageSize();

        LinearLayout actions = new LinearLayout(getContext());
        actions.setOrientation(LinearLayout.HORIZONTAL);
        actions.setGravity(Gravity.CENTER_VERTICAL);

        ImageView createIcon;

        if (!StringUtils.isEmpty(this.getCreateAction()) && !hiddenHeaderItems.contains("create"))
        {
            createIcon = new ImageView(getContext());
            createIcon.setImageResource(DrawableIds.additem);
            createIcon.setScaleType(ScaleType.FIT_CENTER);
            createIcon.setOnClickListener(new ActivateClickListener(this));
            createIcon.setBackgroundResource(DrawableIds.selectable_view);
            createIcon.setPadding(smallSpacing, 0, 0, 0);

            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
            iconLayoutParams.rightMargin = UiHelper.dpToPxInt(10.0F, getContext());

            actions.addView(createIcon, iconLayoutParams);
        }

        String actionRes;
        ImageView actionIcon;

        if (!StringUtils.isEmpty(this.getAction()) && !hiddenHeaderItems.contains("action")) {

            // The action.resource property falls back to the page value "<id>.action.resource".
            actionRes = getStringPropertyOr("action.resource", getPage().getValue(getId() + ".action.resource"));

            // With no resource the action is text: the resolved "<action>.name", underlined at 14
            // dp in the action colour, or a bold "»" when that name is empty.
            if (StringUtils.isEmpty(actionRes)) {

                int titleColor = this.getColorAttribute("headerActionTextColor", ColorUtils.parseColor("#4D4D4D"));

                String actionName = ResourceManager.resolveKey(getPage().getValue(getAction() + ".name"));
                TextView actionTextView = new TextView(getContext());

                actionTextView.setMinimumWidth(imageSize);

                actionTextView.setMaxHeight(imageSize);
                actionTextView.setTextColor(titleColor);
                actionTextView.setGravity(Gravity.CENTER);
                actionTextView.setOnClickListener(new FallbackClickListener(this));

                if (StringUtils.isEmpty(actionName))
                {
                	actionTextView.setText("»");
                	actionTextView.setTypeface(Typeface.DEFAULT_BOLD);
                	actionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getLargeHugeFontSize());
                	actionTextView.setBackgroundResource(DrawableIds.selectable_view);
                }
                else
                {
                    SpannableStringBuilder ssb = new SpannableStringBuilder(actionName);
                    ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new UnderlineSpan(), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    ssb.setSpan(new ForegroundColorSpan(titleColor), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    actionTextView.setText(ssb);
                }

                actions.addView(actionTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                Resources res = context2.getResources();

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inTargetDensity = res.getDisplayMetrics().densityDpi;

                // The resource is decoded at the screen density; when it yields no bytes, no
                // action control is added.
                if (getBytes(actionRes) != null) {
                    Bitmap actionBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(getBytes(actionRes)), null, options);

                    actionIcon = new ImageView(getContext());
                    actionIcon.setImageBitmap(actionBitmap);
                    actionIcon.setScaleType(ScaleType.FIT_CENTER);
                    actionIcon.setOnClickListener(new ExpandClickListener(this));
                    actionIcon.setBackgroundResource(DrawableIds.selectable_view);
                    actionIcon.setPadding(smallSpacing, 0, 0, 0);

                    actions.addView(actionIcon, imageSize, imageSize);
                }
            }
        }

        // allowMinimize defaults to minimized, so a section that starts minimized gets an arrow
        // unless allowMinimize is false or hidden.
        if (!hiddenHeaderItems.contains("allowMinimize") && ValueUtils.toBoolean(resolveField("allowMinimize", minimized)))
		{
            this.collapseButton = new ImageView(getContext());

            this.collapseButton.setImageResource(DrawableIds.arrow_expanded);

            if (minimized)
            	this.collapseButton.setImageResource(DrawableIds.arrow_collapsed);

            this.collapseButton.setBackgroundResource(DrawableIds.selectable_view);
            this.collapseButton.setPadding(smallSpacing, 0, 0, 0);
            this.collapseButton.setScaleType(ScaleType.FIT_CENTER);

            this.collapseButton.setColorFilter(getColorAttribute("labelColor", ColorUtils.parseColor("#4D4D4D")), PorterDuff.Mode.SRC_IN);

            this.collapseButton.setOnClickListener(new ToggleExpandListener(this));

            actions.addView(this.collapseButton, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }

        return actions.getChildCount() != 0 ? actions : null;
    }

	/**
	 * Margin styles in dp override the responsive hMargin and vMargin values for the side they
	 * name. With hMargin 16 and marginLeft 8, left becomes 8 dp in px and right stays 16.
	 */
	protected void applyMargins() {
		int hMargin = getHorizontalPadding();
		int vMargin = getVerticalPadding();

		Object value = getStyle("marginLeft");

		int left = hMargin;

		if (value != null)
			left = UiHelper.dpToPxInt(ValueUtils.toInt(value), getContext());

		value = getStyle("marginRight");

		int right = hMargin;

		if (value != null)
			right = UiHelper.dpToPxInt(ValueUtils.toInt(value), getContext());

		value = getStyle("marginTop");

		int top = vMargin;

		if (value != null)
			top = UiHelper.dpToPxInt(ValueUtils.toInt(value), getContext());

		value = getStyle("marginBottom");

		int bottom = vMargin;

		if (value != null)
			bottom = UiHelper.dpToPxInt(ValueUtils.toInt(value), getContext());

		// Margins pad the container; the padding* styles pad the view returned by getBodyView.
		getContainer().setPadding(left, top, right, bottom);
		((View) getBodyView()).setPadding(
				UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingLeft"), 0), getContext()),
				UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingTop"), 0), getContext()),
				UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingRight"), 0), getContext()),
				UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingBottom"), 0), getContext())
		);
	}

	protected int getHorizontalPadding() {
		Object hMargin = resolveResponsiveValue("hMargin");
		boolean b = ValueUtils.toBoolean(resolveField("setPadding", hMargin != null));

		if (b)
			return ValueUtils.toInt(hMargin, SpacingValues.getMediumSpacing());
		else
			return 0;
	}

	/**
	 * Margins are re-applied because responsive values depend on the orientation.
	 */
	protected void onConfigChanged(Configuration config) {
		applyMargins();
    }

	public void attachPage(com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl onCreateView) {
		onCreateView.onInit();
    }

	@Override
	public void create() {
		// A child with no context gets this section's context before it is created.
		super.create();

		for (int i = 0; i < fields.count(); i++) {

			if (((FieldControl) fields.get(i)).getContext() == null)
				((FieldControl) fields.get(i)).setContext(getContext());

			((FormField) fields.get(i)).create();
		}
	}

	@Override
	public void onDataChange(String code, Dictionary2 data) {
		super.onDataChange(code, data);

		// An updateBadge event keeps the current count when its value gives no number.
		if (notifyIfMatch("updateBadge", data, code))
			setBadgeCount(ValueUtils.toInt(data.get("value"), badgeCount));

		if (notifyIfMatch("backgroundColor", data, code))
		{
			// Like createBody, only plain nested sections repaint their body, and the background
			// is rebuilt from the new colour.
			if (data.get("value") != null && !cardLayout && !isRoot())
			{
				backgroundColor = ColorUtils.parseColor(data.get("value").toString());
				((View) getBodyView()).setBackgroundDrawable(createBackground());
			}
		}
	}

	@Override
	public void fill() {
		super.fill();

		for (int i = 0; i < fields.count(); i++) {
			((FormField) fields.get(i)).fill();
		}
	}

    protected void setBadgeCount(int count) {
        // The count is always stored; the view is updated later through the badge view's post
        // queue, and only while the badge is shown.
        this.badgeCount = count;
        if (this.badgeeView != null && showBadge) {
            this.badgeeView.post(new BadgeUpdater(this));
        }

    }

	@Override
	public void invalidate() {
		// Only the children are invalidated; super is not called.
		for (int i = 0; i < fields.count(); i++) {
			((FormField) fields.get(i)).invalidate();
		}
	}

    /**
     * An explicit scrollable property wins. Otherwise visible children that are neither floating
     * nor footers are counted: two or more give true, a lone section asks that section, a lone
     * WebPageField gives false, and any other case, including no children, gives true.
     */
    public boolean isScrollable()
    {
    	Object scrollable = getRawProperty("scrollable");

    	if (scrollable == null)
    	{
    		FormField f = null;
    		int count = 0;

            for(int i = 0; i < this.fields.count(); i++)
            {
            	FormField ff = (FormField) this.fields.get(i);

            	if (!ff.isVisible() || ff.getRawProperty("floating") != null)
            		continue;

            	if (ValueUtils.toBoolean(ff.getRawProperty("footer")))
            		continue;

            	count++;

            	if (count > 1)
            		return true;

            	f = ff;
            }

            if (f != null)
            {
            	if (f.isAlwaysValid())
            		return ((SectionField) f).isScrollable();
            	else if (f instanceof WebPageField)
            		return false;
            }
    	}
    	else
    		return ValueUtils.toBoolean(scrollable);



        return true;
    }

	@Override
	public void onLoad(Dictionary2 properties) {
		// A null dictionary keeps the current state; otherwise minimized is restored from the key
		// that getDefaultValues writes.
		if (properties == null)
			return;

		minimized = ValueUtils.toBoolean(properties.get("minimized"));
	}

	/**
	 * Most specific first: the root tries "attr.<label>.phone.landscape" (phone when compact,
	 * otherwise tablet), then every section tries "attr.phone.landscape", then plain "attr".
	 */
	protected Object resolveResponsiveValue(String attr)
	{
		String device = isCompact() ? "phone" : "tablet";
		String orientation = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";

		Object ret = null;

		if (isRoot())
			ret = getStyle(attr + "." + getEventDispatcher().getLabel() + "." + device + "." + orientation);

		if (ret == null)
			ret = getStyle(attr + "." + device + "." + orientation);

		if (ret == null)
			ret = getStyle(attr);

		return ret;
	}

	public void addExtraView(View view)
	{
		// The first view added makes the row visible; views are appended at wrap size.
		if (extraRow != null)
		{
			extraRow.setVisibility(View.VISIBLE);

			extraRow.addView(view, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public void refresh() {

		// Only the children are refreshed; super is not called.
		for(int i = 0; i < this.fields.count(); i++)
			((FormField) fields.get(i)).refresh();
	}

	@Override
	public void setValue(Object value) {

		super.setValue(value);

		if (value instanceof Dictionary2)
		{
			Dictionary2 data = (Dictionary2) value;

			for(int i = 0; i < getFields().count(); i++){

				FormField field = (FormField) getFields().get(i);

				if(field.isAlwaysValid()){

					if(field instanceof ViewModel)
					{
						Object obj = data.get(field.getStringPropertyOr("codeField", field.getId()));

						ViewModel vm = (ViewModel) field;

						// A sequence sets the ViewModel's total count and value; otherwise a
						// ViewModel that is not load-enabled is just filled.
						if (obj instanceof com.pelrizo.java.util.Sequence)
						{
							vm.setTotalCount(((com.pelrizo.java.util.Sequence) obj).count());

							field.setValue(obj);
						}
						else if (!vm.isLoadEnabled())
							field.fill();
					}
					else
						field.setValue(data);
				}
				else if(data.contains(field.getStringPropertyOr("codeField", field.getId()))){

					field.setValue(data.get(field.getStringPropertyOr("codeField", field.getId())));
				}
			}
		}
	}
}
