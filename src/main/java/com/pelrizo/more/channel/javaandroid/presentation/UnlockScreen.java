/*
 * A modal "unlock" screen the user cannot dismiss: isCloseable is false and the dialog is made
 * non-cancelable after it is attached.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

public class UnlockScreen extends ModalScreen
{
	@Override
	public String getLayoutName() {
		return "unlock";
	}

	@Override
	protected boolean isCloseable() {
		return false;
	}

	@Override
	protected void attachDialog() 
	{	
		super.attachDialog();
		
		dialog.setCancelable(false);
	}
}
