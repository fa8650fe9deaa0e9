/*
 * Shows one aggregate result from a grouped query as a large number, with the field's name below
 * it and an optional image beside it. onBeforeCreate picks an integer or decimal format and
 * default box styling. createBody builds the nested layouts and keeps the value text view.
 * setValue later takes the aggregate from the first result row and renders it through toText.
 * Tapping the text column fires the field's action, while the inherited list header and action
 * buttons are left out.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.AutoFitTextView;
import com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.database.LocalizedPresentation;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

import java.io.ByteArrayInputStream;

public class EntityOperationField extends SearchableListField {
	
	/**
	 * Holds the rendered result; it is created in createBody and written by setValue, so setValue
	 * needs createBody to have run first.
	 */
	protected TextView entityOperationText;
	
	@Override
	public String getLabel() {
		return super.resolveKey("entityOperation");
	}
	
	@Override
    protected Object createBody() {
		
		// The parent's body becomes the outer horizontal row; the text column takes all spare
		// width (width 0, weight 1) and the optional image sits at its right.
		LinearLayout horizontalLayout = (LinearLayout) super.createBody();
		horizontalLayout.setGravity(Gravity.CENTER);
		horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The click listener goes on the text column only, not on the outer row or the image.
		layout.setOnClickListener(new EntityOperationClickListener(this));
		horizontalLayout.addView(layout, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		
		entityOperationText = new AutoFitTextView(getContext());
		entityOperationText.setTextColor(textColor);
		entityOperationText.setTextSize(getDimension("fontSize", TextSizes.getHugeFontSize()));
		// Alignment reads textAlign first, then textAlignment, then falls back to left; vertical
		// centering is always added.
		entityOperationText.setGravity(getAlignmentAttribute("textAlign", getAlignmentAttribute("textAlignment", Gravity.LEFT)) | Gravity.CENTER_VERTICAL);
		
		// Height 0 with weight 1 lets the value text fill whatever column height the label leaves.
		layout.addView(entityOperationText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		
		TextView labelText = new AutoFitTextView(getContext());
		labelText.setText(getName());
		labelText.setTextColor(getColorAttribute("labelColor", textColor));
		labelText.setTextSize(getDimension("labelFontSize", TextSizes.getSmallFontSize()));
		labelText.setGravity(getAlignmentAttribute("labelTextAlign", Gravity.LEFT));
		layout.addView(labelText);
		
		// When uiResourceCode is set, its bytes are decoded as a bitmap at the screen's density
		// and shown in a 50 dp square, scaled to fit.
		if (!StringUtils.isNullOrEmpty(getProperty("uiResourceCode"))) {
			Resources res = getContext().getResources();
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inTargetDensity = res.getDisplayMetrics().densityDpi;
			Bitmap bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(getBytes(getProperty("uiResourceCode"))), null, o);
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ScaleType.FIT_CENTER);
			imageView.setImageBitmap(bitmap);
			int size = UiHelper.dpToPxInt(50f, getContext());
			horizontalLayout.addView(imageView, size, size);
		}
		
        return horizontalLayout;
    }
    
	@Override
	public void onInit() {
		// The parent init runs first; then the body view's layout height is forced to match its
		// parent.
		super.onInit();
		
		((View) getBodyView()).getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
	}
	
	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		
		// Applies only when no format is configured: a count operation renders as an integer, any
		// other operation as a decimal.
		if (StringUtils.isNullOrEmpty(getProperty("format"))) {
			if ("count".equals(getProperty("group.operation.0")))
				putValue("format", "int");
			else
				putValue("format", "float");
		}
		
		// Each box style keeps a configured value and otherwise defaults to 5 for margins and
		// padding, 4 for the corner radius, and a white background.
		putConfig("marginLeft", getStyleOr("marginLeft", 5));
		putConfig("marginRight", getStyleOr("marginRight", 5));
		putConfig("marginTop", getStyleOr("marginTop", 5));
		putConfig("marginBottom", getStyleOr("marginBottom", 5));
		putConfig("paddingLeft", getStyleOr("paddingLeft", 5));
		putConfig("paddingRight", getStyleOr("paddingRight", 5));
		putConfig("paddingTop", getStyleOr("paddingTop", 5));
		putConfig("paddingBottom", getStyleOr("paddingBottom", 5));
		putConfig("borderRadius", getStyleOr("borderRadius", 4));
		putConfig("backgroundColor", getStyleOr("backgroundColor", "#FFFFFF"));
	}
	
	@Override
	public int getLevel() {
		return -1;
	}
	
	@Override
	public void addHeader() {
		// No header
	}
	
	@Override
	protected View createActionButtons() {
		return null;
	}
	
	@Override
	public String toText(Object value) {
		String result;
		// Hidden content or a null value shows "0". Otherwise a non-empty format with a non-empty
		// value goes through the localized formatter with the form values; anything else uses the
		// parent's text.
		if (!ValueUtils.toBoolean(getRawProperty("hideContent")) && value != null) {
			String format = getProperty("format");
			if (!StringUtils.isNullOrEmpty(format) && !StringUtils.isNullOrEmpty(value.toString()))
				result = LocalizedPresentation.resolve((Object) format, (Object) page.getKernel(), (Object) value.toString(), formValues);
			else
				result = super.toText(value);
		}
		else
			result = "0";
		
		return result;
	}
	
	@Override
	public void setValue(Object value) {
		Object valObj = 0;
		// A non-sequence or empty result leaves the value at 0. Otherwise the first row is read as
		// a dictionary under the alias from group.operationValueAlias.0, which defaults to
		// "value.0".
		if (value instanceof Sequence && ((Sequence) value).count() > 0) {
			String valueAlias = getStringPropertyOr("group.operationValueAlias.0", "value.0");
			valObj = ((Dictionary2) ((Sequence) value).get(0)).get(valueAlias);
		}
		// Rendering goes through toText, so hideContent and the format apply here as well.
		entityOperationText.setText(toText(valObj));
	}
}
