/*
 * Slider field control: onBeforeCreate reads range, offset, step, the tooltip flag and colours,
 * then createBody builds a seek bar with an optional min/max label row plus, depending on compact
 * mode and the tooltip flag, a value bubble above, minus/plus buttons beside it, or a number box
 * on its right. Dragging (SeekBarListener), the buttons, typing (TextInputWatcher, through the
 * bar's progress) and formula fill all reach setValue, which clamps to [offset, maxValue], stores
 * the value and pushes it back to the bar, bubble and box. The bar runs 0..maxValue, so its
 * progress equals the value.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;

public class SliderField2 extends FieldControl {
	
	/**
	 * Filled in onBeforeCreate. createBody and setValue read them, so they must be set before the body
	 * is built.
	 */
	private int minValue;
	/**
	 * Float so fractional steps work for the buttons and the drag snap; the resulting float goes
	 * through ValueUtils.toInt in setValue.
	 */
	float stepValue;
	/**
	 * Also the seek bar's max, which is why progress and value are the same number; it caps
	 * setValue and typed text and sets the number box's length.
	 */
	int maxValue;
	/**
	 * Lower clamp bound in setValue and SeekBarListener, defaulting to minValue; minValue itself
	 * only feeds the label row and progressToValue.
	 */
	int offset;
	
	/**
	 * Null until createBody runs, so setValue and setEnabledState check it first.
	 */
	protected ThumbSeekBar seekBar;
	/**
	 * Non-null only when compact mode and the tooltip are both on.
	 */
	protected ValueBubble tooltip;
	/**
	 * From showTooltip, default true; outside compact mode a true value selects the number box
	 * rather than the bubble.
	 */
	protected boolean tooltipEnabled;
	private int labelColor;
	int bubbleFillColor;
	int bubbleStrokeColor;
	int bubbleTextColor;
	private int editBorderColor;
	/**
	 * Created only when not compact and the tooltip flag is on; null in the other layouts.
	 */
	private EditText editText;

	
	
	
	/**
	 * Enabled only when the field is both enabled and editable; setEnabledState keeps that rule
	 * later.
	 */
	@SuppressLint("ClickableViewAccessibility")
    private ThumbSeekBar createSeekBar() {
		ThumbSeekBar thumbseekBar = new ThumbSeekBar(this, getContext());
		thumbseekBar.setMax(maxValue);
		thumbseekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		thumbseekBar.setEnabled(getEnabled() && isEditable());
		return thumbseekBar;
	}
	
	private LinearLayout createInfoRow(){
		
		// setPadding defaults to true, giving 15dp on both sides of the label row.
		int padding = ValueUtils.toBoolean(resolveField("setPadding", true)) ? UiHelper.dpToPxInt(15,getContext()):0;
		
		LinearLayout infoRow = new LinearLayout(getContext());
		infoRow.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// Two labels of weight 1 each split the row in halves, min at the start and max at the
		// end.
		infoRow.setWeightSum(2);
		infoRow.setPadding(padding, 0, padding, 0);
		
		infoRow.addView(createLabel(minValue, Gravity.START));
		infoRow.addView(createLabel(maxValue, Gravity.END));
		return infoRow;
	}
	
	
	private EditText createEditText(){
		EditText edit =  new EditText(getContext());
		edit.setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
		edit.setBackgroundDrawable(UiHelper.createStrokedDrawable(5, Color.TRANSPARENT, editBorderColor, getContext()));
		edit.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Allows as many digits as maxValue has: for 250, log10 is 2.39, cast to 2, plus 1 gives 3
		// characters.
		edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter ((int) Math.log10( maxValue )  + 1) });
		edit.addTextChangedListener(new TextInputWatcher(this, edit));
		return edit;
	}
	
	
	private TextView createLabel(int value , int gravity){
		TextView label = new TextView(getContext());
		label.setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT,1));
		label.setTextColor(labelColor);
		label.setGravity(gravity);
		label.setText(Integer.toString(value));
		return label;
	}
	
	@Override
	public String getLabel() {		
		return resolveKey("slidervalue");
	}
	@Override
	protected Object  createBody()
	{
		// Buttons are built only when showButtons resolves true and otherwise stay null; each
		// later branch adds them only under the same flag.
		boolean showButtons = ValueUtils.toBoolean(resolveField("showButtons", null));
		ImageView lessButton = null;
		ImageButton plusButton = null;
		
		LinearLayout container = new LinearLayout(getContext());
		container.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,  LinearLayout.LayoutParams.MATCH_PARENT));
		

		// The bubble's position needs measured widths, so it is set at pre-draw time rather than
		// here.
		if (tooltipEnabled)
			container.getViewTreeObserver().addOnPreDrawListener(new PreDrawListener2(this, container));
		
		
		if( showButtons  )	{
			// Minus
			lessButton =  new ImageView(getContext());
			lessButton.setImageResource(DrawableIds.btn_minus);
			lessButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			lessButton.setPadding(0,0,0,0);
			lessButton.setOnClickListener(new DecrementClickListener(this));
			
			// Plus
			plusButton = new ImageButton(getContext());
			plusButton.setBackgroundColor(Color.TRANSPARENT);
			plusButton.setImageResource(DrawableIds.btn_plus);
			plusButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
			plusButton.setPadding(0,0,0,0);
			plusButton.setOnClickListener(new IncrementClickListener(this));
		}
		
		LinearLayout seekbarLayout = new LinearLayout(getContext());
		seekbarLayout.setOrientation(LinearLayout.VERTICAL);
		seekBar = createSeekBar();
		seekbarLayout.addView(seekBar);
		
		// The min/max label row is shown unless showSeekBarInfo is false.
		if (ValueUtils.toBoolean(getRawProperty("showSeekBarInfo"),true) )
			seekbarLayout.addView(createInfoRow());

		
		// Three layouts: compact with tooltip puts the bubble above the bar; tooltip off gives a
		// row with optional 40dp buttons; not compact with tooltip gives bar, optional 32dp
		// buttons and the number box.
		if (isCompact() || !tooltipEnabled){
			seekbarLayout.setLayoutParams(new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			container.addView(seekbarLayout);
			if (tooltipEnabled)
			{
				// Vertical so the bubble, inserted at index 0, sits above the bar; buttons are not
				// placed in this case.
				container.setOrientation(LinearLayout.VERTICAL);
				tooltip = new ValueBubble(this,getContext(), UiHelper.dpToPxInt(20,getContext()));
				container.addView(tooltip, 0);
			}
			else if(showButtons){
				// Zero width with weight 1 lets the bar fill the space left between the two
				// fixed-size buttons.
				seekbarLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				container.setGravity(Gravity.CENTER_VERTICAL);
				int dim = UiHelper.dpToPxInt(40,getContext());
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dim, dim);
				container.addView(lessButton, 0, lp);
				container.addView(plusButton, lp);
				// Horizontal padding is removed so the track meets the buttons; top and bottom
				// padding are kept.
				seekBar.setPadding(0, seekBar.getPaddingTop(), 0, seekBar.getPaddingBottom());
			}
		}
		else{
			// Weight 3 against the number box's weight 1 gives the bar three quarters of the width
			// the buttons leave.
			seekbarLayout.setLayoutParams(new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT,3));
			container.addView(seekbarLayout);
			if(showButtons){
				int dim = UiHelper.dpToPxInt(32,getContext());
				ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dim, dim);
				container.addView(lessButton, 0, lp);
				container.addView(plusButton, lp);
				seekBar.setPadding(0, seekBar.getPaddingTop(), 0, seekBar.getPaddingBottom());
			}
			container.addView(editText= createEditText());
		}
				
		return container;
	}

	/**
	 * Must run before createBody, which reads these values; defaults are min 0, max 1, offset =
	 * min, step 1.
	 */
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		tooltipEnabled = ValueUtils.toBoolean(getRawProperty("showTooltip"),true);
		minValue = ValueUtils.toInt(resolveField("minValue", "0"));
		maxValue = ValueUtils.toInt(resolveField("maxValue", "1"));
		offset = ValueUtils.toInt(resolveField("offset", minValue));
		stepValue = ValueUtils.toFloat(resolveField("stepValue", "1"));
		labelColor = ColorUtils.parseColor("#A9A9A9");
		editBorderColor = ColorUtils.parseColor("#909090");
		bubbleFillColor = Color.WHITE;
		bubbleStrokeColor = ColorUtils.parseColor("#EAEAEA");
		bubbleTextColor = ColorUtils.parseColor("#FF0000");
	}

	@Override
	protected String getTypeKey() {
		return this.getLabel();
	}
	
	
	@Override
	protected void setEnabledState(boolean enabled){
		// Editability overrides enabled, and the null checks cover calls made before the body
		// exists.
		enabled = enabled && isEditable();
		if (seekBar != null){
		  seekBar.setEnabled(enabled);
          seekBar.setClickable(enabled);
          seekBar.setFocusable(enabled);
		}
		if (editText != null){
            editText.setEnabled(enabled);
            editText.setClickable(enabled);
            editText.setFocusable(enabled);
          }
		
	}
	
	
@Override
public void fill() {
	  String refType = this.getProperty("refType");
      String refValue = this.getProperty("refValue");
	  // Formulas that mention "(field " are skipped entirely; non-virtual fields pass the second
	  // test, while virtual ones need a non-empty refValue and either the one listed refType or
	  // editability.
	  if((!hasFormula() || !getProperty("formula").contains("(field "))
			  && (!isVirtual() || ("0000000148".equals(refType) || isEditable()) && !StringUtils.isNullOrEmpty(refValue))){
        if ( hasFormula() && !getProperty("formula").contains("(field ") ){
          // Formulas without field references are evaluated against the page's request data and
          // the result is clamped by setValue.
          Dictionary2 ctx = page.getContext().getRequestData();
          FormulaEvaluator formulaEvaluator = new FormulaEvaluator(ctx);
          this.setValue(formulaEvaluator.evaluate(getProperty("formula")));
        }
        else
          super.fill();
	  }
}
	

	/**
	 * Maps progress to a value counting from minValue: with minValue 10, progress 0 gives 10;
	 * TextInputWatcher uses it when the text is emptied.
	 */
	protected int progressToValue(int progress){
		return minValue + progress;
	}
	
	@Override
	public void invalidate() {
		super.invalidate();
		// Read-only or disabled non-virtual fields refill from their data source, so they show
		// current data instead of a stale value.
		if (!isEditable() || !getEnabled()){
			if (!isVirtual())
				fill();
		}
		
	};
	
	@Override
	public void setValue(Object value) {
		// adjust value
		int val = Math.min(maxValue, Math.max(offset, ValueUtils.toInt(value) ) );
		super.setValue(val);
		
		// Widgets are only updated once the body is built; before that only the stored value
		// changes.
		if (seekBar != null)
		{
			seekBar.setProgress(val);
			if (tooltip != null)
				tooltip.updateValue(val);
			if (editText != null)
				editText.setText(Integer.toString(val));
		}
	}
}
