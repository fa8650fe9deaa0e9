/*
 * Alert modal that measures the screen and its width limits in pixels when its dialog is created.
 * It keeps the dialog cancelable and adds a Cancel entry when the alert is closeable.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class AlertPresenter extends ModalScreen
{
	/**
	 * All three are pixel values set in createDialog before AlertDialogWindow reads them when it
	 * starts.
	 */
	int maxWidth;
	int minWidth;
	int screenWidth;

	@Override
	public String getLabel()
	{
		return "alert";
	}

	@Override
	protected ModalDialogFragment createDialog()
	{
		// Read again for each dialog, so a new screen width is picked up the next time a dialog is
		// created.
		this.screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		this.maxWidth = UiHelper.dpToPxInt(350.0F, getContext());
		this.minWidth = UiHelper.dpToPxInt(250.0F, getContext());

		AlertDialogWindow dialogWindow = new AlertDialogWindow(this);
		dialogWindow.setCancelable(true);

		return dialogWindow;
	}

	@Override
	protected void rebuildNextFlows()
	{
		if (this.dialog != null) {
			// Cancelable is set again on every rebuild while a dialog exists.
			this.dialog.setCancelable(true);
		}
		super.rebuildNextFlows();
	}

	@Override
	public void setItems(Sequence items)
	{
		super.setItems(items);
		// Only closeable alerts get the "nbm" entry, whose value is what ResourceManager resolves
		// for the key Cancel.
		if (isCloseable())
			buttonMap.put("nbm", ResourceManager.resolveKey("Cancel"));
	}
}
