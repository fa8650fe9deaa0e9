/*
 * On click, lists the presenter's overflow items in a dialog at the bottom of the screen. It
 * collects their titles from overflowItems and appends each matching item to overflowList in the
 * same order. A chosen position is passed to the presenter's dialogClickListener, which looks it
 * up in overflowList.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelrizo.java.util.Dictionary2;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

class ShowListDialogListener implements View.OnClickListener {
	final AbstractFlowView presenter;

	ShowListDialogListener(AbstractFlowView presenter) {
		this.presenter = presenter;
	}

	@Override
	public void onClick(View v) {

		List<String> titles = new ArrayList<String>();

		// Titles and overflowList are filled in the same enumeration order, so a list position
		// matches its item in SelectionClickListener.
		Enumeration enumeration = presenter.overflowItems.keys();
		// The titles come from the keys of overflowItems, and each key's value goes into
		// overflowList at the same index.
		while (enumeration.hasMoreElements()) {
			String option = (String) enumeration.nextElement();
			titles.add(option);
			presenter.overflowList
					.add((Dictionary2) presenter.overflowItems.get(option));
		}

		// TextAdapter shows each title with the small-medium font size, centered.
		final TextAdapter adapter = new TextAdapter(this,
				presenter.getContext(), android.R.layout.select_dialog_item,
				android.R.id.text1, titles);

		AlertDialog.Builder builder = new AlertDialog.Builder(
				presenter.getContext());
		// A tapped row's position reaches dialogClickListener as its which argument.
		builder.setAdapter(adapter, presenter.dialogClickListener);

		AlertDialog dialog = builder.create();
		// A tap outside the dialog dismisses it without choosing anything.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();

		// The window is moved to the bottom of the screen after show, through its layout
		// attributes.
		wlp.gravity = Gravity.BOTTOM;

		window.setAttributes(wlp);
	}
}
