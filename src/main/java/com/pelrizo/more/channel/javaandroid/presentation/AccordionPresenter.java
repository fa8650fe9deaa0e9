/*
 * Builds a drilldown menu in which each top-level item becomes either a single row or a
 * collapsible section. An item whose flows sequence holds exactly one flow becomes a single row.
 * An item with more flows becomes a module row with an arrow indicator and a hidden section of
 * sub-rows beneath it. populate walks the items once and routes each flow by its control flags and
 * layout.menu.location into topItems, settingsItems, the header or footer, or a visible row,
 * recording badge views and layouts by code. toggleSection later finds a section through its
 * "_children" tag, keeps at most one section open, and swaps the arrow bitmaps made in init.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.AnimationResources;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.model.java.SecurityFlags;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class AccordionPresenter extends MenuView {

	/**
	 * Arrow of the section toggled most recently; it is set back to arrowRight when a different
	 * section opens, so only the open section's arrow points left.
	 */
	private ImageView previousIndicator; 
	/**
	 * Both arrows come from the same drawable rotated by -90 and 90 degrees in init, so they stay
	 * null until init has run.
	 */
	Bitmap arrowLeft;
	private Bitmap arrowRight;
	ImageView currentIndicator;
	
	@Override
	public String getMenuType() {
		return "drilldown";
	}
	
	@Override
	public String getLabel() {
		return "accordion";
	}
	
	@Override
	protected void init() {
		super.init();
		clickListener = new ModuleClickListener(this);
		// Each bitmap is decoded and rotated once here and then reused for every indicator that
		// populate and toggleSection set.
		arrowRight = rotateBitmap(90, DrawableIds.arrow_dark);
		arrowLeft = rotateBitmap(-90, DrawableIds.arrow_dark);
	}
	
	private Bitmap rotateBitmap(float angle, int resource) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), resource);
		// createBitmap returns a new bitmap sized to the rotated bounds, so for 90 or -90 degrees
		// the width and height swap; the last argument turns on filtering.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return bitmap;
	}
	
	@Override
	public void populate(Sequence items) {
		for (int i=0; i<items.count(); i++) {
			Dictionary2 item = (Dictionary2) items.get(i);
			// Items with no flows sequence produce nothing.
			Sequence submenu = (Sequence) item.get("flows");
			
			if (submenu != null) {
				// A single-flow item is flattened: the flow itself becomes a top-level row in
				// itemContainer, with no module row or section.
				if (submenu.count() == 1) {
					Dictionary2 flow = (Dictionary2) submenu.get(0);
					
					Object control = flow.get("control");
					// Flows carrying option4 or option8, or placed in the navigationBar, are
					// dropped from this menu.
					if(SecurityFlags.hasOption4(control) || 
							SecurityFlags.hasOption8(control) || 
							"navigationBar".equals(flow.get("layout.menu.location"))) {
						continue;
					}
					
					// option16 is tested first, so a flow carrying both option16 and option32 goes
					// only to topItems.
					if (SecurityFlags.hasOption16(control)) {
						topItems.add(flow);
					}
					else if (SecurityFlags.hasOption32(control)) {
						settingsItems.add(flow);
					}
					else {
						// header and footer items are also added to the item list
						if ("header".equals(flow.get("layout.menu.location"))) {
							addHeaderItem(flow);
						}
						else if ("footer".equals(flow.get("layout.menu.location"))) {
							addFooterItem(flow);
							// The footer divider is shown once any footer flow appears and is not
							// hidden again here.
							footerDivider.setVisibility(View.VISIBLE);
						}
						View container = addMenuItemWithIcon(flow.get("code"), (String) flow.get("name"), 
								ResourceManager.getImageData((String)flow.get("uiResourceCode"), null, null), itemContainer);
						String entity = (String) flow.get("badge.entity");
						if (!StringUtils.isEmpty(entity)) {
							// When badge.field.0 is set, the badge is keyed by the flow's code
							// instead of the entity. For example, entity "orders", field "open"
							// and code "X" give the key "X", so flows on the same entity keep
							// separate badges.
							if (! StringUtils.isEmpty((String) flow.get("badge.field.0"))) {
								entity = (String) flow.get("code");
							}
							badgeViews.put(entity, container.findViewById(Integer.parseInt("9876")));
						}
						String layout = (String) flow.get("layout");
						if (!StringUtils.isEmpty(layout)) {
							// Only a non-empty layout is recorded, keyed by the flow's code.
							itemLayouts.put(flow.get("code"), layout);
						}
					}
					// Skips the section-building code below, which is only for items with several
					// flows.
					continue;
				}
				
				// The section starts hidden. Its tag is the module row's key "module_" plus the
				// code, with "_children" appended, which is what toggleSection builds from a
				// clicked view's tag.
				LinearLayout moduleSection = new LinearLayout(getContext());
				moduleSection.setOrientation(LinearLayout.VERTICAL);
				moduleSection.setTag("module_" + item.get("code") + "_children");
				moduleSection.setVisibility(View.GONE);
				
				for (int j=0; j<submenu.count(); j++) {
					Dictionary2 flow = (Dictionary2) submenu.get(j);
					
					Object control = flow.get("control");
					if(SecurityFlags.hasOption4(control) || 
							SecurityFlags.hasOption8(control) || 
							"navigationBar".equals(flow.get("layout.menu.location"))) {
						continue;
					}
					
					if (SecurityFlags.hasOption16(control)) {
						topItems.add(flow);
					}
					else if (SecurityFlags.hasOption32(control)) {
						settingsItems.add(flow);
					}
					else if ("header".equals(flow.get("layout.menu.location"))) {
						addHeaderItem(flow);
					}
					else if ("footer".equals(flow.get("layout.menu.location"))) {
						addFooterItem(flow);
						footerDivider.setVisibility(View.VISIBLE);
					}
					else {
						
						// Sub-rows go into the hidden section, not into itemContainer.
						View container = addSubItemWithIcon(flow.get("code"), (String) flow.get("name"), 
								ResourceManager.getImageData((String)flow.get("uiResourceCode"), null, null), moduleSection);
						String entity = (String) flow.get("badge.entity");
						if (!StringUtils.isEmpty(entity)) {
							if (! StringUtils.isEmpty((String) flow.get("badge.field.0"))) {
								entity = (String) flow.get("code");
							}
							badgeViews.put(entity, container.findViewById(Integer.parseInt("9876")));
						}
						String layout = (String) flow.get("layout");
						if (!StringUtils.isEmpty(layout)) {
							itemLayouts.put(flow.get("code"), layout);
						}
					}
				}
				// If no flow was added to the section, the item gets no module row and no section
				// at all.
				if (moduleSection.getChildCount() > 0) {
					LinearLayout module = (LinearLayout) addMenuItemWithIcon("module_" + item.get("code"), 
							 (String) item.get("name"), ResourceManager.getImageData((String)item.get("uiResourceCode"), null, null), itemContainer);
					
					// The arrow is appended as the module row's last child, which is the position
					// toggleSection reads its indicator from.
					ImageView imageIndicator = new ImageView(getContext());
					imageIndicator.setImageBitmap(arrowRight);
					imageIndicator.setColorFilter(textColor);
					// Tinted with textColor to match the labels, with 20dp of right padding.
					imageIndicator.setPadding(0, 0, UiHelper.dpToPxInt(20, getContext()), 0);
					module.addView(imageIndicator);
					// The section is added straight after its module row, at full width and with
					// its height following its rows.
					itemContainer.addView(moduleSection,android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				}
			}
		}
	}

	/**
	 * Opens the section whose tag is the clicked view's tag plus "_children", closing every other
	 * section first, or closes it if it is already open. A view with no matching section does
	 * nothing.
	 */
	protected void toggleSection(View view) {
		
		// Concatenating turns a null tag into "null", which matches a section only if one carries
		// that tag.
		String tag = "" + view.getTag();
		int index = 0;
		View target = itemContainer.findViewWithTag(tag + "_children");
		if (target != null) {
			ViewGroup menuItem = (ViewGroup) view;
			// A row with exactly three children keeps its content group at child 1, otherwise at
			// child 0; the arrow is the last child of that group.
			boolean isModuleItem = menuItem.getChildCount() == 3;
			if (isModuleItem) {
				index = 1;
			}
			ViewGroup container = (ViewGroup) menuItem.getChildAt(index);
			currentIndicator = (ImageView) container.getChildAt(container.getChildCount() - 1);
			
			if (target.getVisibility() == View.GONE) {
				
				// Hides every "_children" view in itemContainer, so at most one section is open
				// after this.
				for (int i=0; i<itemContainer.getChildCount(); i++) {
					View candidate = itemContainer.getChildAt(i);
					if (candidate.getTag() != null && (""+candidate.getTag()).endsWith("_children")) {
						candidate.setVisibility(View.GONE);
					}
				}
				
				// When the same section is reopened, previousIndicator equals currentIndicator and
				// the next line turns it left again.
				if(previousIndicator!=null) {
					previousIndicator.setImageBitmap(arrowRight);
				}
				currentIndicator.setImageBitmap(arrowLeft);
				
				target.setVisibility(View.VISIBLE);
				
		        Animation animation = AnimationUtils.loadAnimation(getContext(), AnimationResources.abc_fade_in);
		        animation.setAnimationListener(new ScrollIntoViewListener(this, target));
		        // ScrollIntoViewListener receives the section and is told when the fade-in ends.
		        target.startAnimation(animation);
			}
			else {
				currentIndicator.setImageBitmap(arrowRight);
				Animation animation = AnimationUtils.loadAnimation(getContext(), AnimationResources.abc_fade_out);
				animation.setAnimationListener(new FadeOutListener(this, target));
				target.startAnimation(animation);
				// The section is marked GONE as soon as the fade-out starts, so the next toggle
				// sees it as closed.
				target.setVisibility(View.GONE);
			}
			
			// Recorded for both opening and closing, so the next open resets this arrow.
			previousIndicator = currentIndicator;
		}
	}
}
