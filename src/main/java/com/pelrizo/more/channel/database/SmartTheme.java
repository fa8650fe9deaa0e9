/*
 * Supplies the "smart" theme. The constructor fills each theme part with default image names,
 * colours and sizes, and each part keeps a link back to this theme. A static current instance is
 * returned by getTheme and adjusted by applyPreferences, which overrides three values from
 * Settings under a given prefix. current must be assigned before either static method is called:
 * getTheme only logs an error and returns null, and applyPreferences would throw a
 * NullPointerException. The dialog, root, default and table parts are not set by the constructor
 * and stay null.
 */
package com.pelrizo.more.channel.database;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.field.ThemeSource;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.logging.Logger;

public class SmartTheme extends ThemeSource {
	static protected SmartTheme current;
	private static final Logger log = new Logger();
	
	/**
	 * Each part is created with this theme as its owner and then given its defaults. The order
	 * matters only where a later part reads an earlier one, as rowTheme does with panelTheme.
	 */
	public SmartTheme() {
		this.headerTheme = new HeaderTheme(this);
		headerTheme.title = "MORE";
		headerTheme.backgroundImage = "background.png";
		headerTheme.headerImage = "background.png";
		this.buttonTheme = new RowKeys(this);
		buttonTheme.title = "background.png";
		buttonTheme.key = "background.png";
		buttonTheme.parentKey = "smallbutton.png";
		buttonTheme.altKey = "smallbutton.png";
		this.mapTheme = new ColumnNames(this);
		mapTheme.description = "north.png";
		mapTheme.hint = "south.png";
		mapTheme.label = "east.png";
		mapTheme.unit = "west.png";
		mapTheme.format = "nomap.png";
		this.searchTheme = new SearchTheme(this);
		searchTheme.findImage = "lupa.png";
		this.iconTheme = new AttachmentInfo(this);
		iconTheme.code = ".png";
		iconTheme.type = "  fixed";
		iconTheme.name = "back.png";
		iconTheme.url = "forw.png";
		// Maps icon keys to image file names. Keys ending in "-big" point to files ending in
		// "_big", and "flowBack" reuses back.png.
		iconTheme.attributes = new Hashtable();
		iconTheme.attributes.put("forw-big", "forw_big.png");
		iconTheme.attributes.put("forw", "forw.png");
		iconTheme.attributes.put("exit-big", "exit_big.png");
		iconTheme.attributes.put("exit", "exit.png");
		iconTheme.attributes.put("home", "home.png");
		iconTheme.attributes.put("back", "back.png");
		iconTheme.attributes.put("back-big", "back_big.png");
		iconTheme.attributes.put("flowBack", "back.png");
		iconTheme.attributes.put("help", "help.png");
		iconTheme.attributes.put("online", "online.png");
		iconTheme.attributes.put("offline", "offline.png");
		iconTheme.attributes.put("about", "about.png");
		iconTheme.attributes.put("aboutScreen", "aboutPelrizo.png");
		iconTheme.attributes.put("repairDb", "repairDb.png");
		iconTheme.attributes.put("backupDb", "backupDb.png");
		iconTheme.attributes.put("confirm-big", "confirm_big.png");
		iconTheme.attributes.put("confirm", "confirm.png");
		iconTheme.attributes.put("findDrop", "findDrop.png");
		iconTheme.attributes.put("findSearch", "findSearch.png");
		iconTheme.attributes.put("firstPage", "firstPage.png");
		iconTheme.attributes.put("nextPage", "nextPage.png");
		iconTheme.attributes.put("lastPage", "lastPage.png");
		iconTheme.attributes.put("prevPage", "prevPage.png");
		iconTheme.attributes.put("create-big", "create_big.png");
		iconTheme.attributes.put("create", "create.png");
		iconTheme.attributes.put("read", "read.png");
		iconTheme.attributes.put("update-big", "update_big.png");
		iconTheme.attributes.put("update", "update.png");
		iconTheme.attributes.put("delete-big", "delete_big.png");
		iconTheme.attributes.put("delete", "delete.png");
		iconTheme.attributes.put("search", "list.png");
		iconTheme.attributes.put("button", "button.png");
		iconTheme.attributes.put("button-big", "button_big.png");
		iconTheme.attributes.put("button_highlighted-big", "button_highlighted_big.png");
		iconTheme.attributes.put("button_highlighted", "button_highlighted.png");
		iconTheme.attributes.put("menu", "menu.png");
		this.panelTheme = new PanelTheme(this);
		// Colours are comma-separated component strings: black text and border, white fill, and
		// different alternate and highlight fills.
		panelTheme.borderColor = "0,0,0";
		panelTheme.textColor = "0,0,0";
		panelTheme.fillColor = "255,255,255";
		panelTheme.altFillColor = "226,235,239";
		panelTheme.highlightColor = "255,255,224";
		panelTheme.paddingX = 3;
		panelTheme.paddingY = 3;
		panelTheme.width = 142;
		panelTheme.height = 20;
		this.rowTheme = new SizeRange(this);
		rowTheme.minValue = 60;
		// maxValue copies the panel height as it is now (20). Later changes to panelTheme.height
		// do not reach it.
		rowTheme.maxValue = panelTheme.height;
		this.toolbarTheme = new MetricsSet(this);
		toolbarTheme.padding = 32;
		toolbarTheme.spacing = 32;
		toolbarTheme.marginTop = 30;
		toolbarTheme.marginRight = 30;
		toolbarTheme.marginBottom = 30;
		toolbarTheme.marginLeft = 30;
		toolbarTheme.height = 50;
		toolbarTheme.width = 22;
		// left and bottom are the two values applyPreferences may override from list settings.
		this.paginationTheme = new Rectangle(this);
		paginationTheme.left = 8;
		paginationTheme.right = 20;
		paginationTheme.top = 20;
		paginationTheme.bottom = 50;
	}

	/**
	 * Each setting falls back to the current value, so absent keys change nothing. For example,
	 * with prefix "app" and app.list.elementsperpage=12 set, paginationTheme.left becomes 12,
	 * while bottom stays 50 if app.list.minimiumheight is missing. Setting keys must match these
	 * exact spellings. The method returns null.
	 */
	protected static Object applyPreferences(String prefix, Object topForm, Object mainLine, Object rulesCode) {
		current.paginationTheme.bottom = Settings.getInt(prefix + ".list.minimiumheight", current.paginationTheme.bottom);
		current.paginationTheme.left = Settings.getInt(prefix + ".list.elementsperpage", current.paginationTheme.left);
		current.searchTheme.findImage = Settings.getString(prefix + ".find.image", current.searchTheme.findImage);
		return null;
	}
	
	public static ThemeSource getTheme() {
		// A missing theme is only logged; callers still receive null.
		if (current == null)
			Logger.error(log, "You cannot call theme before initializing it.");
		return current;		
	}
	
	/**
	 * Default flow image, set at field initialisation before the constructor body runs.
	 */
	public String flowImage = "stdFlow.png";
	public HeaderTheme headerTheme;
	public RowKeys buttonTheme;
	public ColumnNames mapTheme;
	public SearchTheme searchTheme;
	public AttachmentInfo iconTheme;
	public PanelTheme panelTheme;
	public SizeRange rowTheme;
	public MetricsSet toolbarTheme;
	public Rectangle paginationTheme;
	public IndexHolder dialogTheme;
	public ThemeComponent rootTheme;
	public Placeholder defaultTheme;
	public Margins tableTheme;
	/**
	 * Static, so the count and the list are shared by every SmartTheme instance.
	 */
	public static int themeCount = 0;
	protected static ArrayList registeredThemes = new ArrayList();

	@Override
	public String getThemeKey() {
		return "smart";
	}
}
