/*
 * Full-screen login view built on AbstractFlowView. Building the layout sizes the content column
 * from the state size, hides the action bar and fills menuItems from settings. rebuildNextFlows
 * then turns menuItems into a settings button that either runs the single entry or opens a popup
 * list. bindField adds a help icon beside the password field and puts the splash logo first in the
 * section; the icon leads, through RecoverPasswordClickListener, to showRecoverPasswordDialog.
 * Each menu entry is a dictionary with a "name" label and an "action" Runnable.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.fields.SectionField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.field.FormField;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.channel.session2.ConnectionMode;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.presentation.ResourceManager;

public class LoginScreen extends AbstractFlowView {

	
	protected ImageView logoImage;
	protected int logoPaddingTop;
	protected int logoPaddingBottom;
	
	/**
	 * List of dictionaries, each with a localized "name" and a Runnable "action"; filled by
	 * buildMenuItems and read by rebuildNextFlows and FirstMenuItemClickListener.
	 */
	protected Sequence menuItems;
	
	protected LinearLayout helpButton;
	
	@Override
	public String getLabel() {
		return "login";
	}
	
	@Override
	protected void buildLayout() {
		super.buildLayout();
		
		int contentPadding = UiHelper.dpToPxInt(10, getContext());
		backgroundResId = DrawableIds.splash_screen_background;
	    rootLayout.setBackgroundResource(backgroundResId);
	    rootLayout.setPadding(contentPadding, contentPadding, contentPadding, 0);
	    ((LinearLayout)rootLayout).setGravity(Gravity.CENTER);
	    
	    // getState is cast to a Point here; its x and y are used as the available width and
	    // height.
	    Point size = (Point) getState();
	    
	    // The column width is the smaller side minus the 20 margin, capped at 400. With a 720×1280
	    // state and helper values of 40 for 20 and 800 for 400: min(720 - 40, 800) = 680.
	    int width = Math.min(Math.min(size.x, size.y) - UiHelper.dpToPxInt(20, getContext()), UiHelper.dpToPxInt(400, getContext()));
	    scrollContainer.getLayoutParams().width = width;
	    scrollContainer.setVisibility(View.GONE);
	    scrollContainer.setVerticalScrollBarEnabled(false);
	    
	    // The flow container takes the scroll container's width so both share one column.
	    flowContainer.getLayoutParams().width = scrollContainer.getLayoutParams().width;

	    // rebuildNextFlows calls menuItems.count() with no null check, so menuItems has to be
	    // built before that method runs.
	    buildMenuItems();
	    
	    onFooterReady();
	}

	
	@Override
	protected void createLayouts() {
		super.createLayouts();

	    // The logo paddings are set here, before bindField reads them when it first creates
	    // logoImage.
	    logoPaddingTop = UiHelper.dpToPxInt(50, getContext());
	    logoPaddingBottom = logoPaddingTop;
		
		// The root is replaced with a FrameLayout after super.createLayouts, so rebuildNextFlows
		// can pin nextFlowBar to the bottom with FrameLayout gravity.
		rootView = new FrameLayout(getContext());
		
		if (getActivity().getSupportActionBar() != null)
			getActivity().getSupportActionBar().hide();
	}
	
	@Override
	public void addFooter(Object view, boolean separator) {
		// The object must be a View. It is appended to the content full-width, and separator is not
		// consulted here.
		flowContainer.addView((View) view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	protected void buildMenuItems() {
		
		// A new list on each call, so earlier entries are dropped rather than duplicated.
		menuItems = new ArrayList();
		
		// Entries are added in a fixed order: repair, backup, version info, online mode. The order
		// matters because a lone entry is run through index 0. With no settings stored only repair
		// qualifies, since its default is true, so the settings button runs it directly.
		if (Settings.getBoolean("database.repair", true)) {
			Dictionary2 menuItem = new Hashtable();
			menuItem.put("name", ResourceManager.resolveKey("Repair Database"));
			menuItem.put("action", new RepairDatabaseAction(this));
			menuItems.add(menuItem);
		}
		
		// Backup is listed only when a non-empty backup location is configured.
		if (!StringUtils.isEmpty(Settings.getString("database.backup.location"))) {
			Dictionary2 menuItem = new Hashtable();
			menuItem.put("name", ResourceManager.resolveKey("Backup Database"));
			menuItem.put("action", new BackupDatabaseAction(this));
			menuItems.add(menuItem);
		}
		
		// Either debug.build or filelog set to true is enough.
		if (Settings.getBoolean("debug.build", false) || Settings.getBoolean("filelog", false)) {
			Dictionary2 menuItem = new Hashtable();
			menuItem.put("name", ResourceManager.resolveKey("Version Info"));
			menuItem.put("action", new VersionInfoAction(this));
			menuItems.add(menuItem);
		}
		
		// The online toggle is shown only when online.show is on and smart network handling is
		// off.
		if (Settings.getBoolean("online.show", false) && 
			!Settings.getBoolean("smartNetworkHandling", false)) {
			
			String code;
			// "online" only when connected and in mode ONLINE. Any other mode or no connection gives
			// "offline".
			if (Communication.isOnline() && Communication.getMode() == ConnectionMode.ONLINE) {
				code = "online";
			} else {
				code = "offline";
			}
			
			Dictionary2 menuItem = new Hashtable();
			// The code doubles as the resource key for the label and is fixed into
			// OnlineModeAction, so the entry reflects the state at the time the menu was built.
			menuItem.put("name", ResourceManager.resolveKey(code));
			menuItem.put("action", new OnlineModeAction(this, code));
			menuItems.add(menuItem);
		}
	}
	
	@Override
	protected void rebuildNextFlows() {
		super.rebuildNextFlows();
		
		// No button is added when no entry qualified.
		if (menuItems.count() > 0) {
			
			ImageButton menuButton = new ImageButton(getContext());
			menuButton.setBackgroundColor(Color.TRANSPARENT);
			menuButton.setImageResource(DrawableIds.settings_icon);
			
			// A single entry runs directly; several entries open a menu
			if (menuItems.count() == 1)
				menuButton.setOnClickListener(new FirstMenuItemClickListener(this));
			else {
				int padding = UiHelper.dpToPxInt(15, getContext());
				
				LinearLayout popupLayout = new LinearLayout(getContext());
				popupLayout.setOrientation(LinearLayout.VERTICAL);
				
				// One TextView per entry, with a divider after every entry but the last; three
				// entries give three rows and two dividers.
				for (int i = 0; i < menuItems.count(); i++) {
					Dictionary2 menuItem = (Dictionary2) menuItems.get(i);
					final Runnable action = (Runnable) menuItem.get("action");
					
					TextView entry = new TextView(getContext());
					entry.setText((String) menuItem.get("name"));
					entry.setTextSize(16);
					entry.setTextColor(Color.parseColor("#555555"));
					entry.setPadding(padding, padding, padding, padding);
					// Each row gets its own ActionClickListener bound to that entry's action.
					entry.setOnClickListener(new ActionClickListener(this, action));
					popupLayout.addView(entry, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					
					if (i < menuItems.count() - 1) {
						View divider = new View(getContext());
						divider.setBackgroundColor(android.graphics.Color.parseColor("#cccccc"));
						popupLayout.addView(divider, LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(1, getContext()));
					}
					
				}
				
				// The popup layout is built once here and handed to MenuPopupClickListener, which
				// shows it on each click.
				menuButton.setOnClickListener(new MenuPopupClickListener(this, popupLayout));
			}
			addNextFlowButton(menuButton);
			
			nextFlowBar.setVisibility(View.VISIBLE);
			// nextFlowBar is added to rootView only while it has no parent, because a view already
			// in a parent cannot be added again; later rebuilds just make it visible.
			if (nextFlowBar.getParent() == null)
				rootView.addView(nextFlowBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
	}
	
	@Override
	public void showRetryDialog() {
		// login.retry.show defaults to true; setting it to false suppresses the inherited retry
		// dialog.
		if (Settings.getBoolean("login.retry.show", true))
			super.showRetryDialog();
	}
	
	@Override
	public void bindField(final FormField container) {
		super.bindField(container);
		
		// A new help button is built on each bind; a click opens the password recovery dialog
		// through RecoverPasswordClickListener.
		helpButton = new LinearLayout(getContext());
        ImageView helpImage = new ImageView(getContext());
        helpImage.setImageResource(DrawableIds.ico_help);
        helpButton.addView(helpImage);
        helpButton.setOnClickListener(new RecoverPasswordClickListener(this));
		
		FieldControl field;
		// Removes any click listener from the container of the field coded "userfield"; the
		// password field's container gets the same below.
		if((field = findFieldByCode("userfield")) != null)
			field.getContainer().setOnClickListener(null);
		
		if((field = findFieldByCode("passwordfield")) != null) {
        	field.getContainer().setOnClickListener(null);
            View fieldView = (View) field.getBodyView();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) fieldView.getLayoutParams();
            
            if (params == null)
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 gives the password input the width left over once the row turns horizontal,
            // while the help icon keeps its wrap-content width.
            params.weight = 1;
            fieldView.setLayoutParams(params);
            
            ((LinearLayout) field.getContainer()).setOrientation(LinearLayout.HORIZONTAL);
            field.getContainer().addView(helpButton, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
		
		// showLogo defaults to true when the channel holds no value for it.
		if (ValueUtils.toBoolean(getKernelChannel().getObject("showLogo"), true)) {
		
			ViewGroup rootView = ((SectionField) container).getContainer();
			
			// logoImage is made once and reused; on a later bind it is first detached from its old
			// parent, because a view with a parent cannot be added elsewhere.
			if (logoImage == null) {
				logoImage = new ImageView(getContext());
			    logoImage.setImageResource(DrawableIds.splash_screen_logo);
			    logoImage.setPadding(0, logoPaddingTop, 0, logoPaddingBottom);
			} else if (((ViewGroup) logoImage.getParent()) != null)
				((ViewGroup) logoImage.getParent()).removeView(logoImage);
			
		    // Index 0 places the logo above the section's fields.
		    rootView.addView(logoImage, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	@Override
	public void destroy() {
		// The soft keyboard is hidden for rootView before super.destroy runs.
		DeviceUtils.hideSoftInput(getActivity(), rootView);
		super.destroy();
	}
	
	public void showRecoverPasswordDialog(String username) {
		Context context = getContext();
		// Input padding is 12 at the sides, 13 at the top and 14 at the bottom, each passed
		// through dpToPxInt.
		int padding = UiHelper.dpToPxInt(12, context);
		int paddingTop = UiHelper.dpToPxInt(13, context);
		int paddingBotton = UiHelper.dpToPxInt(14, context);
		
		LinearLayout containerLayout = new LinearLayout(context);
		containerLayout.setOrientation(LinearLayout.VERTICAL);
		
		EditText usernameinput = new EditText(context);
		EditText emailinput = new EditText(context);
		
		usernameinput.setHint(ResourceManager.resolveKey("username"));
		emailinput.setHint(ResourceManager.resolveKey("email"));
		usernameinput.setPadding(padding, paddingTop, padding, paddingBotton);
		emailinput.setPadding(padding, paddingTop, padding, paddingBotton);
		
		containerLayout.addView(usernameinput);
		containerLayout.addView(emailinput);
		
		// The username input is prefilled only with a non-empty value; the email input always
		// starts empty.
		if (!StringUtils.isEmpty(username))
			usernameinput.setText(username);
		
		// OK hands both inputs to SendPasswordListener, which checks and sends them; Cancel closes
		// the dialog through CancelDialogListener.
		new AlertDialog.Builder(context)
		.setTitle(ResourceManager.resolveKey("Recover Password"))
		.setView(containerLayout)
		.setPositiveButton(ResourceManager.resolveKey("Ok"), new SendPasswordListener(this, usernameinput, emailinput))
		.setNegativeButton(ResourceManager.resolveKey("Cancel"), new CancelDialogListener(this))
		.show();
	}
	
	/**
	 * Returns the first field of the current flow whose "code" property equals code, or null when
	 * there is no flow or no match; code must not be null, because equals is called on it.
	 */
	protected FieldControl findFieldByCode(final String code) {
		FieldControl result = null;
		if (getKernelChannel().getFlow() != null) {
			Sequence fields = getKernelChannel().getFlow().getFields();
			for(int i = 0; i < fields.count(); ++i) {
				FieldControl field = (FieldControl) fields.get(i);
				if (code.equals(field.getProperty("code"))) {
					result = field;
					break;
				}
			}
		}
		return result;
	}
}
