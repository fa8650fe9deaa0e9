/*
 * Base screen that pairs an action bar with a slide-in side menu. The layout hooks build the side
 * container, initialize sets up the action bar and creates the menu controller, and loadBadges
 * filters the channel's flows into navigationItems, which rebuildMenu turns into action-bar items
 * with badge overlays. Clicks come back through MenuSelectionListener and MenuItemClickListener,
 * which read the package-visible listener, showingSettings and settingsForm state. The
 * showingSettings flag keeps the settings form on screen across refreshes and reloads, and the
 * kernel channel's "hideNavigation" object decides whether the action bar shows.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.database.DatabaseChannel;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.channel.javaandroid.AnimationResources;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.model.java.SecurityFlags;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;
import com.pelrizo.more.util.java.rules.QueryRules;

import java.util.Set;

public abstract class SideMenuScreen extends AbstractFlowView
{
	// UI
	protected ViewGroup sideMenuContainer; 
	protected MenuView menuController;
	protected ActionBar actionBar;
	protected LinearLayout titleBar;
	protected TextView titleText;
	protected ImageView titleIcon;
	protected SettingsForm settingsForm;
	/**
	 * Flows from loadBadges whose menu location is "navigationBar" and whose control has none of
	 * the four checked security options; they become action-bar icons.
	 */
	protected Sequence navigationItems;
	
	/**
	 * True only after a rebuildMenu pass appended the navigation items; updateBadgeCounts rebuilds
	 * the menu only in that case.
	 */
	protected boolean menuBuilt;
	protected boolean showVersionInfo;
	protected boolean showDebugConsole;
	
	/**
	 * True while the settings form is meant to be on screen; set by MenuSelectionListener.
	 */
	boolean showingSettings; 

	// lifecycle

	@Override
	protected void buildLayout()
	{
		super.buildLayout();
		
		// The side container is inserted at index 0, ahead of the views already in rootView, at
		// 250dp converted to pixels and full height.
		rootView.addView(sideMenuContainer, 0, new ViewGroup.LayoutParams(UiHelper.dpToPxInt(250, getContext()), ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	protected void createLayouts()
	{
		super.createLayouts();
		
		((LinearLayout)rootLayout).setWeightSum(1);
		
		// The side container is a vertical LinearLayout; its visibility is what marks the side
		// menu as open or closed.
		sideMenuContainer = new LinearLayout(getContext());
		((LinearLayout)sideMenuContainer).setOrientation(LinearLayout.VERTICAL);
		((LinearLayout)sideMenuContainer).setWeightSum(1);
	}
	
	@Override 
	protected void initialize()
	{
		if (getContext() != null)
		{
			super.initialize();
			
			setupActionBar();
			
			// Called here to do setup rather than to pause: it creates the menu controller, adds
			// its view to the side container, builds the settings form and loads badges from the
			// channel's menu items.
			onPause();
			
			// Both debug entries follow the one "debug.build" setting. They are assigned after the
			// onPause call, so any menu rebuilt during that call still sees them as false.
			showVersionInfo = Settings.getBoolean("debug.build");
			showDebugConsole = Settings.getBoolean("debug.build");
		}
	}
	
	protected SettingsForm createSettingsForm()
	{
		// The settings items come from the current menu controller, so menuController must exist
		// before this is called.
		return new SettingsForm(getContext(), this, menuController.getSettingsItems());
	}

	@Override
	public Object getState() 
	{
		// The parent's state is a Point. Its y drops by the action bar's height, so a y of 1920
		// with a 168px bar gives 1752.
		Point window = (Point)super.getState();
		
		if (actionBar != null)
			window.y -= actionBar.getHeight();
		
		return window;
	}
	
	@Override 
	public boolean isHomeUpEnabled()
	{
		// Home acts as "up" while settings are shown over a flow whose history holds exactly one
		// entry, or whenever the parent enables it; otherwise the home button toggles the side
		// menu.
		return (showingSettings && getKernelChannel().flow != null && getKernelChannel().getHistory().count() == 1) || super.isHomeUpEnabled();
	}

	@Override
	public String getTitleText() 
	{
		return menuController.getMenuType(); 
	}

	@Override
	public String getSubtitleText() 
	{
		// runLandingFlow defaults to true, so the subtitle is the menu controller's landing code
		// unless the setting is off or no controller exists yet.
		return menuController != null && Settings.getBoolean("layout.menu.runLandingFlow", true) ? menuController.landingCode : super.getSubtitleText();
	} 

	@Override
	protected void onPause() 
	{
		menuController = createMenuController();
		
		menuController.setListener(new MenuSelectionListener(this));
		
		LinearLayout.LayoutParams menuLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		menuLayout.weight = 1;
		sideMenuContainer.addView(menuController.getRootView(), menuLayout);
			
		settingsForm = createSettingsForm();
		
		// The channel's menu items feed both the side-menu controller and navigationItems.
		loadBadges(getKernelChannel().getChannel().getMenuItems());
	}

	@Override
	public void updateBadgeCounts()
	{
		super.updateBadgeCounts();
		
		// Every badge is pushed to the side menu as an integer count parsed from its "count"
		// value.
		for (String key: (Set<String>)badges.keySet())
		{
			Dictionary2 badge = (Dictionary2)badges.get(key);
			menuController.setBadgeCount(key, ValueUtils.toInt(badge.get("count")));
		}
		
		// allItems must be emptied first, because rebuildMenu appends navigation items only to an
		// empty list.
		if (menuBuilt)
		{
			allItems.clear();
			rebuildMenu();
		}
	}
	
	protected BitmapDrawable overlayBadge(final BitmapDrawable image, final int badgeCount)
	{
		// The text is built before the check; a count of zero or less returns the original image
		// unchanged.
		String badgeText = ""+badgeCount;
		if (badgeCount > 0)
		{
			// The badge is drawn on a mutable ARGB_8888 copy, so the source drawable's bitmap is
			// left as it was.
			Bitmap bitmap = image.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
	
			// The badge height is the icon height divided by 2.5. A 100px icon gives diameter 40
			// and radius 20, with a text size of 40 minus 2dp.
			final int diameter = (int)(bitmap.getHeight()/2.5); 
			final int radius = diameter / 2;
			final int padding = UiHelper.dpToPxInt(2, getContext());
			final int textSize = diameter - padding;
			final int innerPadding = UiHelper.dpToPxInt(0.5f, getContext());
						
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textSize);
			paint.setColor(Color.RED);
			
			Rect textBounds = new Rect();			
			paint.getTextBounds(badgeText, 0, badgeText.length(), textBounds);
			
			int textX = Math.round(paint.measureText(badgeText));
			// A third of the width of "8" is subtracted from the text width when deciding whether
			// the badge must grow wider.
			int adjustForDots = Math.round(paint.measureText("8") / 3);
			
			int left = bitmap.getWidth() - diameter;
			int right = bitmap.getWidth();
			
			Canvas canvas = new Canvas(bitmap);
	
			// A half-disc starting at -90° and sweeping 180° is the right half of a circle in the
			// top-right corner of the icon.
			canvas.drawArc(new RectF(left, 0, right, diameter), -90, 180, true, paint);
			
			if (badgeText.length() > 1)
			{
				// Only text of two or more characters can widen the badge. For text 50px wide, an
				// adjustment of 8 and a radius of 20, the difference is 22, so a 22px rectangle
				// extends left from the circle's centre and both edges move 22px left.
				int difference = (textX - adjustForDots) - radius;
				//draw another rect if badgeText requires extra width
				if (difference > 0)
				{
					canvas.drawRect((left - (difference))+radius, 0, left+radius, diameter, paint);
					left -= difference;
					right -= difference;
				}
			}
			
			// The left half-disc, from 90° sweeping 180°, is drawn at the possibly shifted box,
			// closing the pill shape.
			canvas.drawArc(new RectF(left, 0, right, diameter), 90, 180, true, paint);
			
			// escrever numero do badge
			int badgeXOffset = diameter/2;
			int popupWidth = bitmap.getWidth() - left;
			int marginLeft = left;
			
			// The text's x is the midpoint between the pill's left edge and the bitmap's right
			// edge.
			int val = (popupWidth/2);
			
			
			int bounds = marginLeft + val;
			
			// The text is white and centred on that x. Its baseline is the circle's centre plus
			// half the text-bounds height, minus half a dp.
			paint.setColor(Color.WHITE);				
			paint.setTextAlign(Paint.Align.CENTER);	
			
			// draw badge
			canvas.drawText(badgeText, bounds,	badgeXOffset-innerPadding+textBounds.height()/2, paint);
			
			return UiHelper.createBitmapDrawable(getContext(), bitmap, 0, 0);
		}
		else
		{
			return image;
		}
	}
	
	@Override
	public void populateMenu(final Menu menu) 
	{
		this.menu = menu;
		
		// rebuildMenu does nothing while menu is null, so the menu has to be stored first.
		clearMenu();
		rebuildMenu();
	}
	
	@Override
	public void onHomeSelected(MenuItem item)
	{
		// Only home events whose item is an ActionMenuItem are handled. In up mode they go back
		// through the listener; otherwise they open or close the side menu.
		if (item instanceof android.support.v7.view.menu.ActionMenuItem)
		{
			if (isHomeUpEnabled())
			{
				if (listener != null)
					listener.goBack(getKernelChannel());
			}
			else
				toggleSideMenu();
		}
	}
	
	protected void bindMenuItemClick(final Dictionary2 m, final MenuItem menuItem, final String menuItemType)
	{
		menuItem.setOnMenuItemClickListener(new MenuItemClickListener(this, m, menuItemType));
	}

	protected void setupActionBar()
	{
		titleIcon = new ImageView(getContext());
		titleIcon.setPadding(0, 0, UiHelper.dpToPxInt(10, getContext()), 0);
		
		titleText = new TextView(getContext());
		titleText.setGravity(Gravity.CENTER_VERTICAL);
		titleText.setTextColor(Color.WHITE);
		titleText.setTextSize(18);		
		
		titleBar = new LinearLayout(getContext());
		titleBar.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);
		titleBar.addView(titleIcon, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		titleBar.addView(titleText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		titleBar.setPadding(UiHelper.dpToPxInt(10, getContext()), 0, 0, 0);
		
		// getSupportActionBar can return null. In that case nothing below runs and actionBar stays
		// null, which later code checks before use.
		actionBar = getActivity().getSupportActionBar();
		
		if (actionBar != null)
		{
			actionBar.show();
			actionBar.setTitle("");
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setIcon(null);
			actionBar.setHomeAsUpIndicator(getNavigationIconRes());
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(titleBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	
			// The colours are a comma-separated list read from
			// layout.<layoutName>.navigation.backgroundColors.
			String backgroundColors = Settings.getString("layout." + getLayoutName() + ".navigation.backgroundColors");
				
			if (!StringUtils.isEmpty(backgroundColors))
			{
				String[] bgCols = StringUtils.split(backgroundColors, ',');
					
				// A single colour is doubled into two identical stops, so the gradient draws one
				// solid fill.
				if (bgCols.length == 1)
					bgCols = new String[] { bgCols[0], bgCols[0] }; 
					
				int[] colors = new int[bgCols.length];
					
				for (int i = 0; i < bgCols.length; i++)
					colors[i] = ColorUtils.parseColor(bgCols[i]);
					
				// The gradient is vertical unless the matching ".orientation" setting is exactly
				// "horizontal".
				GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
					
				if ("horizontal".equals(Settings.getString("layout." + getLayoutName() + ".navigation.backgroundColors.orientation")))
					orientation = GradientDrawable.Orientation.LEFT_RIGHT;
					
				actionBar.setBackgroundDrawable(new GradientDrawable(orientation, colors));
			}
		}
	}
	
	protected void showSettings()
	{
		// Clears the current content and menu and resets the kernel before the form is added, so
		// settings replace whatever flow was showing.
		internalClear();
		
		clearMenu();
		
		getKernelChannel().getChannel().resetKernel(getKernelChannel());
		
		// Passing null data sets the title to the resolved "Settings" text and hides the title
		// icon.
		storeFile(ResourceManager.resolveKey("Settings"), null);
		
		if (settingsForm == null)
			settingsForm = createSettingsForm();
		
		scrollContainer.addView(settingsForm.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		scrollContainer.setVisibility(ViewGroup.VISIBLE);
	}
	
	// database
	
	public DateTime getLastSyncDate()
	{
		// Looks for a "setting" row with type "synccontrol" and name "syncLocalDate".
		QueryRules qr = new QueryRules();

		qr.addEqual("type", "synccontrol");
		qr.addEqual("name", "syncLocalDate");
		qr.setFieldNames(new String[] { "id", "name", "value" });
		
		Sequence settings = new DatabaseChannel(getKernelChannel()).findWhere("setting", qr);
		
		// Returns null when no row matches; otherwise returns the first row's value converted to a
		// DateTime.
		return settings.count() > 0 ? ValueUtils.toDateTime(((Dictionary2)settings.get(0)).get("value")) : null;
	}

	// runs the synchronization
	
	@SuppressWarnings("deprecation")
	public void synchronize()
	{
		// Sync starts only when a network is available and the server is not flagged unresponsive.
		// Otherwise the channel gets a "badNetwork" message and a no-connectivity error text.
		if (DeviceUtils.isNetworkAvailable(getContext()) && !Communication.isServerUnresponsive())
			new SyncTask(this).execute();
		else
		{
			getKernelChannel().getChannel().onMessage("badNetwork");
			getKernelChannel().getChannel().showErrorText(ResourceManager.resolveKey("NO_CONNECTIVITY"));
		}
	}
	
	// UI helpers
	
	protected void showActionBar()
	{
		if (actionBar != null)
			actionBar.show();
	}

	protected void hideActionBar()
	{
		if (actionBar != null)
			actionBar.hide();
	}
	
	protected MenuView createMenuController()
	{
		// The menu type comes from "layout.menu.type" and defaults to "consolidated".
		return MenuView.createFor(Settings.getString("layout.menu.type", "consolidated"), getContext());
	}
	
	protected void toggleSideMenu()
	{
		// The soft keyboard is hidden before the side menu opens or closes, so it does not cover
		// the menu.
		DeviceUtils.hideSoftInput(getActivity(), rootLayout);
		
		if (isSideMenuVisible())
			hideSideMenu();
		else
			showSideMenu();
	}

	protected int getNavigationIconRes()
	{
		return DrawableIds.navigation_bar_logo_mini;
	}

	// lifecycle

	@Override
	public void onSuspend()
	{
		// The action bar is hidden before the parent suspends the screen.
		hideActionBar();
		super.onSuspend();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// A full-screen layout shown over this screen replaced the activity's content and title
		// bar, or a layout that held the action bar left it empty: this screen takes them back.
		boolean covered = rootView.getParent() == null;
		if (covered)
			setContentView(rootView);
		if (actionBar != null && (covered || actionBar.getCustomView() == null))
		{
			actionBar.setCustomView(titleBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			getActivity().setTitle(titleText.getText());
		}
		
		// The action bar returns unless the kernel channel's "hideNavigation" object is true;
		// storeFile applies the same rule.
		if (!ValueUtils.toBoolean(getKernelChannel().getObject("hideNavigation")))
			showActionBar();
	}
	
	// menu generation

	@SuppressWarnings("deprecation")
	@Override
	protected void rebuildMenu()
	{
		// Reset first; it becomes true only if this pass appends the navigation items.
		menuBuilt = false;
		
		if (menu != null)
		{
			clearMenu();
			
			if (allItems != null)
			{
				// Read before the debug entries are added, so navigation items are appended only
				// to a list that was empty on entry, as the comment in updateBadgeCounts requires.
				boolean itemsWereEmpty = allItems.count() == 0;
				
				// version info 
				
				if (showVersionInfo)
				{
					final Dictionary2 tag = new Hashtable();
					
					tag.put("code", "versionInfo");
					tag.put("name", ResourceManager.resolveKey("Version Info"));
						
					// Each entry is an array of code, label, icon, type and tag. Debug entries
					// have neither icon nor type, and the click listener routes them by their
					// code.
					allItems.add(new Object[] { tag.get("code"), tag.get("name"), null, null, tag });
				}
				
				// debug console 
				
				if (showDebugConsole)
				{
					final Dictionary2 tag = new Hashtable();
					
					tag.put("code", "debugConsole");
					tag.put("name", ResourceManager.resolveKey("Debug Console"));
						
					allItems.add(new Object[] { tag.get("code"), tag.get("name"), null, null, tag });
				}
				
				// navigation items
				
				if (itemsWereEmpty && navigationItems != null)
				{
					menuBuilt = true;
					
					for (int i = 0; i < navigationItems.count(); i++)
					{
						Dictionary2 m = (Dictionary2)navigationItems.get(i);
							
						Drawable menuItemIcon;
						
						// The icon comes from the image data for "uiResourceCode"; missing or
						// empty data falls back to the mini logo.
						final byte[] imageData = ResourceManager.getImageData((String)m.get("uiResourceCode"), null, null);
							
						if (imageData != null && imageData.length > 0)
							menuItemIcon = UiHelper.decodeDrawable(getContext(), imageData, 0, 0);
						else
							menuItemIcon = getContext().getResources().getDrawable(DrawableIds.navigation_bar_logo_mini);
						
						// Badges are overlaid only on bitmap icons of flows that have a badge
						// entry.
						if (badges.containsKey(m.get("code")) && menuItemIcon instanceof BitmapDrawable)
						{
							final int badgeCount = ValueUtils.toInt(((Dictionary2)badges.get(m.get("code"))).get("count"));
							menuItemIcon = overlayBadge((BitmapDrawable)menuItemIcon, badgeCount);
						}
						
						// Type "start" makes a click navigate to the flow's code and layout rather
						// than call openItem.
						allItems.add(new Object[] { m.get("code"), m.get("name"), menuItemIcon, "start", m });
					}
				}
				
				// reading allItems into menu
				
				for (int i = 0; i < allItems.count(); i++)
				{
					final Object[] menuItem = (Object[])allItems.get(i);
					// Both the item id and the order equal the list index, so the menu order
					// follows allItems.
					final MenuItem mi = menu.add(0, i, i, "" + menuItem[1]);
					
					bindMenuItemClick((Dictionary2)menuItem[4], mi, (String)menuItem[3]);
					
					if (menuItem[2] != null)
					{
						BitmapDrawable iconDrawable;
						
						// An Integer icon is a drawable resource scaled to half the action bar
						// height, so a 112px bar gives a 56px square; other icons are used as they
						// are. Items with icons always show in the bar, and iconless "context"
						// items go to the overflow.
						if (menuItem[2] instanceof Integer)
						{
							int iconSize = (int)(0.5f * actionBar.getHeight());

							iconDrawable = (BitmapDrawable)ContextCompat.getDrawable(getContext(), ((Integer)menuItem[2]).intValue());
							iconDrawable = UiHelper.createBitmapDrawable(getContext(), iconDrawable.getBitmap(), iconSize, iconSize);
						}
						else
							iconDrawable = (BitmapDrawable)menuItem[2];
						
						mi.setIcon(iconDrawable);
						MenuItemCompat.setShowAsAction(mi, MenuItem.SHOW_AS_ACTION_ALWAYS);
					}
					else if ("context".equals(menuItem[3]))
						MenuItemCompat.setShowAsAction(mi, MenuItem.SHOW_AS_ACTION_NEVER);
				}
			}
		}
	}

	// side menu control
	
	protected void showSideMenu()
	{
		sideMenuContainer.setVisibility(View.VISIBLE);
		// The container is set VISIBLE before sliding in, so the animation can be seen.
		sideMenuContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimationResources.slide_in_left));
	}
	
	protected void hideSideMenu()
	{
		Animation sideMenuAnimation = AnimationUtils.loadAnimation(getContext(), AnimationResources.slide_out_left);
		// The container stays VISIBLE during the slide-out; the listener sets it to GONE only when
		// the animation ends.
		sideMenuAnimation.setAnimationListener(new SideMenuAnimationListener(this));
		
		sideMenuContainer.startAnimation(sideMenuAnimation);
	}
	
	protected boolean isSideMenuVisible()
	{
		return sideMenuContainer.getVisibility() == View.VISIBLE;
	}

	@Override
	public void destroy()
	{
		super.destroy();
		
		// The action bar's home-up, icons and custom view are stripped only when this screen's
		// kernel channel is the channel's main form.
		final boolean isCurrent = (getKernelChannel().getChannel().getMainForm() == getKernelChannel());
		
		DeviceUtils.runOnMainThread(new ResetHomeUpRunnable(this, isCurrent));
	}
	
	@Override 
	protected void setContentView(View view)
	{
		super.setContentView(view);
		
		DeviceUtils.hideSoftInput(getActivity(), rootLayout);
	}
	
	@Override
	public void storeFile(String name, byte[] data) 
	{		
		// Without an action bar, the title, icon and navigation-icon updates are all skipped.
		if (actionBar != null)
		{
			if (ValueUtils.toBoolean(getKernelChannel().getObject("hideNavigation"))) 
				hideActionBar();
			else
				showActionBar();
			
			if (data != null && data.length > 0)
			{
				// The icon is decoded at half the action bar height; null or empty data clears and
				// hides it instead.
				titleIcon.setImageDrawable(UiHelper.decodeDrawable(getContext(), data, 0, (int)(0.5f * actionBar.getHeight())));
				titleIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				titleIcon.setImageDrawable(null);
				titleIcon.setVisibility(View.GONE);
			}
			
			titleText.setText(name);
			getActivity().setTitle(name);
			
			// Runs after the title changes, switching the indicator between the default up arrow
			// (null) and the logo according to isHomeUpEnabled.
			updateNavigationIcon();
		}
	}

	@Override 
	public void loadBadges(final Sequence flowGroups)
	{
		super.loadBadges(flowGroups);
		
		// The side-menu controller gets the raw flow groups before navigationItems is rebuilt from
		// them.
		menuController.refresh(flowGroups);
		
		navigationItems = new ArrayList();
		
		for (int f = 0; f < flowGroups.count(); f++)
		{
			Dictionary2 fg = (Dictionary2) flowGroups.get(f);
			
			Sequence fs = (Sequence)fg.get("flows");
			
			if (fs != null)
			{
				for (int j = 0; j < fs.count(); j++)
				{
					Dictionary2 fm = (Dictionary2)fs.get(j);
					
					Object fc = fm.get("control");
					
					// A flow is kept only when its control has none of options 4, 8, 16 and 32 and
					// its "layout.menu.location" is "navigationBar".
					if (!SecurityFlags.hasOption4(fc) && !SecurityFlags.hasOption8(fc) && !SecurityFlags.hasOption16(fc) && !SecurityFlags.hasOption32(fc)) 
						if ("navigationBar".equals(fm.get("layout.menu.location"))) 
							navigationItems.add(fm);
				}
			}
		}
		
		// The form is dropped so that it is rebuilt from the new settings items; showSettings
		// creates it again when settings are on screen.
		settingsForm = null;
		
		if (showingSettings)
			showSettings();
		
		// Pushes the new counts to the side menu and, if a built menu exists, rebuilds it with the
		// new navigationItems.
		updateBadgeCounts();
	}

	@Override
	protected void internalClear()
	{
		super.internalClear();
		
		// titleIcon and titleText are created by setupActionBar, so that method must have run
		// before internalClear.
		titleIcon.setImageDrawable(null);
		titleText.setText("");
		
		DeviceUtils.hideSoftInput(getActivity(), rootLayout);
		
		clearMenu();
	}
	
	@Override
	public void onMessage(String message) 
	{
		// When "layout.menu.showSync" is set, every message also refreshes the menu's sync state,
		// which includes a database lookup of the last sync date.
		super.onMessage(message);
		
		if (Settings.getBoolean("layout.menu.showSync"))
			menuController.updateSyncState(getLastSyncDate(), message);
	};

	@Override
	public void setLayoutName(String layoutCode) 
	{
		// refresh the menu state whenever the layout changes
		if (menuController != null && !("" + layoutCode).equals(getLayoutName()))
			menuController.postBadgeUpdate(layoutCode, null);
			
		// The parent's setter runs after the check above, so getLayoutName still returns the old
		// name during the comparison; "" + null compares as "null".
		super.setLayoutName(layoutCode);
	}

	// on the side menu view we intercept back presses so that we can use them for UI transformations
	
	@Override
	public boolean onBackPressed()
	{
		// If the parent does not handle Back and the side menu is hidden, the press opens the side
		// menu and is consumed. If the menu is already visible, the parent's result is returned.
		boolean isHandled = super.onBackPressed();
		
		if (!isHandled && !isSideMenuVisible())
		{
			showSideMenu();
			isHandled = true;
		}
		
		return isHandled;
	}
	
	@Override
	protected void refresh(KernelChannel newChannel)
	{
		// Uses the parent's isHomeUpEnabled, not this class's override. While settings are shown
		// over a flow, the settings form is redrawn on the UI thread instead of the normal
		// refresh.
		if (!super.isHomeUpEnabled() && showingSettings && getKernelChannel().flow != null)
			runOnUiThread(new ShowSettingsRunnable(this));
		else
			super.refresh(newChannel);
	}
	
	protected void updateNavigationIcon()
	{
		if (actionBar != null)
		{
			if (isHomeUpEnabled())
				actionBar.setHomeAsUpIndicator(null);
			else
				actionBar.setHomeAsUpIndicator(getNavigationIconRes());
		}
	}
}
