/*
 * Modal screen shown through a cancelable FullscreenDialog. Once its items are set, a closeable
 * screen replaces its back label with the localized Cancel text, after the superclass has applied
 * the items.
 */
package com.brarolor.g;

import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.ModalDialogFragment;
import com.pelrizo.more.channel.javaandroid.presentation.ModalScreen;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class CancellableDialogForm extends ModalScreen {

	@Override
	protected ModalDialogFragment createDialog() {
		FullscreenDialog dialog = new FullscreenDialog(this);
		dialog.setCancelable(true);
		return dialog;
	}

	@Override
	public void setItems(Sequence items) {
		super.setItems(items);
		if (isCloseable()) {
			backLabel = ResourceManager.resolveKey("Cancel");
		}
	}
}
