/*
 * Implements a map field that first appears as a compact button and opens the map in a full-screen
 * dialog when tapped. The button is either a translucent label placed over the live MapView or,
 * when create loaded image bytes from uiResourceCode, an expandable image; create must therefore
 * run before onInit. A tap removes the click listener and calls createInfoPanel. That method
 * builds an ExpandedView, moves the MapView into its top view through onSnapshotReady, adds the
 * footer and shows the panel in a dialog. onShow and onHide switch mode and reapply the map's UI
 * settings, and onHide also puts the map back, restores the listener and dismisses the dialog.
 * Marker clicks choose the selected marker. Saving writes its position into the latitude and
 * longitude fields found in onBeforeCreate, and writes its snippet into the address field when
 * that field is empty.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.IdRes;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandableImageView;
import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandedView;
import com.pelrizo.more.channel.javaandroid.fields.controls.markers.ClusterMarker;
import com.pelrizo.more.channel.javaandroid.presentation.control.TextLabel;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.ValueUtils;

public class ButtonContainerMap extends MapField implements View.OnClickListener, GoogleMap.OnMarkerClickListener {

	public enum MapMode {
		Button, Map
	}

	// the frame holding the map and the button on top of it
	protected FrameLayout containerLayout;
	
	// the current field mode (Button, Map)
	private MapMode mode = MapMode.Button;
	
	/**
	 * Non-null only when create found image bytes; each later branch checks it to choose between
	 * the image and the placeholder-over-map layout.
	 */
	private ExpandableImageView imageControl;
	private TextLabel placeholderButton;
	
	/**
	 * A new dialog is created on each showInDialog and dismissed in onHide.
	 */
	private Dialog mapDialog;
	
	/**
	 * Both are looked up only when both properties are present; either can still be null if no
	 * field matches.
	 */
	private FieldControl latitudeField;
	private FieldControl longitudeField;
	
	private FieldControl addressField;
	
	private void showInDialog(View contentView) {

		// The dialog is full-screen with no action bar, and a touch outside it does not close it.
		contentView.setPadding(0, 0, 0, 0);
		
		mapDialog = new Dialog(getContext(), android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
		mapDialog.setCanceledOnTouchOutside(false);
	    mapDialog.setContentView(contentView);
	    mapDialog.show();
	}
	
	@Override
	public String getLabel() {
		return resolveKey("btncontmap");
	}
	
	@Override
	public void onInit() {
		super.onInit();
		
		// Marker clicks are handled only when Google Maps is available; the map starts in button
		// mode.
		if(googleMapsAvailable) {
			applyMapMode();
			((MapView)context).getMap().setOnMarkerClickListener(this);
		}
		
		containerLayout = new FrameLayout(getContext());
		if (Settings.getBoolean("field.buttonMap.showBorder", true))
			containerLayout.setBackgroundDrawable(UiHelper.createStrokedDrawable(2, 0, ColorUtils.parseColor("#727272"), getContext()));
		// Style values are in dp, with 5 as the default, and are converted to pixels.
		int paddingLeft = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingLeft"), 5), getContext());
		int paddingRight = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingRight"), 5), getContext());
		int paddingTop = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingTop"), 5), getContext());
		int paddingBottom = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("paddingBottom"), 5), getContext());
		containerLayout.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		if(imageControl == null) {
			// The placeholder shows getName when a display name exists; otherwise it shows an
			// empty string.
			String placeholderText = getDisplayName() != null ? getName() : "";
			placeholderButton = new TextLabel(getContext(), placeholderText);
			placeholderButton.setBackgroundColor(Color.parseColor("#99FFFFFF"));
			placeholderButton.setGravity(Gravity.CENTER);
			placeholderButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.getMediumFontSize());
	
			// An Android view can have only one parent, so the MapView is detached before being
			// added here.
			if(((View)context).getParent() != null)
				((ViewGroup)((View)context).getParent()).removeView(((View)context));
	
			// Children of a FrameLayout stack in the order added, so the translucent placeholder
			// covers the map; -1 means MATCH_PARENT.
			containerLayout.addView(((View)context), -1, -1);
			containerLayout.addView(placeholderButton, -1, -1);
			// The MapView's first child is inset 5 dp on every side inside the frame.
			if(context instanceof MapView) {
				FrameLayout map = (FrameLayout) ((MapView)context).getChildAt(0);
				FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(-1, -1);
				int margin = UiHelper.dpToPxInt(5, getContext());
				mapParams.setMargins(margin, margin, margin, margin);
				map.setLayoutParams(mapParams);
			}
			
			if(googleMapsAvailable)
				placeholderButton.setOnClickListener(this);
		} else {
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
			int margin = UiHelper.dpToPxInt(5, getContext());
			params.setMargins(margin, margin, margin, margin);
			containerLayout.addView(imageControl, params);
			if(googleMapsAvailable)
				imageControl.setOnClickListener(this);
		}
		
		// The margin styles are applied as padding of the outer container, in dp with 5 as the
		// default.
		int lmargin = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("marginLeft"), 5), getContext());
		int rmargin = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("marginRight"), 5), getContext());
		int tmargin = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("marginTop"), 5), getContext());
		int bmargin = UiHelper.dpToPxInt(ValueUtils.toInt(getStyle("marginBottom"), 5), getContext());
		((ViewGroup)container).setPadding(lmargin, tmargin, rmargin, bmargin);
		((ViewGroup)container).addView(containerLayout, -1, -1);
	}

	@Override
	public void onBeforeCreate() {
		super.onBeforeCreate();
		
		if (getProperty("latitude") != null && getProperty("longitude") != null) {
			latitudeField = findFieldByCode(getProperty("latitude"));
			longitudeField = findFieldByCode(getProperty("longitude"));
		}
		
		if(getProperty("address") != null) {
			addressField = findFieldByCode(getProperty("address"));
		}
	}
	
	@Override
	public boolean isAlwaysValid() {
		return false;
	}


	protected void applyMapMode() {
		// the map's UI controls are off in button mode and on in map mode
		if (mode == MapMode.Button) {
			// The my-location layer is toggled only when keepMapAwake is set.
			if (keepMapAwake)
				((MapView)context).getMap().setMyLocationEnabled(false);
			((MapView)context).getMap().getUiSettings().as(false);
			((MapView)context).getMap().getUiSettings().ah(false);
			((MapView)context).getMap().getUiSettings().ax(false);
			((MapView)context).getMap().getUiSettings().ar(false);
			((MapView)context).getMap().getUiSettings().aq(false);
		} else {
			if (keepMapAwake)
				((MapView)context).getMap().setMyLocationEnabled(true);
			((MapView)context).getMap().getUiSettings().as(DeviceUtils.isTablet(getContext()));
			((MapView)context).getMap().getUiSettings().ah(true);
			((MapView)context).getMap().getUiSettings().ax(true);
			((MapView)context).getMap().getUiSettings().ar(true);
			((MapView)context).getMap().getUiSettings().aq(true);
		}
	}
	
	@Override
	public void onShow() {
		mode = MapMode.Map;
		applyMapMode();
	}

	@Override
	public void createInfoPanel() {
		// Without an image, onSnapshotReady runs from the map callback; with an image it is called directly with
		// no bitmap. The panel is then detached from its parent and shown as the dialog content.
		infoPanel = new ExpandedView(getContext());
		// The panel hosts the fields container of the page's form control.
		infoPanel.setFieldsContainer(((FieldControl)getPage().findFormControl()).getFieldsContainer());
		
		infoPanel.attachToDecor();
		infoPanel.setOriginView(getContainer());
		infoPanel.setOnExpandedViewListener(this);
		if(imageControl == null)
			((MapView)context).getMap().snapshot(this);
		else {
			this.onSnapshotReady((Bitmap) null);
		}
		infoPanel.show();
		
		// attachToDecor gives the panel a parent, so it is detached before the dialog adopts it as
		// content.
		if (infoPanel.getParent() != null) {
			((ViewGroup)infoPanel.getParent()).removeView(infoPanel);
		}
		
		showInDialog(infoPanel);
	}

	@Override
	protected void saveSelectedPosition() {
		// Nothing happens without a selected marker. The address is filled only when it is null or
		// empty. When both coordinate fields exist, the position goes into them and the panel
		// hides; otherwise the base class saves it.
		if (selectedMarker != null) {
			if(addressField != null && (addressField.getStringValue() == null || addressField.getStringValue().length() == 0)) {
				ClusterMarker cm = (ClusterMarker) overlayMarkers.get(selectedMarker);
				addressField.setValue(cm.getSnippet());
			}
			if(latitudeField != null && longitudeField != null) {
				latitudeField.setValue(selectedMarker.getPosition().latitude);
				longitudeField.setValue(selectedMarker.getPosition().longitude);
				infoPanel.hide();
			} else {
				super.saveSelectedPosition();
			}
		}

	}
	
	@Override
	public void onSnapshotReady(Bitmap snapShot) {
		// The bitmap argument is not used; the MapView moves into the panel's top view, and any
		// search view is added at wrap-content width and 56 dp height.
		MapView mf = (MapView)context;
		if(mf.getParent() != null)
			((ViewGroup)mf.getParent()).removeView(mf);
		if(searchView != null)
			mf.addView(searchView, -2, UiHelper.dpToPxInt(56.0F, context2));
		infoPanel.getTopView().addView(mf);
		createFooterView();
		infoPanel.getBottomView().addView(footerLayout);
	}
	
	@Override
	public void create() {
		super.create();
		// The container is built here, after the base create, so onInit can add the frame to it.
		container = createContainer();
		if (searchView != null) {
			// The search bar gets a translucent white background, and its button backgrounds are
			// cleared so it blends over the map.
			searchView.findViewById(IdRes.search_bar).setBackgroundColor(Color.parseColor("#B9FFFFFF"));
			searchView.findViewById(IdRes.search_bar).findViewById(IdRes.search_button).setBackgroundDrawable(null);
			searchView.findViewById(IdRes.search_plate).findViewById(IdRes.search_close_btn).setBackgroundDrawable(null);
			searchView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		// A missing or empty image leaves imageControl null, which selects the
		// placeholder-over-map layout.
		byte[] img = loadBytes(getProperty("uiResourceCode"), null);

		if(img != null && img.length > 0) {
			if(imageControl == null)
				imageControl = new ExpandableImageView(getContext());
			imageControl.setImage(img);
		}
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Tapping the already-selected marker shows its snippet with the flag true. Any other
		// marker becomes active and shows the name and address stored for its id. Returning true
		// consumes the click, so Google Maps skips its default camera move and info window.
		if (marker.equals(selectedMarker)) {
			ClusterMarker cm = (ClusterMarker) overlayMarkers.get(selectedMarker);
			showFooter(null, cm.getSnippet(), true);
		} else {
			setActiveMarker(marker);
			Dictionary2 markerFields = (Dictionary2) markerFieldsById.get(marker.getId());
			showFooter((String)markerFields.get("name"), (String)markerFields.get("address"), false);
		}
		return true;
	}
	
	@Override
	public String getType() {
		return "0000001028";
	}
	
	/**
	 * Scans page fields in order and returns the first whose codeField property (defaulting to its
	 * id), or whose id, equals the code. It returns null when nothing matches or when codeField is
	 * null.
	 */
	protected FieldControl findFieldByCode(String codeField) {
		FieldControl f = null;
		for (int index = 0; index < page.getFields().count(); index++) {
			f = (FieldControl)page.getFields().get(index);
			if (f.getStringPropertyOr("codeField", f.getId()).equals(codeField) || f.getId().equals(codeField))
				return f;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		// The listener is removed so repeated taps cannot open a second dialog; onHide restores
		// it.
		if(imageControl == null)
			placeholderButton.setOnClickListener(null);
		else
			imageControl.setOnClickListener(null);
			
		createInfoPanel();
	}
	
	@Override
	public void onHide() {
		// Acts only in map mode, so repeated calls do nothing.
		if (mode != MapMode.Button) {
			mode = MapMode.Button;
			
			if(searchView != null && searchView.getParent() != null) {
				((ViewGroup)searchView.getParent()).removeView(searchView);
			}
			
			// Without an image, the map goes back at index 0 so it sits beneath the placeholder
			// again.
			infoPanel.getTopView().removeView((MapView)context);
			// without an image the map goes back into the frame layout
			if(imageControl == null)
				((FrameLayout) ((ViewGroup)container).getChildAt(0)).addView(((MapView)context), 0, new FrameLayout.LayoutParams(-1, -1));
			applyMapMode();
			
			infoPanel.detachFromDecor();
			
			if(imageControl == null)
				placeholderButton.setOnClickListener(this);
			else
				imageControl.setOnClickListener(this);
			
			if(mapDialog != null)
			    mapDialog.dismiss();
		}
	}
}
