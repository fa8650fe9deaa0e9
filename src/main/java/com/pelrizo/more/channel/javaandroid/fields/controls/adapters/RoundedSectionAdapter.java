/*
 * Draws a 40dp timeline column to the left of each row of a SectionedAdapter: a thin gray vertical
 * line in two halves with a gray rounded dot centred over it. getView wraps the row made by the
 * parent class in a horizontal LinearLayout, timeline at child 0 and row at child 1, and on reuse
 * detaches the old row and passes it back to the parent as its convertView. Section headers are
 * plain white rows with a small padded title, and clicks and child selection are disabled.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.fields.legacy.ContainerGrid_legacy;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

public class RoundedSectionAdapter extends SectionedAdapter {
	public RoundedSectionAdapter(Context context, int viewType,
			ContainerGrid_legacy container) {
		super(context, viewType, container);
	}

	// Builds the left column: a vertical line split in two halves with a dot on top
	@TargetApi(16)
	private FrameLayout createSplitHeader(Context context) {
		// Child 0 of the frame holds the two line halves; child 1 is an empty layout that getView
		// turns into the dot by giving it a shape background and a centred size.
		FrameLayout frame = new FrameLayout(context);
		LinearLayout linear1 = new LinearLayout(context);
		linear1.setOrientation(LinearLayout.VERTICAL);
		frame.addView(linear1, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Both halves weigh 0.5 against a weight sum of 1, so each takes half the height; the
		// upper half is child 0 and the lower half child 1.
		linear1.addView(new LinearLayout(context),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 0.5F));
		linear1.addView(new LinearLayout(context),
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT, 0.5F));
		linear1.setWeightSum(1f);

		frame.addView(new LinearLayout(context));

		LinearLayout subLayout = (LinearLayout) linear1.getChildAt(0);
		subLayout.setOrientation(LinearLayout.HORIZONTAL);
		subLayout.setGravity(Gravity.CENTER);
		View sView = new View(context);
		sView.setBackgroundColor(Color.LTGRAY);

		subLayout.setBackgroundColor(Color.WHITE);
		// Each half centres a 2dp wide, full-height light gray strip on white, so the two visible
		// halves form one continuous line.
		subLayout.addView(sView, UiHelper.dpToPxRounded(context, 2),
				LinearLayout.LayoutParams.MATCH_PARENT);

		LinearLayout subLayout2 = (LinearLayout) linear1.getChildAt(1);
		subLayout2.setOrientation(LinearLayout.HORIZONTAL);
		subLayout2.setGravity(Gravity.CENTER);
		View sView2 = new View(context);
		sView2.setBackgroundColor(Color.LTGRAY);
		subLayout2.setBackgroundColor(Color.WHITE);
		subLayout2.addView(sView2, UiHelper.dpToPxRounded(context, 2),
				LinearLayout.LayoutParams.MATCH_PARENT);

		return frame;
	}

	/**
	 * Replaces the parent's forwarding to the container, so clicks on rows do nothing.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int section,
			int index, long id) {
	}

	@Override
	public boolean isChildSelectable(int section, int itemOffset) {
		return false;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		FrameLayout headerView;
		if (convertView == null) {
			headerView = createSplitHeader(parent.getContext());

			layout = new LinearLayout(context);
			layout.addView(headerView, 0, new LinearLayout.LayoutParams(
					UiHelper.dpToPxRounded(context, 40), LinearLayout.LayoutParams.MATCH_PARENT));
		} else {
			// A recycled view is the wrapper built above; its row is removed now and re-added
			// after the parent has updated it.
			layout = (LinearLayout) convertView;
			convertView = layout.getChildAt(1);
			headerView = (FrameLayout) layout.getChildAt(0);
			layout.removeView(convertView);
		}

		boolean isLastItem = getCount() - 1 == position;
		// Ordinary rows get an 11dp dot; section header rows and the final row get a 5dp one.
		int radiusDp = !isLastItem && !this.isSectionHeader(position) ? 11 : 5;
		int radiusPx = UiHelper.dpToPxRounded(parent.getContext(), radiusDp);

		// All eight corner radii equal radiusPx and the drawable is sized radiusPx * 2 square, so
		// it draws a circle: 11dp gives a 22dp circle. The colour filter paints it light gray.
		RoundRectShape roundShape = new RoundRectShape(new float[] { radiusPx,
				radiusPx, radiusPx, radiusPx, radiusPx, radiusPx, radiusPx,
				radiusPx }, null, null);

		ShapeDrawable shapeDrawable = new ShapeDrawable(roundShape);
		shapeDrawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				radiusPx * 2, radiusPx * 2);
		params.gravity = Gravity.CENTER;

		LinearLayout subLayout = (LinearLayout) headerView.getChildAt(1);
		subLayout.setBackgroundDrawable(shapeDrawable);
		subLayout.setLayoutParams(params);

		// The last row has no line below its dot
		if (isLastItem) {
			((LinearLayout) headerView.getChildAt(0)).getChildAt(1)
					.setVisibility(View.GONE);
		}

		convertView = super.getView(position, convertView, parent);

		layout.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		return layout;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		// A new header is a white layout holding one small-font label with 10dp left padding; a
		// recycled one only has its text replaced, and only when its first child is a TextView.
		if (convertView == null) {
			String sectionTitle = (String) sectionTitles.get(section);
			LinearLayout layout2 = new LinearLayout(context);
			convertView = layout2;

			TextLabel label = new TextLabel(context, "");
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes
					.getSmallFontSize());
			int padding = UiHelper.dpToPxRounded(context, 10);
			label.setPadding(padding, 0, 0, 0);

			layout2.addView(label);
			layout2.setBackgroundColor(Color.WHITE);

			label.setText(sectionTitle);
		} else {
			LinearLayout layout = (LinearLayout) convertView;
			String sectionTitle = (String) sectionTitles.get(section);
			if (layout.getChildAt(0) instanceof TextView)
				((TextView) layout.getChildAt(0)).setText(sectionTitle);
		}
		return convertView;
	}
}
