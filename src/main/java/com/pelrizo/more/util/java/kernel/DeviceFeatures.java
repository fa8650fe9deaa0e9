package com.pelrizo.more.util.java.kernel;

/**
 * Device feature tokens
 */
public class DeviceFeatures {

	/**
	 * Device has a camera
	 */
	public static final Token CAMERA = new Token("camera");

	/**
	 * Device has a video camera
	 */
	public static final Token VIDEO_CAMERA = new Token("videocamera");

	/**
	 * Device has GPS
	 */
	public static final Token GPS = new Token("gps");

	/**
	 * Device has a phone
	 */
	public static final Token PHONE = new Token("phone");

	/**
	 * Device supports Google Maps
	 */
	public static final Token GMAPS = new Token("gmaps");

	/**
	 * Device supports PDF export
	 */
	public static final Token PDF_EXPORT = new Token("pdfexport");

	/**
	 * Device supports XLS export
	 */
	public static final Token XLS_EXPORT = new Token("xlsexport");

	/**
	 * Device supports CSV export
	 */
	public static final Token CSV_EXPORT = new Token("csvexport");

	/**
	 * Device supports mailing files
	 */
	public static final Token MAIL_FILE = new Token("mailfile");

	/**
	 * Device supports opening file
	 */
	public static final Token OPEN_FILE = new Token("openfile");

	/**
	 * Device supports sms capture
	 */
	public static final Token SMS_CAPTURE = new Token("smscapture");

	/**
	 * Device supports contact list
	 */
	public static final Token CONTACTS = new Token("contacts");

	/**
	 * Device supports local notifications
	 */
	public static final Token LOCAL_NOTIFICATION = new Token("LocalNotification");

	/**
	 * Device supports calendar events
	 */
	public static final Token CALENDAR_EVENTS = new Token("calendarevents");
	
}
