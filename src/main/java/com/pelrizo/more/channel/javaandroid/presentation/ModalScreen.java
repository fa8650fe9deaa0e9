/*
 * Flow view shown inside a dialog fragment instead of the activity's content. rebuildNextFlows
 * sorts the action items: items with an image become ImageButtons in buttonBar, and a "back" item
 * and the first two remaining items move into buttonMap as back, next and previous entries. The
 * rest go to the base class, and showDialog then shows a new non-cancelable ModalDialogFragment
 * around rootView. setItems clears those buttonMap entries and stores a back or close label first;
 * destroy removes the fragment by its per-instance tag.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.TabsField;
import com.pelrizo.more.channel.javaandroid.fields.legacy.TabbedContainer;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.util.UUID;

public class ModalScreen extends AbstractFlowView implements ModalPresentation {

	protected static final String TITLE = "title";
	/**
	 * Keys into buttonMap for the title and the back, next and previous entries.
	 */
	protected static final String NAV_BACK_KEY = "nbm";
	protected static final String NAV_NEXT_KEY = "ntbm";
	protected static final String PREV_BUTTON_KEY = "pbm";

	protected ModalDialogFragment dialog;
	protected String backLabel;
	public LinearLayout buttonBar;

	/**
	 * Set by rebuildNextFlows when an image button is made, and by bindField for tab containers.
	 */
	boolean hasButtons;
	
	/**
	 * Holds the navigation entries under the keys above; a value is either a label string or an
	 * action item array.
	 */
	public Dictionary2 buttonMap = new Hashtable();
	
	/**
	 * getLabel returns a constant, so subclasses get their own prefix, e.g. "loginmodal_" plus a
	 * random UUID; the UUID makes each instance's fragment tag distinct.
	 */
	private final String TAG = getLabel() + "_" + UUID.randomUUID().toString();

	@Override
	public String getLabel() {
		return "modal";
	}
	
	boolean hasBackground = false;

	/**
	 * Each call makes a new fragment; setCancelable(false) keeps back presses and outside taps
	 * from closing it.
	 */
	protected ModalDialogFragment createDialog() {
		ModalDialogFragment result = new ModalDialogFragment(this);
		result.setCancelable(false);
		return result;
	}

	public void onPrepare() {
	}

	/**
	 * Default true, so setItems falls back to a "Close" label when home-up is off.
	 */
	protected boolean isCloseable() {
		return true;
	}
	
	protected void attachDialog() {
		dialog = createDialog();
		
		// rootView becomes the dialog's content, which is why setContentView is left empty.
		dialog.setCustomView(rootView);
	}
	
	protected void removeDialogFragment() {
		// Does nothing without an activity or without a fragment under TAG; an exception from the
		// commit is caught.
		if (getActivity() != null) {
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			Fragment fragment = fragmentManager.findFragmentByTag(TAG);
			if (fragment != null) {
				try {
					fragmentManager.beginTransaction().remove(fragment).commit();
				} catch (Exception e) {}
			}
		}
	}
	
	@Override
	protected void rebuildNextFlows() {
		// Nothing is rebuilt or shown while actionItems is null.
		if (actionItems != null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			buttonBar = new LinearLayout(getContext());
			buttonBar.setOrientation(LinearLayout.HORIZONTAL);
			
			Sequence markForRemoval = new ArrayList();
			
			hasButtons = false;
			hasBackground = false;
			
			// Items with an image become buttons; the others are kept as navigation entries
			for (int i = 0, l = actionItems.count(); i < l; i++) {
				
				// Item layout as used here: slot 2 is the image resource, slot 3 the label, and
				// slot 4, read by ModalButtonClickListener, the action.
				Object[] item = (Object[]) actionItems.get(i);
				Object resource = item[2];
				Object label = item[3];
				
				// back
				if ("back".equals(label)) {
					
					buttonMap.put(NAV_BACK_KEY, item);
					actionItems.removeAt(i);
					break;
				}
				
				if (resource != null) {
					
					ImageButton newImage = new ImageButton(getContext());
					// A Drawable is used as is; an Integer 0 skips the item and leaves it in
					// actionItems for the navigation slots below; other values are taken as
					// resource ids.
					if (resource instanceof Drawable)
						newImage.setImageDrawable((Drawable) resource);
					else if (resource.equals(0))
						continue;
					else
						newImage.setImageResource((Integer) resource);
					
					newImage.setBackgroundColor(Color.TRANSPARENT);
					
					newImage.setOnClickListener(new ModalButtonClickListener(this, item));
					
					buttonBar.addView(newImage, params);
					
					// Removal is deferred so the loop's indexes stay valid.
					markForRemoval.add(item);
					
					hasButtons = true;
				}
			}
			
			for(int i = 0; i < markForRemoval.count(); i++)
				actionItems.remove(markForRemoval.get(i));
			
			// Index 1 is taken before index 0 so that the first removal does not shift the other
			// slot. With [A, B, C] left, B becomes next and A previous, and only C reaches
			// super.rebuildNextFlows. An existing next or previous entry is kept.
			if (actionItems.count() > 1 && !buttonMap.contains(NAV_NEXT_KEY) && actionItems.get(1) != null) {
				buttonMap.put(NAV_NEXT_KEY, actionItems.get(1));
				actionItems.removeAt(1);
			}
			if (actionItems.count() > 0 && !buttonMap.contains(PREV_BUTTON_KEY) && actionItems.get(0) != null) {
				buttonMap.put(PREV_BUTTON_KEY, actionItems.get(0));
				actionItems.removeAt(0);
			}
			
			super.rebuildNextFlows();

			// A new dialog is shown after every rebuild.
			showDialog();
		}
	}
	
	@Override
	public void onFooterReady() {
	}
	
	@Override
	public void bindField(FormField container) {
		super.bindField(container);
		
		// Tab containers set both flags; otherwise a list field among the direct children sets
		// only hasBackground, and the scan stops at the first one.
		if (container instanceof TabbedContainer || container instanceof TabsField) {
			hasBackground = true;
			hasButtons = true;
		} else
			for (int i = 0, icount = container.getFields().count(); i < icount; ++i)
				if (((FormField) container.getFields().get(i)) instanceof com.pelrizo.more.channel.javaandroid.fields.AbstractListField || 
					((FormField) container.getFields().get(i)) instanceof com.pelrizo.more.channel.javaandroid.fields.legacy.SearchableListField) {
					hasBackground = true;
					break;
				}
		
		// The container must be a FieldControl; its backgroundColor attribute defaults to
		// transparent.
		rootView.setBackgroundColor(((FieldControl) container).getColorAttribute("backgroundColor", Color.TRANSPARENT));
	}
	
	@Override
	public void setItems(Sequence items) {
		
		// Navigation entries from the previous item set are cleared before the new items are
		// processed.
		buttonMap.remove(PREV_BUTTON_KEY);
		buttonMap.remove(NAV_NEXT_KEY);
		
		buttonMap.remove(NAV_BACK_KEY);
		
		// Home-up takes precedence over closeable; when neither holds, backLabel keeps any earlier
		// value.
		if (isHomeUpEnabled())
			backLabel = ResourceManager.resolveKey("Back");
		else if (isCloseable())
			backLabel = ResourceManager.resolveKey("Close");
		
		// Here the back entry is a label string; rebuildNextFlows replaces it with the item array
		// when a "back" item is present.
		if (!StringUtils.isEmpty(backLabel))
			buttonMap.put(NAV_BACK_KEY, backLabel);
		
		super.setItems(items);
	}
	
	@Override
	public void destroy() {
		super.destroy();
		
		// The fragment is removed after the base class is destroyed.
		removeDialogFragment();
	}

	/**
	 * Empty: the content is shown through the dialog set up in attachDialog.
	 */
	@Override
	protected void setContentView(View view) {
	}

	/**
	 * Stores the given key as the dialog title in buttonMap.
	 */
	@Override
	public void storeFile(String field, byte[] bytes) {
		buttonMap.put(TITLE, field);
	}
	
	protected void showDialog() {
		
		attachDialog();
		
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		
		// A fragment still registered under TAG from an earlier show is removed before the new one
		// is shown under the same tag.
		Fragment fragment = fragmentManager.findFragmentByTag(TAG);
		
		if (fragment != null) 
			removeDialogFragment();
		
		// An IllegalStateException from show, such as after the activity has saved its state, is
		// caught, and the dialog is then not shown.
		try {
			dialog.show(fragmentManager, TAG);
		} catch (IllegalStateException e) {}
	}
}
