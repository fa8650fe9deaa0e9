/*
 * Draws one completion row: a title, an expand toggle on the right, and up to four value bars with
 * their labels. Bars are spread over a top and a bottom row, with optional separators. setData
 * discards the previous bar, label and separator views and builds new ones, but attaching and
 * positioning happen in onLayout. There bar widths are scaled against the largest visible value
 * and each label is placed above or below its bar. The expand toggle flips expandButtonMode and
 * reports expansion or collapse of the stored position to the CompletionItemListener delegate.
 * onMeasure fixes the height from the current Style.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.charts.completion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.ValueUtils;

/**
 * Class to render the item to a ChartCompletionAdapter.
 * 
 */
@SuppressLint("DrawAllocation") public class ContainerChartCompletionCtrlItemView extends FrameLayout {
	public ContainerChartCompletionCtrlItemView(Context context) { super(context); }
	
	/**
	 * Values beyond the first four are dropped by setData.
	 */
	protected static final int MAX_VISIBLE_VALUES = 4;
	protected static final int HORIZONTAL_PADDING = 10;
	protected static final int VERTICAL_PADDING = 5;
	protected static final int LARGE_BAR_HEIGHT = 16;
	protected static final int SMALL_BAR_HEIGHT = 8;
	protected static final int LABEL_TEXT_SIZE = 12;
	
	protected TextLabel titleLabel;
	protected Sequence barViews;
	protected Sequence valueLabels;
	protected Sequence separatorViews;
	protected Sequence values;
	protected Sequence labels;
	protected Sequence colors;
	/**
	 * Largest of the visible values. maxValueIndex points at its bar, or stays -1 when no value
	 * reaches Float.MIN_VALUE.
	 */
	protected float maxValue;
	/**
	 * Stored by onMeasure, so onLayout can measure the children it adds late with the same specs.
	 */
	protected int heightMeasureSpec;
	protected int widthMeasureSpec;
	protected int maxValueIndex;
	protected Style itemStyle = Style.Header;
	/**
	 * Group index reported to the delegate on expand and collapse.
	 */
	protected int position;
	/**
	 * Set only for header views; the expand toggle calls through it.
	 */
	protected CompletionItemListener delegate;
	
	boolean expandButtonVisible = false;
	/**
	 * True means the next toggle asks for expansion.
	 */
	boolean expandButtonMode = false;
	
	/**
	 * Created lazily by getExpandButton.
	 */
	private ToggleButton expandButton;
	
	/**
	 * Sets the expand button mode and notifies the delegate.
	 */
	private void notifyExpandChanged() {
		// The mode before flipping decides the event. Previously in expand mode reports
		// onItemExpanded; otherwise it reports onItemCollapsed. A delegate must have been set.
		boolean prevMode = expandButtonMode;
		
		setExpandButtonMode(!this.expandButtonMode);
		
		if(prevMode) {
			delegate.onItemExpanded(this, position);
		} else {
			delegate.onItemCollapsed(this, position);
		}
	}

	/**
	 * Removes the views that are currently laid out.
	 */
	protected void removeViews(Sequence views) {
		for (int i = 0; i < views.count(); i++) {
			View view = (View)views.get(i);
			
			// Skips the null placeholders that separatorViews holds for bars without a separator.
			if(view != null) {
				removeView(view);
			}
		}
	}
	
	/**
	 * Sets the values to be shown on the view, and removes previously added views that
	 * conflict with the new data.
	 * @param values The numeric values.
	 * @param labels The formatted labels.
	 * @param colors The colors associated with each of the values.
	 */
	public void setData(Sequence values, Sequence labels, Sequence colors) {
		
		// Old child views are removed first, so a recycled view never shows bars from a previous
		// row.
		if(barViews != null) {
			removeViews(barViews);
			barViews = null;
		}
		
		if(valueLabels != null) {
			removeViews(valueLabels);
			valueLabels = null;
		}
		
		if(separatorViews != null) {
			removeViews(separatorViews);
			separatorViews = null;
		}
		
		int visibleBars = Math.min(values.count(), MAX_VISIBLE_VALUES);
		
		// With zero or one value no bars are drawn. barViews stays null, so onLayout stops after
		// the title and the expand button.
		if(visibleBars < 2) {
			this.values = null;
			this.labels = null;
			this.colors = null;
			
			return;
		}
		
		// Only values and labels are cut to four. The colors are kept whole, but they are only
		// read for indices below visibleBars.
		if(values.count() > MAX_VISIBLE_VALUES) {
			Sequence valuesL = new ArrayList();
			Sequence labelsL = new ArrayList();
			
			for (int i = 0; i < MAX_VISIBLE_VALUES; i++) {
				valuesL.add(values.get(i));
				labelsL.add(labels.get(i));
			}
			
			values = valuesL;
			labels = labelsL;
		}
		
		this.values = values;
		this.labels = labels;
		this.colors = colors;
		
		this.maxValueIndex = -1;
		this.maxValue = Float.MIN_VALUE;
		
		for (int i = 0; i < visibleBars; i++) {
			float value = ValueUtils.toFloat(values.get(i));
			
			// The comparison uses >=, so ties go to the later index. Example: values 2, 5, 5, 1
			// give maxValue 5 and maxValueIndex 2.
			if(value >= maxValue) {
				maxValue = value;
				maxValueIndex = i;
			}
		}
		
		Sequence valueLabels = new ArrayList();
		Sequence barViews = new ArrayList();
		Sequence separatorViews = new ArrayList();
		
		for (int i = 0; i < visibleBars; i++) {
			View value = new View(getContext());
			value.setBackgroundColor(getColor(i));
			barViews.add(value);
			// Width 1 is a placeholder, since onLayout sets the real width. Height is the large or
			// small bar height, depending on the row.
			value.setLayoutParams(new FrameLayout.LayoutParams(1, UiHelper.dpToPxRounded(getContext(), getBarHeight(i, visibleBars))));
			
			TextLabel valueLabel = new TextLabel(getContext(), (String)labels.get(i));
			valueLabel.setBackgroundColor(Color.TRANSPARENT);
			valueLabel.setTextColor(getBarColor(i, visibleBars));
			valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LABEL_TEXT_SIZE);
			valueLabel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			valueLabels.add(valueLabel);
			
			if(hasSeparator(i, visibleBars)) {
				View separator = new View(getContext());
				// Separators are attached at once, with the value label's line height as their
				// height. Bars and labels are attached in onLayout.
				addViewInLayout(separator, -1, new FrameLayout.LayoutParams(1, valueLabel.getLineHeight()), true);
				separator.setBackgroundColor(ColorUtils.parseColor("#4D4D4D"));
				separatorViews.add(separator);
			} else {
				// The null keeps separatorViews index-aligned with barViews and valueLabels.
				separatorViews.add(null);
			}
		}
		
		this.barViews = barViews;
		this.valueLabels = valueLabels;
		this.separatorViews = separatorViews;
		
		// Forces onLayout to attach and place the new views.
		requestLayout();
	}
	
	/**
	 * Returns true if the bar is on the top row.
	 */
	protected boolean isTopRow(int index, int totalBarCount) {
		boolean topSlot = true;
		
		// With two bars: index 0 bottom, 1 top. With three: 0 bottom, 1 and 2 top. With four: 0
		// and 2 bottom, 1 and 3 top.
		switch(index) {
		case 0:
			topSlot = false;
		break;
		case 1:
			topSlot = true;
		break;
		case 2:
			if(totalBarCount == 3) {
				topSlot = true;
			} else {
				topSlot = false;
			}
		break;
		case 3:
			topSlot = true;
		break;
		}
		
		return topSlot;
	}
	
	/**
	 * Returns the text color of the value label at the specified index.
	 */
	protected int getBarColor(int index, int totalBarCount) {
		int value = 0;
		
		// Two bars use the fixed text color for both labels. Three bars color only index 0 with
		// its series color. Four bars color indices 0 and 2, the bottom row.
		if(totalBarCount == 2) {
			return ColorUtils.parseColor("#4D4D4D");
		}
		
		if(totalBarCount == 3) {
			if(index == 0) {
				value = getColor(index);
			} else {
				value = ColorUtils.parseColor("#4D4D4D");
			}
			
			return value;
		}
		
		if(index == 0 || index == 2) {
			value = getColor(index);	
		} else {
			value = ColorUtils.parseColor("#4D4D4D");
		}
		
		return value;
	}
	
	/**
	 * Returns true if the value at the specified index gets a separator.
	 */
	protected boolean hasSeparator(int index, int totalBarCount) {
		// Only with four bars. A separator always follows bar 1, and follows bar 3 unless bar 3
		// holds the maximum.
		return totalBarCount == 4 && (index == 1 || (index == 3 && maxValueIndex != 3));
	}
	
	/**
	 * Returns the height of the bar at the specified index.
	 */
	protected int getBarHeight(int index, int totalBarCount) {
		return isTopRow(index, totalBarCount) ? LARGE_BAR_HEIGHT : SMALL_BAR_HEIGHT;
	}
	
	/**
	 * Scales the value at the specified index to the specified width, relative to the largest value.
	 */
	protected int scaleValue(int index, int barWidth) {
		int scaledValue = barWidth;
		
		// A non-positive maximum draws every bar at zero width. The maximum bar takes the full
		// width.
		if(maxValue <= 0) {
			scaledValue = 0;
		} else if(index != maxValueIndex)  {
			float value = (Float)values.get(index);
			// Truncates toward zero. Example: barWidth 300, maxValue 5, value 2 gives 120. The
			// cast requires the stored values to be Float.
			scaledValue = (int)(value * barWidth / this.maxValue);
		} else {
			scaledValue = barWidth;
		}
		
		return scaledValue;
	}
	
	/**
	 * Returns the button that will be used to notify when the user wants to expand and collapse the child items.
	 */
	public Button getExpandButton() {
		if(expandButton == null)  {
			expandButton = new ToggleButton(getContext());
			expandButton.setBackgroundColor(ColorUtils.parseColor("#EDEDED"));
			expandButton.setTextOn("-");
			expandButton.setTextOff("+");
			// The checked state is taken from expandButtonMode only when the button is created.
			expandButton.setChecked(!this.expandButtonMode);
			expandButton.setOnCheckedChangeListener(new ExpandToggleListener(this));
		}
		
		return expandButton;
	}

	/**
	 * Gets the current style applied.
	 */
	public Style getItemStyle() {
		return itemStyle;
	}

	/**
	 * Gets the item label.
	 */
	public TextLabel getTitleLabel() {
		if(titleLabel == null) {
			titleLabel = new TextLabel(getContext(), "");
			titleLabel.setBackgroundColor(Color.TRANSPARENT);
			// The font size follows the style at the moment of creation only, so call setItemStyle
			// before the first getTitleLabel.
			if(itemStyle == Style.Header) {
				titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getMediumFontSize());
			} else {
				titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getSmallMediumFontSize());
			}

			addView(titleLabel);
		}
		
		return titleLabel;
	}
	
	protected int getColor(int index) {
		return (Integer)colors.get(index);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		// Expects getTitleLabel to have been called before layout, because titleLabel is used here
		// without a null check.
		if(titleLabel.getParent() == null) {
			addViewInLayout(titleLabel, -1, titleLabel.getLayoutParams(), true);
			
			measureChildWithMargins(titleLabel, widthMeasureSpec, 0, heightMeasureSpec, 0);
		}
		
		int x = HORIZONTAL_PADDING;
		int y = VERTICAL_PADDING;
		int width = titleLabel.getMeasuredWidth();
		int height = titleLabel.getMeasuredHeight();
		LayoutParams params = (LayoutParams)titleLabel.getLayoutParams();
		
		titleLabel.layout(x, y, x + width + params.leftMargin + params.rightMargin, y + height + params.topMargin + params.bottomMargin);
		
		// Example: a height of 270 px, a large bar of 48 px and a small bar of 24 px give barY =
		// 111 + 24 = 135.
		float barY = (float)Math.rint((bottom - top - UiHelper.dpToPxRounded(getContext(), LARGE_BAR_HEIGHT)) * 0.5 + UiHelper.dpToPxRounded(getContext(), SMALL_BAR_HEIGHT));
		
		if(getExpandButton().getParent() == null) {
			addViewInLayout(getExpandButton(), -1, titleLabel.getLayoutParams(), true);
		}
		
		// Measured with unspecified specs, so the button takes its natural size. It is then
		// right-aligned and vertically centered.
		measureChildWithMargins(getExpandButton(), 0, 0, 0, 0);
		
		x = right - getExpandButton().getMeasuredWidth() - HORIZONTAL_PADDING;
		y = (int)((bottom - top - getExpandButton().getMeasuredHeight()) * 0.5);
		width = getExpandButton().getMeasuredWidth();
		height = getExpandButton().getMeasuredHeight();
		
		getExpandButton().layout(x, y, x + width, y + height);
		// The button stays laid out even when invisible. Bar width only gives up room for it when
		// it is visible.
		getExpandButton().setVisibility(expandButtonVisible ? VISIBLE : INVISIBLE);
		
		if(barViews == null) {
			return;
		}
		
		int totalBarCount = barViews.count();
		int totalBarWidth = right - left - (expandButtonVisible ? getExpandButton().getMeasuredWidth() + HORIZONTAL_PADDING : 0);
		
		// Bars are laid out from last to first, so bar 1 already has its bounds when bar 0 aligns
		// to it.
		for(int i = totalBarCount - 1; i >= 0; i--) {
			View barView = (View)barViews.get(i);
			
			if(barView.getParent() == null) {
				addViewInLayout(barView, -1, barView.getLayoutParams(), true);
				measureChildWithMargins(barView, widthMeasureSpec, 0, heightMeasureSpec, 0);
			}
			
			Rect barViewLayout = new Rect();
			
			UiHelper.createRectF(0f, barY, scaleValue(i, totalBarWidth), barView.getMeasuredHeight()).round(barViewLayout);
			// Shrinks the bar by HORIZONTAL_PADDING on both the left and the right.
			barViewLayout.inset(HORIZONTAL_PADDING, 0);
			
			if(!isTopRow(i, totalBarCount)) {
				// Bottom-row bars move down by the small bar height in pixels.
				barViewLayout.offset(0, UiHelper.dpToPxRounded(getContext(), SMALL_BAR_HEIGHT));
				
				if(i == 0 && totalBarCount > 2) {
					// Align the right edge with the next bar
					View alignWith = (View)barViews.get(i + 1);
					Rect rectAlignWith = new Rect(alignWith.getLeft(), alignWith.getTop(), alignWith.getRight(), alignWith.getBottom());
					int w;
					
					w = barViewLayout.width();
					barViewLayout.left = rectAlignWith.right - w;
					barViewLayout.right = barViewLayout.left + w;
				}
			}
			
			barView.layout(barViewLayout.left, barViewLayout.top, barViewLayout.right, barViewLayout.bottom);

			TextLabel valueLabel = (TextLabel)valueLabels.get(i);
			
			if(valueLabel.getParent() == null) {
				addViewInLayout(valueLabel, -1, valueLabel.getLayoutParams(), true);
				measureChildWithMargins(valueLabel, 0, 0, 0, 0);
			}
			
			Rect valueLabelLayout = new Rect();
			
			UiHelper.createRectF(barViewLayout.right - 3, barViewLayout.bottom, valueLabel.getMeasuredWidth(), valueLabel.getMeasuredHeight()).round(valueLabelLayout);
			// The label is right-aligned with its bar's end but never starts left of the bar. The
			// vertical position is set just below.
			valueLabelLayout.offsetTo(Math.max(barViewLayout.right - valueLabel.getMeasuredWidth(), barViewLayout.left), 0);
			
			if(!isTopRow(i, totalBarCount)) {
				// Bottom-row labels sit under their bar; top-row labels sit directly above it.
				valueLabelLayout.top = barViewLayout.bottom;
				valueLabelLayout.bottom = barViewLayout.bottom + valueLabel.getMeasuredHeight();
			} else {
				valueLabelLayout.top = barViewLayout.top - valueLabel.getMeasuredHeight();
				valueLabelLayout.bottom = barViewLayout.top;
			}

			valueLabel.layout(valueLabelLayout.left, valueLabelLayout.top, valueLabelLayout.right, valueLabelLayout.bottom);
			
			if(hasSeparator(i, totalBarCount)) {
				Object item = separatorViews.get(i);
				
				if(item != null) {
					View separator = (View)item;
					
					if(separator.getParent() == null) {
						addViewInLayout(separator, -1, valueLabel.getLayoutParams(), true);
						measureChildWithMargins(separator, widthMeasureSpec, 0, heightMeasureSpec, 0);
					}
					
					Rect separatorLayout = new Rect();
					
					UiHelper.createRectF(barViewLayout.right - 1, barViewLayout.top, separator.getMeasuredWidth(), valueLabel.getMeasuredHeight()).round(separatorLayout);
					// Moves the separator up by its own measured height, so it sits above the bar
					// next to the top-row label.
					separatorLayout.offset(0, -separator.getMeasuredHeight());
					
					separator.layout(separatorLayout.left, separatorLayout.top, separatorLayout.right, separatorLayout.bottom);
				}
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		this.widthMeasureSpec = widthMeasureSpec;
		// The width is whatever the parent offers, but the height is always exactly the style's dp
		// value: 90 for Header, 75 for Child.
		this.heightMeasureSpec = MeasureSpec.makeMeasureSpec(UiHelper.dpToPxInt(itemStyle.value, getContext()), MeasureSpec.EXACTLY);
		
		super.onMeasure(widthMeasureSpec, this.heightMeasureSpec);
	}

	/**
	 * Sets the delegate that receives the events triggered through this view.
	 */
	public void setDelegate(CompletionItemListener delegate) {
		this.delegate = delegate;
	}

	/**
	 * Sets the visualization mode for the expand button.
	 */
	public void setExpandButtonMode(boolean b) {
		this.expandButtonMode = b;
	}

	/**
	 * Sets whether the view displays the expand button.
	 */
	public void setIsExpandButtonVisible(boolean b) {
		this.expandButtonVisible = b;
	}

	/**
	 * Sets the style associated with this view.
	 */
	public void setItemStyle(Style itemStyle) {
		this.itemStyle = itemStyle;
	}

	/**
	 * Sets the position of the view.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	/**
	 * The expected height for each of the completion items.
	 * 
	 */
	public enum Style {
		Header(90),
		Child(75);
		
		public final int value;
		
		private Style(int value) {
			this.value = value;
		}
		
		public static Style getByValue(int value) {
			for (Style iter : values()) {
				if(iter.value == value) {
					return iter;
				}
	        }

	        // Reached for any number other than 90 or 75, for example 80.
	        throw new IllegalArgumentException("There is no 'Style' enum with this value");
		}
	}
}
