/*
 * Describes one Google Maps marker that can also stand for a cluster of child ClusterMarkers, and
 * turns it into MarkerOptions. toMarkerOptions asks getMarkerIcon for an icon. With showCount set,
 * the icon is a circle filled with a colour blended from the children and labelled with their
 * count, sized by scale and child count. A coloured single marker instead gets the location-marker
 * drawable recoloured to its hue, with a white pointer added when selected. With neither, no icon
 * is set and the map's default marker is used. Drawable icons rely on resources, which is set
 * through setResources.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls.markers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.util.java.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ClusterMarker {

	protected Resources resources;

	private Dictionary2 data;
	private boolean showCount = false;
	/**
	 * Pixels of diameter per child item in getRadius, before clamping.
	 */
	private double scale = 15;

	private ArrayList items = new ArrayList();

	private LatLng position;
	private String title;
	private String snippet;
	private String code;

	/**
	 * Stored with a leading '#' whenever set; it stays null after the four-argument constructor,
	 * and getMarkerIcon then returns null unless showCount is on.
	 */
	private String colorHex;
	public boolean dragged = false;
	/**
	 * Opacity, from 0 to 255, of the pointer that createDefaultIcon draws for a selected marker.
	 */
	protected int alpha = 255;
	boolean selected = false;


	public ClusterMarker(LatLng position, String title, String snippet, String code){

		this.position = position;
		this.title = title;
		this.snippet = snippet;
		this.code = code;
	}

	public ClusterMarker(LatLng position, String title, String snippet, String code, String hex){
		this(position, title, snippet, code);

		// A null colour falls back to red, and "00FF00" is stored as "#00FF00".
		if(hex == null) hex = "#FF0000";

		this.colorHex =  hex.startsWith("#") ? hex : "#" + hex;
	}

	public ClusterMarker(LatLng position, String title, String snippet, String code, String hex, boolean show_count){
		this(position, title, snippet, code, hex);
		this.setShowCount(show_count);
	}


	public void setShowCount(boolean show_count) {
		this.showCount = show_count;
	}


	public BitmapDescriptor getMarkerIcon(){
		if(showCount){
			return BitmapDescriptorFactory.fromBitmap(createClusterIcon());
		}else if(!StringUtils.isNullOrEmpty(this.colorHex)){
			Bitmap icon = createDefaultIcon();
			// If the drawable path yields null, the built-in pin tinted to getHue is used instead.
			if(icon != null) return BitmapDescriptorFactory.fromBitmap(icon);

			return BitmapDescriptorFactory.defaultMarker(getHue());
		}

		// Reached only when showCount is off and colorHex is null or empty; toMarkerOptions then
		// leaves the icon unset.
		return null;
	}

	protected Bitmap createDefaultIcon() {
		return this.createIconWithAlpha(this.alpha);
	}

	protected Bitmap createClusterIcon() {

		// Diameter in pixels, taken from getRadius: at scale 15, 3 items give 45 and 5 or more
		// give the 70 cap.
		double dim = this.getRadius() *2;

		Bitmap image = Bitmap.createBitmap((int)Math.round(dim),(int)Math.round(dim), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(image);

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// compute dominant color
		int color = computeDominantColor();
		paint.setColor(color);



		// draw background circle
		RectF bounds = UiHelper.createRectFromSize((int)Math.round(dim), (int)Math.round(dim));
		// A full 360-degree sweep with useCenter true fills a solid circle.
		canvas.drawArc(bounds, 0, 360, true, paint);


		// draw text
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.textColorFor(color));
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(TextSizes.getSmallFontSize());
		paint.setShadowLayer(0.5f, 0.5f, 0.5f, Color.WHITE);



		String text = getItems().count()+"";
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		// drawText takes a baseline, so adding half the text height to the centre centres the
		// digits vertically.
		canvas.drawText(text, bounds.centerX(), bounds.centerY() + rect.height()/2, paint);


		return image;
	}

	public float colorToHue(int color) {

		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);

		return hsv[0];
	}

	protected int textColorFor(int color) {

		double r = Color.red(color);
		r = r/255;
		double g = Color.green(color);
		g = g/255;
		double b = Color.blue(color);
		b = b/255;


		double RED = 0.2126;
		double GREEN = 0.7152;
		double BLUE = 0.0722;
		// Weighted luminance: pure yellow gives about 0.93, so the text is dark grey, while pure
		// red gives 0.21, so the text is white.
		double lum = RED * r + GREEN *g +BLUE*b;

		if(lum > 0.5)
		{
			return Color.parseColor("#4D4D4D");
		}else
		{
			return Color.WHITE;
		}
	}

	protected int computeDominantColor() {
		// r, g, b count the items where each channel dominates; rs, gs, bs sum the channels
		double r = 0,g = 0,b = 0;
		double rs = 0, gs = 0, bs = 0;

		for(int i = 0; i < this.items.size(); i++){
			String hex = ((ClusterMarker)this.items.get(i)).getColorHex();

			if(StringUtils.isNullOrEmpty(hex)) hex = "#FF0000";

			double red = Color.red(Color.parseColor(hex));
			double green = Color.green(Color.parseColor(hex));
			double blue = Color.blue(Color.parseColor(hex));



			rs +=red; gs +=green; bs+=blue;

			// Ties fall to the blue count, so a grey item or a pure yellow item adds to b.
			if(red > green && red > blue) r++;
			else if (green > red && green > blue) g++;
			else b++;

		}

		// The counts become fractions of all items, and each channel sum is then scaled by its
		// fraction. For one red and one blue item, the sums are 255, 0, 255 and the fractions 0.5,
		// 0, 0.5, giving rgb(128, 0, 128).
		r/=this.items.size();
		g/=this.items.size();
		b/=this.items.size();

		rs = Math.round(r * rs);
		gs  = Math.round(g * gs);
		bs = Math.round(b * bs);

		return Color.rgb((int)rs, (int) gs, (int) bs);
	}

	public void addItem(ClusterMarker item){
		this.items.add(item);
	}

	public double getRadius(){
		double minSize = 30;
		double maxSize  = 70;

		// Child count times scale, clamped to 30..70, then halved: at scale 15, 1 item gives 15, 3
		// give 22.5 and 5 or more give 35.
		return Math.max(Math.min(maxSize,this.scale * this.getItems().count()), minSize)/2;

	}

	public void setDragged(boolean val){
		this.dragged = val;

	}

	public Sequence getItems(){
		return this.items;
	}

	public void addItems(Sequence items){
		this.items.addRange(items);
	}

	public void setData(Dictionary2 data){
		this.data = data;
	}

	public Dictionary2 getData(){
		return this.data;
	}

	/**
	 * Hue of colorHex in degrees, 0 to 360, as read by colorToHSV.
	 */
	public float getHue() {
		return colorToHue(Color.parseColor(this.colorHex));
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	public MarkerOptions toMarkerOptions(){

		BitmapDescriptor marker = this.getMarkerIcon();

		// A null icon, as when no colour is set and showCount is off, leaves the map's default
		// marker.
		if(marker != null){
			return new MarkerOptions()
			.position(this.position)
			.icon(marker)
			.title(this.title)
			.snippet(this.snippet);
		}else {
			return new MarkerOptions()
			.position(this.position)
			.title(this.title)
			.snippet(this.snippet);
		}

	}

	public String getTitle(){ return this.title;	}

	public String getSnippet(){ return this.snippet;	}

	public String getCode(){ return this.code;	}

	public String getColorHex(){ return this.colorHex;	}

	public boolean isShowCount(){ return this.showCount;	}

	public Bitmap createMarkerIcon() {
		// Same pipeline as createIconWithAlpha, but it never adds the pointer.
		Bitmap bitmap = BitmapFactory.decodeResource(this.resources, DrawableIds.icon_location_marker);
		bitmap = bitmapViaTempFile(bitmap);
		bitmap = applyHue(bitmap, this.getHue());
		return bitmap;
	}

	/**
	 * Copies the pixels into a memory-mapped file on external storage, recycles the source, and
	 * rebuilds a new bitmap of the same size and config. The map length is rowBytes*height, which
	 * holds every row. If opening or mapping the file fails, a mutable copy of the input bitmap is
	 * returned.
	 */
	public static Bitmap bitmapViaTempFile(Bitmap preMipMapBitmap){

		 RandomAccessFile imgfile = null;

		try {
			File filePathAndName = new File(Environment.getExternalStorageDirectory()
				+ File.separator
				+ "temp.tmp");

			/* Open the file */
			imgfile = new RandomAccessFile (filePathAndName, "rw");

			/* Get the width and height of the image */
			int width = preMipMapBitmap.getWidth();
			/* maintain the bitmap's height */
			int height = preMipMapBitmap.getHeight();

			/* Get the bitmap's pixel storage format configuration */
			Bitmap.Config c = preMipMapBitmap.getConfig();

			/* get a handle to the file channel */
			FileChannel channel = imgfile.getChannel();
			/* Map the bitmap in the file */
			MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_WRITE,
				0,
				preMipMapBitmap.getRowBytes()*height);

			/* Insert all the bitmap contents into TheByteBuffer */
			preMipMapBitmap.copyPixelsToBuffer(byteBuffer);
			/* Force Recycling */
			preMipMapBitmap.recycle();

			/* Force Garbage Collection */
			System.gc();
			/* Create a new bitmap to finally make the modification */
			preMipMapBitmap = Bitmap.createBitmap(width, height, c);


			/* Set the current position
			back to start of the buffer file */
			byteBuffer.position(0);

			/* Parse the Bitmap
			with the changes saved to the buffer */
			preMipMapBitmap.copyPixelsFromBuffer(byteBuffer);

			/* Close the file and channel */
			channel.close();
			imgfile.close();
			/* Delete the file we created */
			filePathAndName.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// After a successful pass, the bitmap made by createBitmap is mutable and is kept. If the
		// file step failed before recycling, an immutable input is copied to a mutable one so that
		// applyHue can write its pixels.
		if (!preMipMapBitmap.isMutable() && !preMipMapBitmap.isRecycled())
			preMipMapBitmap = preMipMapBitmap.copy(preMipMapBitmap.getConfig(), true);



		return preMipMapBitmap;
	}

	public Bitmap createIconWithAlpha(int alpha) {
		Bitmap bitmap = BitmapFactory.decodeResource(this.resources, DrawableIds.icon_location_marker);

		bitmap = bitmapViaTempFile(bitmap);

		// The pointer is added before recolouring, so its white triangle also takes the marker's
		// hue.
		if(this.selected) bitmap = addPointer(bitmap, alpha);

		bitmap = applyHue(bitmap, this.getHue());

		return bitmap;
	}

	protected Bitmap applyHue(Bitmap bitmap, float hueValue) {
		// Returns null for a null bitmap or for a hue outside 0..360; otherwise it changes the
		// bitmap in place and returns it.
		if (bitmap == null
				|| hueValue < 0
				|| hueValue > 360)
			return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int totalPixels = width * height;
		int[] origionalBitmapPixels = new int[totalPixels];

		int widht = bitmap.getWidth();

		bitmap.getPixels(origionalBitmapPixels, 0, widht, 0,
				0, width, height);

		int p;
		float[] hsv = new float[3];

		for (int i = 0; i < totalPixels; ++i) {

			p = origionalBitmapPixels[i];

			int alpha = Color.alpha(p);

			Color.colorToHSV(p, hsv);

			// Each pixel keeps its alpha and brightness but takes the given hue at full
			// saturation: white becomes the pure hue colour and black stays black.
			hsv[0] = hueValue;
			hsv[1] = 1; // Set saturation to 1: Full saturation

			origionalBitmapPixels[i] = Color.HSVToColor(alpha, hsv);;
		}

		bitmap.setPixels(origionalBitmapPixels, 0, width, 0, 0, width,
				height);

		return bitmap;
	}

	public Bitmap addPointer(Bitmap bitmap, int alpha){
		Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types

		float ratio = 0.5f;

		// Half the icon width. For a 40-pixel-wide icon this is 20, the result is 10 pixels
		// taller, and the triangle runs from (10, 0) to (30, 0) with its tip at (20, 10).
		int width = bitmap.getWidth() / 2;

		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight() + (int)(width*ratio), conf);

		Canvas canvas = new Canvas(result);

		Path trianglePath = new Path();
		trianglePath.moveTo(width, 0);
		trianglePath.lineTo(width*ratio, 0);
		trianglePath.lineTo(width, width*ratio);
		trianglePath.lineTo(width+(width*ratio), 0);
		trianglePath.lineTo(width, 0);
		trianglePath.close();

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(Color.WHITE);

		paint.setAlpha(alpha);

		paint.setAntiAlias(true);

		canvas.drawPath(trianglePath, paint);

		Paint iconPaint = new Paint();
		iconPaint.setStyle(Paint.Style.FILL);
		iconPaint.setAntiAlias(true);
		// The icon is drawn below the added strip, with its top at the triangle's tip.
		canvas.drawBitmap(bitmap, 0, width*ratio , iconPaint);

		return result;
	}

	/**
	 * A larger scale makes cluster icons grow faster with child count until the 70-pixel diameter
	 * cap.
	 */
	public void setScale(double scale) {
		this.scale = scale;
	}

	public LatLng getPosition() {
		return position;
	}
	public void setResources(Resources resources) {
		this.resources = resources;
	}
	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setColorHex(String colorHex) {
		// Adds the leading '#' when it is missing, as the constructor does.
		this.colorHex = (colorHex.startsWith("#")) ? colorHex : "#" + colorHex;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setPosition(LatLng position) {
		this.position = position;
	}
}
