/*
 * Builds an Android menu view tree from flow dictionaries, styles it from Settings values, and
 * reports taps and badge counts through a listener. createFor finds a registered subclass, then
 * calls setContext, init and buildLayout in that order, since init needs the context and
 * buildLayout uses the sizes and colors init reads. populate, or refresh, which clears and
 * repopulates, sends each flow to the header, footer, a module section or a plain row, and
 * addExtraItems then appends sync and account rows. Rows, headers and footers share clickListener
 * and carry their item code as tag. badgeViews and itemLayouts map codes to badge views and layout
 * codes for setBadgeCount and handleTap.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.DateTime;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.fields.controls.BadgeView;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.model.java.Labeled;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.kernel.Token;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

@SuppressWarnings({"unused"})
public class MenuView implements Labeled {

    // Keys of the extra rows added by addExtraItems; they become view tags just like flow codes
    // do.
    public static final String SETTINGS_KEY = "MORE_settings";
    public static final String SYNC_KEY = "MORE_synchronize";
    // Numeric view id kept as a string and parsed with Integer.parseInt wherever a badge is
    // created or looked up, so every row and header badge shares id 9876 and is found per row with
    // findViewById.
    public static final String BADGE_VIEW_ID = "9876";
    public static final String LOGOUT_KEY = "MORE_logout";
    public static final String MANAGE_ACCOUNTS_KEY = "MORE_manageAccounts";
    // Maps a badge key (badge.entity, or the item code when badge.field.0 is set) to the badge
    // view inside that row; setBadgeCount reads it and refresh clears it.
    protected final Dictionary2 badgeViews = new Hashtable();
    // Maps an item code to the flow's "layout" value; only addItem fills it. handleTap passes the
    // entry to the listener and posts a badge update when there is none.
    protected final Dictionary2 itemLayouts = new Hashtable();
    private static final Logger log = new Logger();
    // Registry from menu type label to the MenuView subclass that createFor instantiates; filled
    // by registerMenus.
    private static final HashMap menuClasses = new HashMap();

    protected LinearLayout rootLayout;
    protected boolean showIcon;
    protected boolean showDefaultIcon;
    protected LinearLayout.LayoutParams itemParams;
    protected LinearLayout.LayoutParams subItemParams;
    protected LinearLayout.LayoutParams headerParams;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView syncIcon;
    protected int padding;
    protected int textColor;
    protected int textSize;
    protected int iconSize;
    protected int itemBgColor;
    protected int itemBorderTopColor;
    protected int itemBorderBottomColor;
    protected int badgeColor;
    protected int badgeTextSize;
    protected int subItemTextColor;
    protected int subItemTextSize;
    protected int subItemBgColor;
    protected int subItemBorderTopColor;
    protected int subItemBorderBottomColor;
    protected int menuBgColor;
    protected int resourceColor;
    protected LinearLayout itemContainer;
    protected LinearLayout headerContainer;
    protected LinearLayout footerContainer;
    protected View footerDivider;
    // Receives onPairChanged from handleTap; while it is null, taps do nothing.
    protected PairListener listener;
    // When true, addExtraItems does nothing; init starts it true if layout.menu.showExtraItems is
    // false, and addExtraItems sets it after its one run.
    protected boolean extraItemsAdded;
    private Context context;

    // Flows flagged by hasOption16 are collected here by populate instead of being drawn as rows.
    protected Sequence topItems = new ArrayList();
    // Flows flagged by hasOption32; a non-empty list makes addExtraItems add the Settings row
    // instead of Logout or Manage Accounts.
    protected Sequence settingsItems = new ArrayList();

    // One listener shared by every row group, header view and footer view.
    protected View.OnClickListener clickListener =  new ForwardClickListener(this);

    // Code of the flow to open first; init seeds it from layout.landingFlow, and addMenuItem fills
    // it from the first non-module row only while it is still null.
    public String landingCode = null;

    // Set by addExtraItems when it adds the sync row; updateSyncState does nothing until then.
    private boolean syncShown = false;

    // Changes the sync row's title and icon. titleView comes from wrapWithSubtitle, while syncIcon
    // stays null when icons are hidden, hence the check.
    private void setStatus(String statusResource, int imgResource) {

        this.titleView.setText(statusResource);
        if (this.syncIcon != null)
            this.syncIcon.setImageResource(imgResource);

    }

    // Reads an optional color setting through ColorUtils.parseColor and returns the given int when
    // the setting is null or empty; for example, an unset layout.menu.bgColor gives itemBgColor.
    public static int resolveColor(String settingsKey, int defaultColor ) {

        String str = com.pelrizo.more.util.java.Settings.getString(settingsKey);
        return (!StringUtils.isNullOrEmpty(str)) ? ColorUtils.parseColor(str) : defaultColor;

    }

    // Unlike resolveColor, the default is a string handed to Settings, and a value
    // Color.parseColor cannot read throws IllegalArgumentException.
    public static int colorFromKey(String key, String defaultValue) {
        String value = com.pelrizo.more.util.java.Settings.getString(key, defaultValue);

        // supports both, colors with and without #
        if (value.startsWith("#"))
            return Color.parseColor(value);
        else
            return Color.parseColor("#"+value);
    }

    // Stacks the sync title above a timestamp line and keeps both views in fields so
    // updateSyncState and setStatus can change them later.
    private LinearLayout wrapWithSubtitle(TextView title) {
        //  Sync time
        titleView = title;

        LinearLayout synchLayout = new LinearLayout(getContext());
        synchLayout.setOrientation(LinearLayout.VERTICAL);

        subtitleView = new TextView(getContext());
        subtitleView.setTextSize(14);
        subtitleView.setTextColor(textColor);
        subtitleView.setPadding(padding/2,0,0,0);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END); // Ellipsize must be applied on a single line TextView only
        subtitleView.setGravity(Gravity.CENTER_VERTICAL);
        // Current time until a sync state is reported
        subtitleView.setText (formatSyncTime(null));

        synchLayout.addView(titleView);
        synchLayout.addView(subtitleView);
        return synchLayout;
    }

    // Instantiates the subclass registered for menuType, or the one under "consolidated" when the
    // type is unknown, so that entry must be registered. Errors inside the try are logged and give
    // null, so callers must handle a null menu.
    public static MenuView createFor(String menuType, Context ctx) {
        String menuCode = (menuClasses.containsKey(menuType)) ? menuType : "consolidated";

        Class clazz = (Class) menuClasses.get(menuCode);
        String className = clazz.getName();

        MenuView menu;
        try {
            menu = (MenuView) clazz.newInstance();
            // Order matters: init converts dp through the context, and buildLayout uses the
            // padding and colors that init sets.
            menu.setContext(ctx);
            menu.init();

            menu.buildLayout();
        } catch (Exception e) {
            Logger.error(log,String.format("Error starting Menu : '%s'", className), e);
            menu = null;
        }

        return menu;
    }

    // Formats as a two-digit day, the full month name in the default locale and 24-hour time; a
    // null sync means the current time.
    private String formatSyncTime(DateTime sync)  {
        if (sync == null) sync = new DateTime(new Date().getTime());
        Date date = sync.getJavaDate();
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM HH:mm",Locale.getDefault());
        return formatter.format(date);
    }

    // Copies the entries into menuClasses keyed by each Token's toString; a key that is not a
    // Token throws ClassCastException in the loop. Later calls add to or overwrite earlier
    // registrations.
    public static void registerMenus(HashMap menus) {
        String key;
        for (Token e: ((HashMap<Token, Object>) menus).keySet()) {
            key = e.toString();
            menuClasses.put(key, menus.get(e));
        }
    }

    // Reads the item code from the view's tag; a null tag becomes "null". Codes with no layout
    // entry, such as header and footer items, first get a badge update posted for the badge inside
    // v. The listener then gets the code and the layout, which may be null.
    protected void handleTap(View v) {
        if (listener != null) {
            String layoutCode = ""+v.getTag();
            if (itemLayouts.get(layoutCode) == null) {
                postBadgeUpdate(layoutCode, v.findViewById(Integer.parseInt(MenuView.BADGE_VIEW_ID)));
            }
            // get layout from item
            String pairClassId = (String)itemLayouts.get(layoutCode);
            // redirect Event Handling to upper level
            listener.onPairChanged(layoutCode, pairClassId);
        }
    }

    // Finds the badge registered under code by addItem, addHeaderItem or addFooterItem;
    // unregistered codes are ignored. A plain TextView badge shows the number and is hidden at
    // zero or below, while a BadgeView gets the count directly.
    @SuppressWarnings({"SimplifiableIfStatement"})
    public void setBadgeCount(String code, int count) {
        if (badgeViews.contains(code)) {
            Object badge = badgeViews.get(code);
            if (badge instanceof TextView) {
                ((TextView)badge).setText(String.valueOf(count));
                if (count > 0) {
                    ((TextView)badge).setVisibility(View.VISIBLE);
                } else
                    ((TextView) badge).setVisibility(View.GONE);
            }
            else if (badge instanceof BadgeView) {
                BadgeView view = (BadgeView) badge;
                view.setBadge(count);
            }
        }
    }

    // Walks each group's "flows" list once and skips groups without flows. Each flow goes to the
    // first matching destination: top items, settings items, header, footer, a module bucket or a
    // plain row. Module buckets are drawn only after the loop, so plain rows come before all
    // module sections. buildLayout must run first, since footer items show footerDivider.
    public void populate(Sequence data)  {
        Object group;
        Dictionary2 info;

        Sequence flows;

        Dictionary2 modulesData = new Hashtable();

        for (int i=0; i<data.count(); i++) {
            if ((flows = (Sequence) ((Dictionary2)data.get(i)).get("flows"))==null) continue;
            for (int j=0; j<flows.count(); j++) {
                info = (Dictionary2) flows.get(j);

                Object control = info.get("control");

                // Flows flagged by hasOption4 or hasOption8, or placed in the navigation bar, get
                // no menu entry here.
                if (com.pelrizo.more.model.java.SecurityFlags.hasOption4(control) || com.pelrizo.more.model.java.SecurityFlags.hasOption8(control) || "navigationBar".equals(info.get("layout.menu.location"))) continue;

                if (com.pelrizo.more.model.java.SecurityFlags.hasOption16(control)) {
                    topItems.add(info);
                } else if (com.pelrizo.more.model.java.SecurityFlags.hasOption32(control)) {
                    settingsItems.add(info);
                } else if ("header".equals(info.get("layout.menu.location"))) {
                    addHeaderItem(info);
                } else if ("footer".equals(info.get("layout.menu.location"))) {
                    addFooterItem(info);
                    footerDivider.setVisibility(View.VISIBLE);
                } else if (info.contains("menu.module")) {
                    // Groups flows by their menu.module value in arrival order; addSections sorts
                    // each group later.
                    group = info.get("menu.module");
                    if (!modulesData.contains(group))
                        modulesData.put(group, new ArrayList());
                    ((ArrayList)modulesData.get(group)).add(info);
                } else {
                    addItem(info);
                }
            }
        }
        addSections(modulesData);
    }

    // Clears badges, collected items and the three containers, then rebuilds. itemLayouts,
    // landingCode and the extra rows in rootLayout are kept, and extraItemsAdded stops
    // addExtraItems from adding those rows twice.
    public void refresh(Sequence menuData) {
        badgeViews.clear();
        settingsItems.clear();
        topItems.clear();
        itemContainer.removeAllViews();
        if (headerContainer != null)
            headerContainer.removeAllViews();
        if (footerContainer != null)
            footerContainer.removeAllViews();
        populate(menuData);
        addExtraItems();
    }

    // Sorts in place by each flow's "order" string; the list must be the ArrayList type that
    // populate creates.
    protected void sortItems(Sequence list) {
        Collections.sort((ArrayList)list, new OrderComparator(this));
    }
    @Override
    public String getLabel() {
        return "consolidated";
    }

    // Root column: hidden header, a scroll view that takes all remaining height through weight 1
    // of weightSum 1, a hidden 5dp shadow divider, then a hidden footer. Items go into
    // itemContainer inside the scroll view, and addExtraItems later appends rows below the footer.
    protected void buildLayout() {

        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setWeightSum(1.0f);
        rootLayout.setBackgroundColor(menuBgColor);

        headerContainer = new LinearLayout( getContext() );
        headerContainer.setOrientation(LinearLayout.HORIZONTAL);
        headerContainer.setPadding(padding/2,padding/2, padding/2, padding/2);
        headerContainer.setVisibility(View.GONE);

        rootLayout.addView( headerContainer );

        android.widget.ScrollView scr = new android.widget.ScrollView(getContext());
        scr.setSmoothScrollingEnabled(true);

        rootLayout.addView( scr, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f) );

        footerDivider = new View(getContext());
        // The gradient runs from translucent black at the bottom to transparent at the top,
        // shading the edge above the footer.
        int[] footerColor = {Color.parseColor("#22000000"), 0x00000000};

        GradientDrawable footer = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, footerColor);
        footer.setShape(GradientDrawable.RECTANGLE);

        footerDivider.setBackgroundDrawable(footer);
        footerDivider.setVisibility(View.GONE);
        rootLayout.addView( footerDivider, LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(5, getContext()) );

        footerContainer = new LinearLayout( getContext() );
        footerContainer.setOrientation(LinearLayout.HORIZONTAL);
        footerContainer.setPadding(padding/2,padding/2, padding/2, padding/2);
        footerContainer.setVisibility(View.GONE);

        rootLayout.addView( footerContainer );
        itemContainer = new LinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        scr.addView(itemContainer);
    }

    public String getMenuType() {
        return "consolidated";
    }

    // Adds a top-level row to itemContainer. Badge key: badge.entity when only that is set, or the
    // item code when badge.field.0 is also set. For example, entity "Orders" with no field
    // registers the badge under "Orders"; adding field "status" registers it under the item's own
    // code.
    protected void addItem(Dictionary2 info) {
        View view = addMenuItemWithIcon (info.get( "code" ), (String) info.get( "name" ),
                com.pelrizo.more.util.java.presentation.ResourceManager.getImageData((String) info.get("uiResourceCode"), null, null), itemContainer);
        String badgeCode = (String) info.get("badge.entity");
        if (!StringUtils.isNullOrEmpty(badgeCode)) {
            String fieldCode = (String) info.get("badge.field.0");
            if (!StringUtils.isNullOrEmpty(fieldCode))
                badgeCode = (String) info.get("code");
            // view is the inner item layout from createItemView, which holds the BadgeView with
            // BADGE_VIEW_ID.
            badgeViews.put(badgeCode, view.findViewById(Integer.parseInt(BADGE_VIEW_ID)));
        }
        String layoutCode = (String) info.get("layout");
        if (!StringUtils.isNullOrEmpty(layoutCode))
            itemLayouts.put(info.get("code"), layoutCode);
    }

    // Header items are icon-and-caption tiles placed side by side in headerContainer, which
    // becomes visible with the first one. The badge rule matches addItem, but the badge is the
    // icon itself. No layout code is recorded, so taps on these items always post a badge update.
    protected void addHeaderItem(Dictionary2 info) {
        View view = createHeaderView((String) info.get("description"),com.pelrizo.more.util.java.presentation.ResourceManager.getImageData((String) info.get("uiResourceCode"), null, null) );
        view.setTag(info.get("code") );
        view.setOnClickListener(clickListener);
        headerContainer.addView(view);
        headerContainer.setVisibility(View.VISIBLE);
        String badgeCode = (String) info.get("badge.entity");
        if (!StringUtils.isNullOrEmpty(badgeCode)) {
            String fieldCode = (String) info.get("badge.field.0");
            if (!StringUtils.isNullOrEmpty(fieldCode))
                badgeCode = (String) info.get("code");
            badgeViews.put(badgeCode, view.findViewById(Integer.parseInt(BADGE_VIEW_ID)));
        }
    }

    // The first row placed in a parent is special: it may become the landing code, and it uses the
    // layout.menu.item.first showIcon and textColor settings, which are swapped into the fields
    // for the call and restored after. rootLayout already holds four children from buildLayout, so
    // rows added there never take this path.
    protected View addMenuItem(Object key, String name, Drawable uiResource, ViewGroup parent) {
        if (parent.getChildCount()>0) {
            return addMenuItemRow(key, name, uiResource, parent, itemParams, textColor, textSize, itemBgColor, itemBorderTopColor, itemBorderBottomColor);
        } else {
            // Keys starting with "module_" never become the landing code.
            if (landingCode==null && !key.toString().startsWith("module_"))
                landingCode = "" + key;
            boolean originalShowIcon = showIcon;
            showIcon = com.pelrizo.more.util.java.Settings.getBoolean("layout.menu.item.first.showIcon", showIcon);
            int originalTextColorColor = textColor;
            String newTextColor = com.pelrizo.more.util.java.Settings.getString("layout.menu.item.first.textColor");
            if (!StringUtils.isNullOrEmpty(newTextColor)) {
                textColor = colorFromKey("layout.menu.item.first.textColor", "#333333");
            }
            View view = addMenuItemRow(key, name, uiResource, parent, itemParams, textColor, textSize, itemBgColor, itemBorderTopColor, itemBorderBottomColor);
            showIcon = originalShowIcon;
            textColor = originalTextColorColor;
            return view;
        }
    }

    // Puts the item view between 1dp top and bottom border lines inside a group layout that
    // carries the key as tag and the shared click listener. Returns the inner item view, not the
    // group, so callers can look up its badge.
    protected View addMenuItemRow(Object key, String name, Drawable uiResource, ViewGroup parent, LinearLayout.LayoutParams params, int textColor, int textSize, int backgroundColor, int borderTopColor, int borderBottomColor ) {
        View view = createItemView(name, textColor, textSize, uiResource, key);
        View borderTop = new View(getContext());
        borderTop.setBackgroundColor(borderTopColor);

        View borderBottom = new View(getContext());
        borderBottom.setBackgroundColor(borderBottomColor);

        LinearLayout.LayoutParams borderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(1, getContext()));
        borderParams.setMargins(0, 0, 2, 0);
        View group = createGroupLayout(key, backgroundColor);
        ((LinearLayout) group).addView(borderTop, borderParams);
        ((LinearLayout) group).addView(view, params);
        ((LinearLayout) group).addView(borderBottom, borderParams);

        parent.addView(group, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return view;
    }

    // Icon choice: the decoded bytes when present, else the default icon when showDefaultIcon is
    // set, else none. With no drawable, createItemView still reserves the icon slot when showIcon
    // is on, but keeps full text padding.
    protected View addMenuItemWithIcon(Object key, String name, byte[] res, ViewGroup c) {
        Drawable d = null;
        if (res != null && res.length > 0)
            d = UiHelper.decodeDrawable(getContext(), res, 0, 0);
        else if (showDefaultIcon) d = ContextCompat.getDrawable(getContext(), com.pelrizo.more.channel.javaandroid.DrawableIds.icon);

        return addMenuItem(key, name, d, c);
    }

    // Builds one horizontal row: an optional icon, a text label taking the remaining width, then a
    // 16dp BadgeView pinned right. Text padding is padding, halved when an icon drawable is shown;
    // with padding at 20dp that is 20dp versus 10dp. The name and the content description go
    // through ResourceManager.resolveKey.
    protected View createItemView(String name, int textColor, int textSize, Drawable uiResource, Object key) {
        int childPadding = padding;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setWeightSum(1.0f);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setContentDescription (com.pelrizo.more.util.java.presentation.ResourceManager.resolveKey("Button.") + com.pelrizo.more.util.java.presentation.ResourceManager.resolveKey(name));
        // image
        if (showIcon) {
            ImageView imageView = new ImageView(getContext());
            imageView.setPadding(padding,0,0,0);
            if (uiResource != null) {
                imageView.setImageDrawable(uiResource);
                // A resourceColor of 0, the init default, leaves icons untinted.
                if (resourceColor != 0) imageView.setColorFilter(resourceColor);
                childPadding = padding/2;
            }
            // A reference comparison: it matches the SYNC_KEY constant itself, which is what
            // addExtraItems passes.
            if (key == SYNC_KEY) {
                this.syncIcon = imageView;
            }
            layout.addView(imageView, new LinearLayout.LayoutParams(iconSize, iconSize));
        }
        // text
        TextView text = new TextView(getContext());
        text.setTextColor(textColor);
        text.setTextSize(textSize);
        text.setPadding(childPadding,0,0,0);
        text.setText (com.pelrizo.more.util.java.presentation.ResourceManager.resolveKey(name));
        text.setEllipsize(TextUtils.TruncateAt.END); // Ellipsize must be applied on a single line TextView only
        text.setGravity(Gravity.CENTER_VERTICAL);
        // If sync, wrap with other view to include timestamp
        if (com.pelrizo.more.util.java.Settings.getBoolean("layout.menu.showSync") && (key == SYNC_KEY))
            layout.addView(wrapWithSubtitle(text));
        else {
            // Weight 1 gives the text all remaining width and pushes the 16dp
            // badge to the right edge.
            LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            textViewParams.weight = 1;
            layout.addView(text, textViewParams);
        }
        // Badge
        BadgeView badge = new BadgeView(getContext());
        badge.setId(Integer.parseInt(BADGE_VIEW_ID));
        badge.setMinBadgeCount(1);
        int badgeDPSize = UiHelper.dpToPxInt(16, getContext());
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(badgeDPSize, badgeDPSize);
        l.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
        l.rightMargin = UiHelper.dpToPxInt(5,getContext());
        layout.addView(badge, l);

        return layout;
    }

    // Works only after addExtraItems has added the sync row, which also needs
    // layout.menu.showSync, so wrapWithSubtitle has set subtitleView and titleView by then. status
    // is compared as text: "false" (or Boolean false) shows the failure title and problem icon,
    // "badNetwork" keeps the Sync title with the problem icon, and anything else, null included,
    // shows the normal icon.
    @SuppressWarnings({"UnusedDeclaration"})
    public void updateSyncState(DateTime sync, Object status) {

        if (!syncShown) return;
        // Update timestamp
        this.subtitleView.setText(formatSyncTime(sync));
        // Update icon
        boolean b = "false".equals(String.valueOf(status));
        boolean c = "badNetwork".equals(String.valueOf(status));
        if (b) {
            setStatus(com.pelrizo.more.util.java.presentation.ResourceManager.resolveKey("Last sync failed"), com.pelrizo.more.channel.javaandroid.DrawableIds.sync_problem);
        } else if (c) {
            setStatus(com.pelrizo.more.util.java.presentation.ResourceManager.resolveKey("Sync"), com.pelrizo.more.channel.javaandroid.DrawableIds.sync_problem);
        } else {
            setStatus(com.pelrizo.more.util.java.presentation.ResourceManager.resolveKey("Sync"), com.pelrizo.more.channel.javaandroid.DrawableIds.sync);
        }
    }

    public void setListener(PairListener l) {
        listener = l;
    }

    // Hands the badge work for this code and view to DeviceUtils.runOnMainThread as a
    // BadgeClearTask; it is final so subclasses cannot change this dispatch.
    public final void postBadgeUpdate (String layoutCode, View v) {
        DeviceUtils.runOnMainThread(new BadgeClearTask(this, layoutCode, v));

    }


    // Same as addHeaderItem but into footerContainer; populate also shows footerDivider for each
    // footer item.
    protected void addFooterItem(Dictionary2 info) {
        View view = createHeaderView((String) info.get("description"),com.pelrizo.more.util.java.presentation.ResourceManager.getImageData((String) info.get("uiResourceCode"), null, null) );
        view.setTag(info.get("code") );
        view.setOnClickListener(clickListener);
        footerContainer.addView(view);
        footerContainer.setVisibility(View.VISIBLE);
        String badgeCode = (String) info.get("badge.entity");
        if (!StringUtils.isNullOrEmpty(badgeCode)) {
            String fieldCode = (String) info.get("badge.field.0");
            if (!StringUtils.isNullOrEmpty(fieldCode))
                badgeCode = (String) info.get("code");
            badgeViews.put(badgeCode, view.findViewById(Integer.parseInt(BADGE_VIEW_ID)));
        }
    }

    // Runs at most once per instance, and only when layout.menu.showChannelFeatures is not false.
    // Icons follow layout.menu.settings.showIcon for these rows only. A sync row appears when data
    // is not online and layout.menu.showSync is on. Then exactly one of Settings (if populate
    // collected settings items), Logout (single account) or Manage Accounts is added. Call it
    // after populate, because the choice reads settingsItems.
    public void addExtraItems() {
        if (!extraItemsAdded && com.pelrizo.more.util.java.Settings.getBoolean("layout.menu.showChannelFeatures", true)) {
            boolean originalShowIcon = showIcon;
            showIcon = com.pelrizo.more.util.java.Settings.getBoolean("layout.menu.settings.showIcon", showIcon);
            if (!com.pelrizo.more.util.java.Settings.getBoolean("data.online") && com.pelrizo.more.util.java.Settings.getBoolean("layout.menu.showSync")) {
                syncShown = true;
                // These rows go into rootLayout, below the footer container, not into the scroll
                // view.
                addMenuItem(SYNC_KEY, com.pelrizo.more.util.java.presentation.ResourceManager.resolveKey("Synchronize"), ContextCompat.getDrawable(getContext(), com.pelrizo.more.channel.javaandroid.DrawableIds.sync), rootLayout);
            }
            if (settingsItems.count() > 0) {
                addMenuItem(SETTINGS_KEY, "Settings", ContextCompat.getDrawable(getContext(), com.pelrizo.more.channel.javaandroid.DrawableIds.settings_icon), rootLayout);
            } else if (!com.pelrizo.more.util.java.Settings.getBoolean("channel.multipleAccounts")) {
                addMenuItem(LOGOUT_KEY, "Logout", ContextCompat.getDrawable(getContext(), com.pelrizo.more.channel.javaandroid.DrawableIds.logout_icon), rootLayout);
            } else {
                addMenuItem(MANAGE_ACCOUNTS_KEY, "Manage Accounts", ContextCompat.getDrawable(getContext(), com.pelrizo.more.channel.javaandroid.DrawableIds.settings_icon), rootLayout);
            }
            showIcon = originalShowIcon;
            extraItemsAdded = true;
            footerDivider.setVisibility(View.VISIBLE);
        }
    }

    // accessors

    public ViewGroup getRootView() {
        return rootLayout;
    }

    public Sequence getSettingsItems(){
        return settingsItems;
    }

    // Subitem analogies of addItem methods

    protected View addSubItem(Object key, String name, Drawable uiResource, ViewGroup parent) {
        // Same row structure as top-level items, but with the sub-item height, colors and text
        // size, and without the first-row rules of addMenuItem.
        return addMenuItemRow(key, name, uiResource, parent, subItemParams, subItemTextColor, subItemTextSize, subItemBgColor, subItemBorderTopColor, subItemBorderBottomColor);
    }

    // Icon choice mirrors addMenuItemWithIcon.
    @SuppressWarnings({"UnusedDeclaration"})
    protected View addSubItemWithIcon(Object key, String name, byte[] res, ViewGroup c) {
        Drawable d = null;
        if (res != null && res.length > 0)
            d = UiHelper.decodeDrawable(getContext(), res, 0, 0);
        else if (showDefaultIcon) d = ContextCompat.getDrawable(getContext(), com.pelrizo.more.channel.javaandroid.DrawableIds.icon);
        return addSubItem(key, name, d, c);
    }

    // Row container; its tag is the key that expandGroup and handleTap compare, and it carries the
    // shared click listener.
    protected View createGroupLayout(Object key, int color) {
        ShadedLinearLayout container = new ShadedLinearLayout(this, getContext());
        container.setTag(key);
        container.setOnClickListener(clickListener);
        container.setBackgroundColor(color);
        container.setOrientation(LinearLayout.VERTICAL);

        return container;
    }

    // For each module group, sorts by "order", adds its rows through addItem, then adds a 1dp grey
    // separator. Groups appear in the enumeration order of modulesData's keys.
    protected void addSections(Dictionary2 modulesData) {
        for (java.util.Enumeration<Object> e=modulesData.keys(); e.hasMoreElements(); ) {
            Sequence flows = (Sequence) modulesData.get(e.nextElement());
            sortItems(flows);
            for (int i=0; i<flows.count(); i++)
                addItem((Dictionary2) flows.get(i));
            // separator after each module section
            android.view.View v = new android.view.View(context);
            v.setBackgroundColor(Color.parseColor("#DDDDDD"));
            itemContainer.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(1, getContext()));
        }
    }

    public Context getContext() {
        return context;
    }

    // Icon-first tile for the header and footer. With no image bytes it uses the default icon
    // whatever showDefaultIcon says. The icon is a BadgeView with BADGE_VIEW_ID, so addHeaderItem
    // and addFooterItem can register it as the badge.
    protected View createHeaderView(String name, byte[] res) {
        LinearLayout layout = new LinearLayout(this.getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Drawable d;
        if (res != null && res.length > 0)
            d = UiHelper.decodeDrawable(this.getContext(), res, 0, 0);
        else
            d = ContextCompat.getDrawable(this.getContext(), com.pelrizo.more.channel.javaandroid.DrawableIds.icon);

        // Left icon
        BadgeView icon = new BadgeView(this.getContext());
        icon.setId(Integer.parseInt(BADGE_VIEW_ID));
        icon.setMinBadgeCount(1);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        icon.setPadding(padding/2,padding/2,padding/2,padding/2);
        icon.setImageDrawable(d);
        layout.addView(icon, this.iconSize, this.iconSize);

        if (!StringUtils.isNullOrEmpty(name)) {
            TextView tvTitle = new TextView(this.getContext());
            tvTitle.setPadding(0,0,this.padding/2,0);
            tvTitle.setTextColor(this.textColor);
            tvTitle.setTextSize(subItemTextSize);
            tvTitle.setText(name);

            layout.addView(tvTitle);
            // Width 0 with weight 1 makes captioned tiles share the container width equally;
            // icon-only tiles keep wrap_content.
            layout.setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f));
        }
        return layout;
    }

    // Reads all styling from Settings. Defaults: item height 52dp, sub-item height 44dp, text size
    // 18, padding 20dp, icons 42dp. Sub-item text color and size fall back to the item values, and
    // the menu background falls back to the item background. Must run after setContext.
    protected void init() {
        landingCode = com.pelrizo.more.util.java.Settings.getString("layout.landingFlow", null);
        itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(com.pelrizo.more.util.java.Settings.getInt("layout.menu.item.height", 52), getContext()));
        subItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(com.pelrizo.more.util.java.Settings.getInt("layout.menu.subItem.height", 44), getContext()));
        padding = UiHelper.dpToPxInt(20, getContext());
        textColor = colorFromKey("layout.menu.item.textColor",  "#333333");
        textSize = com.pelrizo.more.util.java.Settings.getInt("layout.menu.item.textSize", 18);
        iconSize = UiHelper.dpToPxInt(42, getContext());
        itemBgColor = colorFromKey("layout.menu.item.bgColor", "#ebebeb");
        itemBorderTopColor = colorFromKey("layout.menu.item.borderTopColor", "#ffffff");
        itemBorderBottomColor = colorFromKey("layout.menu.item.borderBottomColor", "#c4c4c4");
        badgeTextSize = resolveColor("layout.menu.item.badge.textSize", 12);
        badgeColor = colorFromKey("layout.menu.item.badge.textColor", "#ff0000");
        subItemTextColor = resolveColor("layout.menu.subItem.textColor", textColor);
        subItemTextSize = com.pelrizo.more.util.java.Settings.getInt("layout.menu.subItem.textSize", textSize);
        subItemBgColor = colorFromKey("layout.menu.subItem.bgColor", "#d2d2d2");
        subItemBorderTopColor = colorFromKey("layout.menu.subItem.borderTopColor", "#ebebeb");
        subItemBorderBottomColor = colorFromKey("layout.menu.subItem.borderBottomColor", "#b4b4b4");
        resourceColor = MenuView.resolveColor("layout.menu.resourceColor", 0);
        menuBgColor = MenuView.resolveColor("layout.menu.bgColor", itemBgColor);
        showIcon = com.pelrizo.more.util.java.Settings.getBoolean("layout.menu.showIcons", true);
        showDefaultIcon = com.pelrizo.more.util.java.Settings.getBoolean("layout.menu.showDefaultIcon", true);
        // Stored inverted: turning layout.menu.showExtraItems off marks the extra items as already
        // added.
        extraItemsAdded = !com.pelrizo.more.util.java.Settings.getBoolean("layout.menu.showExtraItems", true);
    }

    // Shades the row whose tag equals key and restores the others. Shows every group whose tag
    // contains key, and keeps other "_children" groups visible only if one of their rows is tagged
    // with key. Example: key "module_a" shows "module_a_children" and hides "module_b_children"
    // unless it holds a row tagged "module_a".
    protected void expandGroup(String key) {
            // expand selected, close other groups
            ShadedLinearLayout clicked;
            for (int i = 0; i<this.itemContainer.getChildCount(); i++) {
                // Skips untagged views and plain views such as the module separators.
                if (this.itemContainer.getChildAt(i).getTag() == null || !(this.itemContainer.getChildAt(i) instanceof ViewGroup)) continue;
                ViewGroup viewGroup = ((ViewGroup)this.itemContainer.getChildAt(i));
                String viewGroupLabel = ""+viewGroup.getTag();
                if (viewGroup instanceof ShadedLinearLayout) {
                    if (viewGroupLabel.equals(key))
                        ((ShadedLinearLayout)viewGroup).shadeBackground();
                    else
                        ((ShadedLinearLayout)viewGroup).restoreBackground();
                }

                if (viewGroupLabel.contains(key)) {
                    viewGroup.setVisibility(View.VISIBLE);
                }
                else if (viewGroupLabel.endsWith("_children")) {
                    boolean gotClicked = false;
                    for (int j=0; j<viewGroup.getChildCount(); j++) {
                        if (viewGroup.getChildAt(j) instanceof ShadedLinearLayout) {
                            clicked = (ShadedLinearLayout)viewGroup.getChildAt(j);
                           if (("" + clicked.getTag()).equals(key)) {
                               gotClicked = true;
                               clicked.shadeBackground();
                           } else
                               clicked.restoreBackground();
                        }
                    }
                    if (!gotClicked)
                        viewGroup.setVisibility(View.GONE);
                    else
                        viewGroup.setVisibility(View.VISIBLE);
                }
            }
    }

    public void setContext(Context ctx) {
        context = ctx;
    }


}
