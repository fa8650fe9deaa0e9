/*
 * Builds the header bar of a section field as a FrameLayout that layers an optional image, title,
 * action link and options view. Callers configure it through the public fields and setters (title,
 * options view, paddings, image size and gravity), then call buildLayout. buildLayout reads styles
 * and page values from the SectionField, creates any missing child views and adds them with
 * gravity and margins so they do not overlap. hasTitle, hasAction and hasOptions decide both
 * whether anything is built and which children appear. The action view forwards clicks to the
 * field through HeaderActionClickListener.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.fields.SectionField;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.presentation.ImageCache;

@SuppressLint("RtlHardcoded")
public class HeaderView extends FrameLayout
{
	protected BadgeView headerImage;

	public Bitmap headerBitmap;
	public SectionField field = null;

	public View optionsView = null;
	public TextView actionView = null;
	public TextLabel titleView = null;

	public int imageSize = 32;
	String title = null;
	public int imageGravity = Gravity.LEFT;

	/**
	 * Padding arrays are ordered left, top, right, bottom, as passed to setPadding.
	 */
	private int[] imagePadding = new int[] { 0, 10, 10, 5 };
	private int[] titlePadding = new int[] { 0, 0, 0, 0 };

	public HeaderView(Context context, SectionField f) 
	{
		super(context);

		this.field = f;
		int padding = UiHelper.dpToPxInt(5, context);

		// The constructor replaces the initial values with 5 dp, converted by UiHelper, on every
		// side except the left.
		imagePadding = new int[] { 0, padding, padding, padding };
		titlePadding = new int[] { 0, 0, 0, 0 };
    }

	public void buildLayout() 
	{
		String key;

		// With no title, action or options, the header stays empty and keeps its default
		// background.
		if (this.hasTitle() || this.hasAction() || this.hasOptions()) 
		{
			this.setBackgroundColor(this.field.getColorAttribute("headerBackgroundColor",Color.TRANSPARENT));

			if (this.headerImage == null) 
			{
				// The bitmap is looked up in this order: the field's uiResourceCode property, the
				// field id, then the image cache under "<id>-header.png". A bitmap set on
				// headerBitmap beforehand skips the lookup.
				if (this.headerBitmap == null) 
				{
						key = this.field.getProperty("uiResourceCode");
						this.headerBitmap = UiHelper.loadBitmap(key,this.field.getPage().getKernel());
				}

				if (this.headerBitmap == null) 
				{
						key = this.field.getId();
						this.headerBitmap = UiHelper.loadBitmap(key,this.field.getPage().getKernel());
				}

				if (this.headerBitmap == null) 
				{
						key = this.field.getId() + "-header.png";
						this.headerBitmap = (Bitmap) ImageCache.get(key);
				}

				// A bitmap the cache reports as missing is treated as absent, so no image view is
				// created.
				if (this.headerBitmap != null && !ImageCache.isMissing(this.headerBitmap)) 
				{
						this.headerImage = new BadgeView(this.getContext());
						this.headerImage.setPadding(this.imagePadding[0],this.imagePadding[1],this.imagePadding[2],this.imagePadding[3]);
						this.headerImage.setImageBitmap(this.headerBitmap);
				}
			}

			if (this.titleView == null)
			{
				if (this.hasTitle()) 
				{
						this.titleView = new TextLabel(this.getContext(),this.title);

						this.titleView.setPadding(this.titlePadding[0],this.titlePadding[1],this.titlePadding[2],this.titlePadding[3]);
						this.titleView.setBackgroundColor(Color.TRANSPARENT);

						int color = this.field.getColorAttribute("headerTitleTextColor",ColorUtils.parseColor("#4D4D4D"));
						this.titleView.setTextColor(color);

						float fontSize = this.field.getDimension("headerTitleTextSize",TextSizes.getSmallMediumFontSize());
						// The title is bold unless the headerTitleFontBold style is set to false.
						boolean fontBold = ValueUtils.toBoolean(this.field.getStyleOr("headerTitleFontBold",true));

						if (fontBold)
						{
							this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
						}

						this.titleView.setGravity(Gravity.CENTER);
						// The size from headerTitleTextSize is applied in dp.
						this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				}
			}

			if (this.actionView == null)
			{
				if (this.hasAction())
				{
					this.actionView = new TextView(this.getContext());

					this.actionView.setBackgroundDrawable(null);
					this.actionView.setGravity(Gravity.RIGHT);

					// The action label comes from the page value "<action>.name", passed through
					// ResourceManager.resolveKey.
					String name = this.field.getPage().getValue(this.field.getAction() + ".name");
					name = ResourceManager.resolveKey(name);

					boolean small = false;

					// With no label and no action resource, a compact 60 dp wide "»" button is
					// shown instead of text.
					if (name == null || name.length() == 0)
					{
						small = !this.hasActionResource();

						if (small)
						{
							int minWidth = UiHelper.dpToPxInt(60,this.getContext());
							this.actionView.setWidth(minWidth);
						}
					}

					if (small)
					{
						int color = this.field.getColorAttribute("headerActionTextColor",ColorUtils.parseColor("#4D4D4D"));
						this.actionView.setTypeface(Typeface.DEFAULT_BOLD);
						this.actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getHugeFontSize());
						this.actionView.setTextColor(color);
						this.actionView.setText("»");
						this.actionView.setGravity(Gravity.CENTER);
						this.actionView.setBackgroundResource(DrawableIds.selectable_view);
					
					}
					else
					{
						SpannableStringBuilder ssb = new SpannableStringBuilder(name == null ? "" : name);
						int color = this.field.getColorAttribute("headerActionTextColor",ColorUtils.parseColor("#4D4D4D"));
						// The label is drawn at 14 dp, underlined and in the
						// headerActionTextColor, across its whole length.
						ssb.setSpan(new AbsoluteSizeSpan(14, true), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

						ssb.setSpan(new UnderlineSpan(), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						ssb.setSpan(new ForegroundColorSpan(color), 0, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

						this.actionView.setGravity(Gravity.CENTER);
						this.actionView.setText(ssb);
					}
				}
			}

			int width;
			int height;

			if (this.actionView != null) 
			{
					width = ViewGroup.LayoutParams.WRAP_CONTENT;
					height = ViewGroup.LayoutParams.FILL_PARENT;

					// The action sits at the right edge at full height; the options view is also
					// placed at the right, so both share that edge.
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height,Gravity.RIGHT);

					this.actionView.setOnClickListener(new HeaderActionClickListener(this));
					this.addView(this.actionView, params);
			}

			if (this.optionsView != null)
			{
				width = ViewGroup.LayoutParams.WRAP_CONTENT;
				height = ViewGroup.LayoutParams.FILL_PARENT;

				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height,Gravity.RIGHT);

				if (this.optionsView instanceof LinearLayout) 
				{
						boolean hasActionResource = this.hasActionResource();

						if (hasActionResource) 
						{
							// When an action resource exists, each child of a LinearLayout options
							// view is forced to a 32 dp square. A 5 dp margin goes on the left
							// when the image gravity is RIGHT and on the right when it is LEFT.
							int dim = UiHelper.dpToPxInt(32, this.getContext());

							for (int i = 0; i < ((LinearLayout)this.optionsView).getChildCount(); i++) 
							{
									View child = ((LinearLayout)this.optionsView).getChildAt(i);
									child.setLayoutParams(new LinearLayout.LayoutParams(dim,dim));
							}

							if (this.imageGravity == Gravity.RIGHT) 
							{
									params.setMargins(UiHelper.dpToPxInt(5,this.getContext()),0,0,0);
							}
							else if (this.imageGravity == Gravity.LEFT) 
							{
									params.setMargins(0,0,UiHelper.dpToPxInt(5,this.getContext()),0);
							}
						}
				}

				this.addView(this.optionsView,params);
			}

			// imageSize is held in dp and converted here; the pixel value also sets the title's
			// left offset below.
			int imageSize = UiHelper.dpToPxInt(this.imageSize,this.getContext());

			if (this.headerImage != null) 
			{
					width = imageSize;
					height = imageSize;

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height,this.imageGravity);

					// A right-aligned image gets a 5 dp right margin; otherwise, compact fields
					// give the image a 5 dp left margin.
					if (this.imageGravity == Gravity.RIGHT) 
					{
							params.setMargins(0,0,UiHelper.dpToPxInt(5,this.getContext()),0);
					}
					else if (this.field.isCompact()) 
					{
							params.setMargins(UiHelper.dpToPxInt(5,this.getContext()),0,0,0);
					}

					this.addView(this.headerImage, params);
			}

			if (this.titleView != null) 
			{
					width = ViewGroup.LayoutParams.WRAP_CONTENT;
					height = ViewGroup.LayoutParams.FILL_PARENT;

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height,Gravity.LEFT | Gravity.CENTER_VERTICAL);

					if (this.headerImage != null && this.imageGravity == Gravity.LEFT) 
					{
							// The title starts past a left image: if UiHelper gives 64 px for 32
							// dp and 10 px for 5 dp, the left margin is 74 px.
							params.leftMargin = imageSize + UiHelper.dpToPxInt(5,this.getContext());
					}

					this.addView(this.titleView, params);
			}
		}
	}

	public boolean hasTitle() 
	{
		return this.title != null && this.title.length() > 0;
	}

	public boolean hasAction() 
	{
		return !StringUtils.isNullOrEmpty(this.field.getAction());
	}

	public boolean hasActionResource()
	{
		// The page value under "<view id>.action.resource" is only the default; the field's
		// action.resource property overrides it.
		String def = this.field.getPage().getValue(this.getId() + ".action.resource");
		String value = this.field.getStringPropertyOr("action.resource",def);

		return !StringUtils.isNullOrEmpty(value);
	}

	public boolean hasOptions() 
	{
		return this.optionsView != null;
	}

	public void setImagePadding(int left, int top, int right, int bottom) 
	{
		this.imagePadding = new int[] { left, top, right, bottom };
	}

	public void setTitlePadding(int left, int top, int right, int bottom) 
	{
		this.titlePadding = new int[] { left, top, right, bottom };
	}

	public void setOptionsView(View optionsView)
	{
		this.optionsView = optionsView;
	}

	public void setTitle(String title)
	{
		this.title = title;

		// A title set after buildLayout updates the existing label; before that, it is only stored
		// for buildLayout.
		if (this.titleView != null)
		{
			this.titleView.setText(title);
		}
	}
}
