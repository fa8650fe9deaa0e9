/*
 * Alert dialog whose whole view is a progress bar followed by a message label in a LinearLayout.
 * That view is built in the constructor and installed in onCreate. Outside the mobile channel,
 * onCreate hides the window's decor view and posts a ShowDecorRunnable after showDelayMs, so the
 * dialog becomes visible only after that delay. dismiss clears decorHidden, so a delayed runnable
 * that fires afterwards does nothing.
 */
package com.pelrizo.more.channel.javaandroid;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * Dialog showing a progress spinner next to (or above) a custom message.
 */
public class ProgressDialog2 extends AlertDialog 
{
	final ChannelApplication channel;
	protected LinearLayout container;
	protected TextView messageView;
	/**
	 * True while the decor view is hidden and the delayed show is pending; ShowDecorRunnable reads
	 * it.
	 */
	boolean decorHidden;
	/**
	 * Delay in milliseconds before a hidden dialog is shown; it is read in onCreate, so a change
	 * must come before the dialog is created.
	 */
	protected int showDelayMs = 400;
	
	public ProgressDialog2(ChannelApplication channel, Context context, int orientation) 
	{
		super(context);
		this.channel = channel;
		initViews(orientation);
	}

	@Override
	public void dismiss()
	{
		this.decorHidden = false;
		super.dismiss();
	}

	/**
	 * Runs from the constructor, so messageView exists and setMessage works before the dialog is
	 * shown. orientation is a LinearLayout orientation: VERTICAL centers the label under the
	 * spinner, and any other value lays them side by side from the left.
	 */
	protected void initViews(int orientation)
	{
		//create content
		int padding = UiHelper.dpToPxInt(20.0F, getContext());
		messageView = new TextView(getContext());
		messageView.setSingleLine(false);
		ProgressBar progressBar = new ProgressBar(getContext());

		// The spinner color comes from the layout.progress.dialog.color setting and falls back to
		// the splash_screen_background_start string resource when the setting is null or empty.
		String color    = com.pelrizo.more.util.java.Settings.getString("layout.progress.dialog.color");
		if(com.pelrizo.more.util.java.StringUtils.isNullOrEmpty(color)){
			color = getContext().getResources().getString(ColorIds.splash_screen_background_start);
		}

		// The tint goes on the indeterminate drawable if there is one, else on the progress
		// drawable; with neither, the bar keeps its default look.
		if(progressBar.getIndeterminateDrawable() != null)
		{
			progressBar.getIndeterminateDrawable().setColorFilter(com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils.parseColor(color), PorterDuff.Mode.SRC_ATOP);
		}
		else if(progressBar.getProgressDrawable() != null)
		{
			progressBar.getProgressDrawable().setColorFilter(com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils.parseColor(color), PorterDuff.Mode.SRC_ATOP);
		}

		container = new LinearLayout(getContext());
		container.setOrientation(orientation);
		// Before Lollipop, a framed background is supplied explicitly.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			container.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
		}
		if(orientation == LinearLayout.VERTICAL)
		{
			messageView.setPadding(0, padding, 0, padding);
			messageView.setGravity(Gravity.CENTER);
			container.setGravity(Gravity.CENTER);
			container.setPadding(padding, 0, padding, 0);
		}
		else
		{
			messageView.setPadding(padding, 0, padding, 0);
			messageView.setGravity(Gravity.CENTER_VERTICAL);
			container.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			container.setPadding(padding, padding, padding, padding);
		}

		container.addView(progressBar);
		container.addView(messageView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(container);
		final Runnable h = new ShowDecorRunnable(this);
		// outside the mobile channel the dialog only becomes visible after a short delay
		if(!ChannelApplication.isMobileChannel())
		{
			this.decorHidden = true;
			getWindow().getDecorView().setVisibility(View.GONE);
			new Handler().postDelayed(h, this.showDelayMs);
		}
		else
		{
			h.run();
		}
	}

	/**
	 * Also sets the text on the custom label, because the container installed in onCreate is what
	 * is displayed.
	 */
	@Override
	public void setMessage(final CharSequence message)
	{
		super.setMessage(message);
		messageView.setText(message);
	}

}
