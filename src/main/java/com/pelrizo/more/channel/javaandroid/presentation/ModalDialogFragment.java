/*
 * Builds and shows an AlertDialog from a ModalScreen configuration: a title, an optional custom
 * title row that holds the screen's button bar, negative, positive and neutral buttons read from
 * config.buttonMap, and an optional custom content view. onCreateDialog delegates to createDialog,
 * which shows the dialog itself, sizes its window and only then attaches the positive and neutral
 * click listeners. The back key and the negative button both lead to onButtonPressed, which opens
 * the negative button's item, navigates back or disposes the kernel channel. The fragment retains
 * its instance, so config and customView stay with it when the activity is recreated.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class ModalDialogFragment extends DialogFragment {
	
	final ModalScreen config;
	protected ViewGroup customView;
	
	protected ModalDialogFragment(ModalScreen config) {
		this.config = config;
	}

	private Builder createBuilder() {
		return new Builder(getActivity());
	}
	
	/**
	 * Hook called from onStart after the dialog has started; empty here so subclasses can override
	 * it.
	 */
	protected void onDialogStarted() {
		
	};

	public void setCustomView(ViewGroup customView) {
		this.customView = customView;
	}

	public Dialog createDialog() {
		// An existing dialog is reused and reconfigured, so repeated calls do not create a second
		// window.
		AlertDialog dialogBox = (AlertDialog) getDialog();
		
		if(dialogBox == null)
			dialogBox = createBuilder().create();
		
		String title = null;
		
		{
			// Any non-null title value is turned into a string with "" + titl.
			Object titl = config.buttonMap.get("title");
			if(titl != null)
				title = "" + titl;
		}
		
		if (!StringUtils.isEmpty(title))
			dialogBox.setTitle(title);
		
		// With buttons, a custom title row replaces the plain title: bold white text taking the
		// free width (weight 1) and the button bar at its natural width (weight 0).
		if(config.hasButtons) {
			TextView tv = new TextView(getContext());
			tv.setTextColor(0xffffffff);
			tv.setText(title);
			tv.setTextSize(TextSizes.getMediumFontSize());
			tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
			
			LinearLayout cnt = new LinearLayout(getContext());
			cnt.setOrientation(LinearLayout.HORIZONTAL);
			cnt.setGravity(Gravity.CENTER_VERTICAL);
			
			LayoutParams lp = new LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1.0f
			);
			
			lp.leftMargin = UiHelper.dpToPxInt(10.0f, getContext());
			cnt.addView(tv, lp);

			if(config.buttonBar != null) {
				// A view can have only one parent, so the button bar is detached from any earlier
				// container before it is added here; otherwise addView throws.
				if(config.buttonBar.getParent() != null) {
					ViewGroup p = (ViewGroup)config.buttonBar.getParent();
					p.removeView(config.buttonBar);
				}
				
				lp = new LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT,
						0.0f
				);
				
				cnt.addView(config.buttonBar, lp);
			}
			
			cnt.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.actionbar_background_end));
			dialogBox.setCustomTitle(cnt);
		}
		
		String nbmLabel = null;
		
		// The "nbm" entry is either an array, whose index 1 holds the label and index 4 the item
		// to open, which also makes the dialog non-cancelable, or any other value, whose string
		// form becomes the label.
		if(config.buttonMap.contains("nbm")) {
			if(config.buttonMap.get("nbm") instanceof Object[]) {
				setCancelable(false);
				nbmLabel = (String)(((Object[])(config.buttonMap.get("nbm")))[1]);
			} else {
				nbmLabel = "" + config.buttonMap.get("nbm");
			}
			
			dialogBox.setButton(DialogInterface.BUTTON_NEGATIVE, nbmLabel, new DialogNegativeListener(this));
		}
		
		dialogBox.setOnKeyListener(new DialogKeyListener(this));
		// The "pbm" and "ntbm" entries must be arrays when present, with the label at index 1 and
		// the item at index 4; a different type fails this cast.
		final Object[] pBM = (Object[])config.buttonMap.get("pbm");
		
		// The button is first registered with a null listener only so that it exists; its real
		// listener is attached after show().
		if(pBM != null)
			dialogBox.setButton(DialogInterface.BUTTON_POSITIVE, (String)pBM[1], (OnClickListener)null);
		
		final Object[] nBM = (Object[])config.buttonMap.get("ntbm");
		
		if(nBM != null)
			dialogBox.setButton(DialogInterface.BUTTON_NEUTRAL, (String)nBM[1], (OnClickListener)null);
		
		// Follows the setCancelable(false) set above, so a dialog with an array "nbm" entry does
		// not close on an outside touch.
		dialogBox.setCanceledOnTouchOutside(isCancelable());
		
		// The custom view is detached from any previous parent, such as an earlier dialog, before
		// it is set again.
		if(customView != null && customView.getParent() != null) {
			ViewGroup p = (ViewGroup)customView.getParent();
			p.removeView(customView);
		}

		dialogBox.setView(customView, 0, 0, 0, 0);

		// show() must come before the window sizing and getButton calls below, since AlertDialog
		// only creates its buttons when shown.
		dialogBox.show();

		if(ValueUtils.toBoolean(config.getKernelChannel().getObject("layout.fixedSize"))) {
			Point size = DeviceUtils.getScreenSizePx(getContext());
			int min = Math.min(size.x, size.y);
			// The int is scaled by 0.95 and cast back; for a 1080x1920px screen, min = 1080 * 0.95
			// = 1026, and the 600dp cap (1800px at density 3) leaves 1026.
			min *= 0.95;

			min = Math.min(min, UiHelper.dpToPxInt(600, getContext()));
			dialogBox.getWindow().setLayout(min, ViewGroup.LayoutParams.WRAP_CONTENT);
		} else if(config.hasBackground) {
			Point size = DeviceUtils.getScreenSizePx(getContext());
			int min = Math.min(size.x, size.y);
			min *= 0.95;

			min = Math.min(min, UiHelper.dpToPxInt(600, getContext()));
			dialogBox.getWindow().setLayout(min, min);
		}

		// Clearing these flags lets the dialog window take focus and input-method interaction, so
		// input views in the custom view can bring up the soft keyboard, which is requested
		// visible.
		dialogBox.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialogBox.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// Tint the platform title divider on older API levels
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			// The divider is looked up by resource name; if the platform has no such id,
			// findViewById returns null and the tint is skipped.
			View t = dialogBox.findViewById(dialogBox.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));

			if (t != null)
				t.setBackgroundColor(ContextCompat.getColor(getContext(), ColorIds.dialog_title_divider));
		}

		// A View listener set directly on the button replaces the dialog's own click handling, so
		// these buttons open their item without closing the dialog themselves.
		if(pBM != null) {
			dialogBox.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new PositiveButtonListener(this, pBM));
		}
		if(nBM != null) {
			dialogBox.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new NeutralButtonListener(this, nBM));
		}
		return dialogBox;
	}

	@Override
	@android.support.annotation.NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);
		// The super result is ignored; createDialog returns the dialog that is actually used.
		return createDialog();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning null leaves the dialog's own content, set in createDialog, as the whole UI.
		return null;
	}
	
	/**
	 * Always returns true, so the key listener consumes the back release; when none of the three
	 * branches applies, nothing happens.
	 */
	public boolean onButtonPressed() {
		if(config.buttonMap.get("nbm") instanceof Object[]) {
			config.listener.openItem((Dictionary2)((Object[])(config.buttonMap.get("nbm")))[4], config.getKernelChannel());
		} else if(config.isHomeUpEnabled() && config.getKernelChannel().getHistory().count() > 1) {
			// With a flow that has unsaved changes and the "modifiedData.ask" setting on (true by
			// default), showDialog is called, and goBack still runs right after it.
			if(config.getKernelChannel().getFlow() != null && Settings.getBoolean("modifiedData.ask", true) && config.getKernelChannel().getFlow().hasChanges())
				config.showDialog();
			config.listener.goBack(config.getKernelChannel());
		} else if (config.isCloseable()) {
			config.getKernelChannel().getChannel().disposeKernel(config.getKernelChannel());
		}
		
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public void onStart() {
		super.onStart();
		onDialogStarted();
	}
}
