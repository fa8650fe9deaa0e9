/*
 * List adapter for the overflow dialog that shows each string through the platform's text row,
 * restyled with the small-medium font size and centered text.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;

import java.util.List;

class TextAdapter extends ArrayAdapter<String> {
	final ShowListDialogListener listener;

	TextAdapter(ShowListDialogListener listener, Context context,
			int resource, int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base adapter creates or reuses the row and sets its text, so only the size and
		// gravity are changed here.
		View view = super.getView(position, convertView, parent);
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		// Applied on every call, since a reused row keeps whatever size it was last given.
		text.setTextSize(TextSizes.getSmallMediumFontSize());
		text.setGravity(Gravity.CENTER);
		return view;
	}
}
