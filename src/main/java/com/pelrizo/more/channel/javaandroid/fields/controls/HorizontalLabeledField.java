package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrizo.more.channel.javaandroid.fields.TextField2;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class HorizontalLabeledField extends BaseFieldView {

	public HorizontalLabeledField(Context context) {
		super(context);
	}
	
	public HorizontalLabeledField(Context context, FieldControl field) {
		super(context, field);
	}

	@Override
	public String getLabel() {
		return "horizontal";
	}

	@Override
	protected void initialize() {
		// The base setup runs first, so the settings below are applied after it.
		super.initialize();
		// Hide bottom line
		hideBottomLine = true;
		// Horizontal orientation
		setOrientation(HORIZONTAL);
	}

	@Override
	protected LinearLayout.LayoutParams getControlParams() {
		// If the field is an instance of text field and it is editable, "fill"
		if (field instanceof TextField2 && field.isEditable()) {
			// An editable text field takes all remaining width: width 0 with weight 1.
			return new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		}
		// Otherwise, if the field is centered, just wrap the content
		return centered ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) :
			new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
	}
	
	@Override
	protected int getLabelWidth() {
		int labelWidth;
		
		// Check if its wrapping the content
		String tmp = (String) field.getStyle("labelWidth");
		// "auto" wraps the label. Any other value is read as dp, e.g. "120" gives 120 dp in
		// pixels.
		if (!StringUtils.isEmpty(tmp)) {
			// Not empty, set label width
			labelWidth = "auto".equals(tmp) ?
					LayoutParams.WRAP_CONTENT : UiHelper.dpToPxInt(
							ValueUtils.toInt(tmp), getContext());
		} else {
			// Empty value, check if it is an instance of image
			int standardWidthDp = field.isCompact() ? 130 : 200;
			// Without a style, an image value gets 36 dp. Other values get 130 dp when compact and
			// 200 dp otherwise.
			labelWidth = UiHelper.dpToPxInt(field.getComputedValue() instanceof ImageView ? 36 : standardWidthDp, getContext());
		}
		return labelWidth;
	}
}
