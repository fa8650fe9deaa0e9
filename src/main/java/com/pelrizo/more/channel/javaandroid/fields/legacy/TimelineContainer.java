/*
 * Timeline-style list field that shows records as sections of entries and reports type 0000000136.
 * createBody lays a fixed header overlay over the inherited list body: an edge dot, the list's
 * inflated section header and a divider line. It also installs TimelineScrollListener, which
 * resizes the dot in the first visible row during scrolling. Before creation the field finds the
 * field whose codeField, or id, equals ruleLabel. setValue then uses that field to turn each
 * record's ruleLabel value into text, reduces each entry's description to a Sequence or null, and
 * marks every entry expanded.
 */
package com.pelrizo.more.channel.javaandroid.fields.legacy;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.channel.javaandroid.fields.FixedField;
import com.pelrizo.more.channel.javaandroid.fields.controls.SectionListView;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.ContainerGridAdapter;
import com.pelrizo.more.channel.javaandroid.fields.controls.adapters.RoundedSectionAdapter;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.ExpandableFieldRow;
import com.pelrizo.more.channel.javaandroid.fields.controls.expandable.RowGridView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.StringUtils;

@SuppressLint("RtlHardcoded") public class TimelineContainer extends FixedField {
	
	/**
	 * Builds the dot column: two equal halves, the top white and the bottom with no background,
	 * with a light grey dot centred over them. The dot is a RoundRectShape whose eight corner
	 * radii equal half its size (a 10dp square with 5dp radii), so it draws as a circle.
	 */
	private FrameLayout createEdgeShadow()
	{
		FrameLayout wrapper = new FrameLayout(context2);
		LinearLayout outer = new LinearLayout(context2);
		outer.setOrientation(LinearLayout.VERTICAL);
		wrapper.addView(outer,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		outer.addView(new LinearLayout(context2), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f));
		outer.addView(new LinearLayout(context2), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.5f));
		outer.setOrientation(LinearLayout.VERTICAL);
		
		
		((LinearLayout)outer.getChildAt(0)).setBackgroundColor(Color.WHITE);
		View bottomView = new View(context2);
		bottomView.setBackgroundColor(Color.LTGRAY);
		
		LinearLayout container = new LinearLayout(context2);
		container.addView(new ImageView(context2), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		wrapper.addView(container);
		

		int shadowRadius = UiHelper.dpToPxRounded(context2, 5);
		RoundRectShape rrs = new RoundRectShape(
			    new float[] { shadowRadius, shadowRadius, shadowRadius, shadowRadius, shadowRadius, shadowRadius, shadowRadius, shadowRadius}, null, null);
		ShapeDrawable shadowShape = new ShapeDrawable(rrs);
		shadowShape.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
		LayoutParams shapeParams = new FrameLayout.LayoutParams(shadowRadius * 2, shadowRadius * 2);
		((android.widget.FrameLayout.LayoutParams) shapeParams).gravity = Gravity.CENTER;
		
		container.setBackgroundDrawable(shadowShape);
		container.setLayoutParams(shapeParams);
		return wrapper;
	}
	
	/**
	 * Field whose codeField, with its id as fallback, equals ruleLabel; null when none matches.
	 * setValue uses its toText to format record labels.
	 */
	private FormField matchedField;
	@Override
	public String getLabel() {
		return resolveKey("cntimeline");
	}

	@Override
	protected Object createBody() {
		
		FrameLayout wrapper = new FrameLayout(context2);
		// Child 0 is the inherited body; child 1, the overlay added below, is the one
		// setEmptyVisible hides.
		wrapper.addView((LinearLayout)super.createBody()
				,0,new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		LinearLayout headerRow = new LinearLayout(context2);
		headerRow.addView(createEdgeShadow(),0,
				new LinearLayout.LayoutParams(UiHelper.dpToPxRounded(context2, 40),LayoutParams.MATCH_PARENT)
				);
		// The header row is the 40dp dot column followed by the list's section header filling the
		// rest.
		headerRow.addView((LinearLayout)((SectionListView)listView).inflateHeader(UiHelper.dpToPxInt(10f, getContext())),1,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT)
				);
		
		LinearLayout layout = new LinearLayout(context2);
		LinearLayout dividerLine = new LinearLayout(context2);
		dividerLine.setBackgroundColor(Color.LTGRAY);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		layout.addView(headerRow, new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		layout.addView(dividerLine, new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,UiHelper.dpToPxInt(1, context2)));
		wrapper.addView(layout,1,
				new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT)
				);
		
		
		
		((SectionListView)listView).setOnScrollListener(new TimelineScrollListener(this));
		return wrapper;
	}
	

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		includeEntries = true;
		
		matchedField = null;
		// The first match wins.
		for (int i = 0; i < getFields().count(); i++){
			FormField field = (FormField)getFields().get(i);
			if (field.getStringPropertyOr("codeField", field.getId()).equals(this.ruleLabel))
			{
				matchedField = field;
				break;
			}
		}
		
		properties.put("verticalLine","false");
		
		setRenderMode(ContainerGrid_legacy.ContainerGridRenderMode.Fields);
	}


	@Override
	protected void onSetupExtra() {
		if (getAdapterView() instanceof SectionListView){
			resizeToFit();
		}	
	}

	@Override
	public RowGridView getRowStyle() {
		return new ExpandableFieldRow(getContext(), this);
	}

	@Override
	protected LinearLayout buildEmptyView() {
		LinearLayout emptyView = super.buildEmptyView();
		emptyView.setPadding(UiHelper.dpToPxInt(10f, getContext()), 0, 0, 0);
		return emptyView;
	}



	@Override
	public boolean isSelectionEnabled() {
		return false;
	}

	@Override
	public int getRowHeight() {
		return 80;
	}

	@Override
	protected LinearLayout buildHeader(LinearLayout parent) {
		return null;
	}
	
	@Override
	protected ContainerGridAdapter createAdapter(Sequence data,
			boolean dataLimited) {
		// Only the limited-data case builds a RoundedSectionAdapter, with the multiple-choice item
		// layout when multiSelect is set; the data argument is not passed to it.
		int layoutId = multiSelect ? android.R.layout.simple_list_item_multiple_choice : LayoutResourceIds.simple_list_item;
		
		if (dataLimited) return new RoundedSectionAdapter(getContext(), layoutId, this);
		return super.createAdapter(data, dataLimited);
	}
	
	@Override
	protected void setEmptyVisible(boolean visible) {
		super.setEmptyVisible(visible);
		// Hides the header overlay while the empty view shows, and shows it otherwise; the count
		// check skips bodies without an overlay.
		if (((ViewGroup)getBodyView()).getChildCount()>1){
			((ViewGroup)getBodyView()).getChildAt(1).setVisibility(visible ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public String getType() {
		return "0000000136";
	}
	
	@Override
	public void setValue(Object value) {
		// For a null value, super.setValue is not called.
		if (value != null){
			// Without a ruleLabel, the records reach super.setValue unchanged.
			if (!StringUtils.isNullOrEmpty(ruleLabel)){
				Sequence records = (Sequence)value;
				for (int i = 0; i < records.count(); i++){
					Dictionary2 record = (Dictionary2)records.get(i);
					Object theValue = record.get(ruleLabel);
					// The label is replaced in place by its text form only when a matching field
					// was found.
					if (matchedField != null) record.put(ruleLabel, matchedField.toText(theValue));
					Sequence entries = (Sequence)record.get("entries");
					for (int z = 0; z < entries.count(); z++)
					{
						Dictionary2 entry = (Dictionary2) entries.get(z);
						Sequence descEntries = null;
						// A String description is deserialized, an ArrayList is kept and anything
						// else is dropped. Only a Sequence result survives, so a string that
						// deserializes to a non-Sequence is stored as null, as is a missing
						// description.
						if (entry.get("description") != null)
						{
							Object descValue = entry.get("description");
							if (descValue instanceof String)
								descValue = Deserializer.deserialize((String)descValue);
							else if (!(descValue instanceof ArrayList)) descValue = null;
							
							
							if (descValue instanceof Sequence)
								descEntries = (Sequence)descValue;
							
						}
						entry.put("description", descEntries);
						// Every entry starts expanded.
						entry.put("expanded", true);
						
					}
					
				}
					
			}
			
			super.setValue(value);
		}
	}
	
}
