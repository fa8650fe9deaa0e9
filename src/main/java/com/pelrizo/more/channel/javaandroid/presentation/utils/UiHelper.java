/*
 * Gathers static Android UI helpers: bitmap decoding with power-of-two sampling and exact
 * rescaling, unit conversion between dp, sp, pt and pixels, text measuring and ellipsized drawing,
 * and builders for rounded, gradient, oval and pressed-state drawables. It owns two shared lookup
 * tables. fontSizes is filled by the static initializer from TextSizes. spacingSizes is filled
 * only when init is called with a Context, and SpacingValues reads it back. decodeScaled and
 * decodeResourceSampled first read only the raw dimensions, then pick a sample size and decode,
 * and the state-drawable builders all end in createStateDrawableWithInsets.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.DisplayMetrics;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.FileAccess;
import com.pelrizo.more.util.java.kernel.UserSession;
import com.pelrizo.more.util.java.presentation.ImageCache;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

@SuppressLint("NewApi") public class UiHelper {

    /**
     * Keys for spacingSizes; the SIZE_* and FONT_* constants share the strings "small", "medium"
     * and "large", but they are used in separate tables, so they never collide.
     */
    final static public String SIZE_NONE = "none";

    final static public String SIZE_SMALL = "small";

    final static public String SIZE_MEDIUM = "medium";

    final static public String SIZE_LARGE = "large";

    final static public String TOP_FIELD_VERTICAL = "topFieldVertical";

    final static public String TOP_FIELD_HORIZONTAL = "topFieldHorizontal";

    final static public String TOP_FIELD_CHILD_VERTICAL = "topFieldChildVertical";

    final static public String TOP_FIELD_CHILD_HORIZONTAL = "topFieldChildHorizontal";

    final static public String CHILD_VERTICAL = "childVertical";

    final static public String CHILD_HORIZONTAL = "childHorizontal";

    /**
     * Keys for fontSizes, each paired with a TextSizes getter in the static initializer below.
     */
    final static public String FONT_TINY = "tiny";

    final static public String FONT_TINY_SMALL = "tinySmall";

    final static public String FONT_SMALL = "small";

    final static public String FONT_SMALL_MEDIUM = "smallMedium";

    final static public String FONT_MEDIUM = "medium";

    final static public String FONT_MEDIUM_LARGE = "mediumLarge";

    final static public String FONT_LARGE = "large";

    final static public String FONT_LARGE_HUGE = "largeHuge";

    final static public String FONT_HUGE = "huge";

    /**
     * Decodes image bytes to fit the requested box in three stages: a bounds-only decode gives the
     * raw size, decodeSampledBytes subsamples by a power of two, and a Matrix shrinks the result.
     * byteZ must be non-null, and the method returns null when the sampled decode fails. Example:
     * raw 4000x3000 with reqHeight 800 and reqWidth 600 swaps the request to 600 and 800, both
     * ratios are 5, sampling picks 4 to give 1000x750, and scale 0.8 yields 800x600.
     */
    public static Bitmap decodeScaled(byte[] byteZ, int reqHeight, int reqWidth) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(byteZ, 0, byteZ.length, options);

        // For landscape or square images, the requested height and width swap places before any
        // ratio is computed.
        if (options.outHeight <= options.outWidth) {
            int ph = reqHeight;
            reqHeight = reqWidth;
            reqWidth = ph;
        }

        float scale = 1.f;
        // These are ratios of raw size to requested size; only a ratio of 2 or more leads to a
        // sample size above 1.
        Bitmap bmp = decodeSampledBytes(byteZ, (float) options.outHeight / reqHeight, (float) options.outWidth / reqWidth);

        if (bmp == null) {
            return null;
        }

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        float scaleHeight = ((float) reqHeight) / height;
        float scaleWidth = ((float) reqWidth) / width;

        // Only shrink when the decoded image exceeds the requested size,
        // using the smaller of both factors so that neither dimension
        // exceeds it; otherwise keep the natural size.
        if (scaleHeight < 1.f || scaleWidth < 1.f) {
            scale = (scaleHeight < scaleWidth ? scaleHeight : scaleWidth);
        }

        // Create matrix for the scaling and add the scaling data
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        // Create the scaled bitmap
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false);
    }

    public static RectF createRectFromSize(float width, float height) {
        return createRectF(0, 0, width, height);
    }

    /**
     * Converts with densityDpi/160 and keeps the fraction: at 480 dpi, 10 dp gives 30.0 px, while
     * dpToPxInt goes through TypedValue and truncates.
     */
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (metrics.densityDpi / 160f) * dp;
    }

    /**
     * Reads scaledDensity from the default display's metrics through WindowManager, so the user's
     * font scale is included.
     */
    public static float spToPx(Context context, float sp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        return sp * displayMetrics.scaledDensity;
    }

    /**
     * Returns the largest power-of-two sample size for which both halved raw dimensions, divided
     * by it, still exceed the request, or 1 when neither raw side exceeds it. Example: raw height
     * 2000, width 1000 and a 300x300 request give halves of 1000 and 500; the loop doubles to 2,
     * then 500 and 250 stop it, so the decode is 1000x500.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            // Half of the raw height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of two that keeps both halved dimensions
            // larger than the requested height and width.
            while ((heightRatio / inSampleSize) > reqHeight && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static int measureTextWidth(Paint paint, String value) {
        return (int) paint.measureText(value);
    }

    /**
     * Keeps the aspect ratio by applying a single factor. It uses the width factor when only width
     * is positive or when width < height, otherwise the height factor, and copies at scale 1 when
     * neither is positive. Example: a 200x100 bitmap with width 50 and height 80 takes 50/200 =
     * 0.25 and becomes 50x25; with only height 40 it takes 0.4 and becomes 80x40.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int width, int height) {
        float scale;
        if (width > 0 || height > 0) {
            boolean scaleWidth = false;
            if (width > 0) {
                if (width > 0 && height > 0) {
                    scaleWidth = width < height;
                } else {
                    scaleWidth = true;
                }
            }

            if (scaleWidth) {
                scale = ((float) width) / bmp.getWidth();
            } else {
                scale = ((float) height) / bmp.getHeight();
            }
        } else {
            scale = 1.f;
        }

        return Bitmap.createScaledBitmap(bmp, Math.round(scale * bmp.getWidth()), Math.round(scale * bmp.getHeight()), true);
    }

    /**
     * Tries the bytes from ResourceManager first. When they are null, empty or fail to decode, it
     * falls back to ImageCache under the url plus ".png" and maps the cache's missing-image bitmap
     * to null, so callers must handle a null result.
     */
    public static Bitmap loadBitmap(String url, UserSession ctx) {
        final byte[] byteZ = ResourceManager.getImageData(url, null, ctx);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;
        Bitmap bmp;
        if (byteZ != null && byteZ.length > 0 && (bmp = BitmapFactory.decodeByteArray(byteZ, 0, byteZ.length, options)) != null) {
            return bmp;
        } else {
            bmp = (Bitmap) ImageCache.get(url + ".png");
            if (bmp != null && ImageCache.isMissing(bmp)) {
                bmp = null;
            }
            return bmp;
        }
    }

    /**
     * Takes the height and width ratios and decodes with inSampleSize set to the largest power of
     * two not above the greater ratio, keeping the default when both ratios are at most 1.
     * Example: ratios 3.2 and 2.5 give floor(log2 3.2) = 1, so the sample size is 2.
     */
    private static Bitmap decodeSampledBytes(byte[] byteZ, double height, double width) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (width > 1 || height > 1) {
            if (width > height) {
                options.inSampleSize = (int) Math.pow(2, Math.floor(Math.log(width) / Math.log(2)));
            } else {
                options.inSampleSize = (int) Math.pow(2, Math.floor(Math.log(height) / Math.log(2)));
            }
        }

        // this decodes the bitmap
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(byteZ, 0, byteZ.length, options);
    }

    /**
     * Target height is the longer screen side times the bitmap height, divided by a reference of
     * 300 on the mobile channel and otherwise 1536 on tablets or 1280, each times ratioMultiply.
     * Example: a 1920 px long side on a phone, a ratio of 1280 and a bitmap height of 640 give
     * 960, a scale of 1.5.
     */
    public static Bitmap decodeBitmapForScreen(byte[] byteZ, int ratioMultiply, Context context) {
        Point screenSize = DeviceUtils.getScreenSizePx(context);
        int max = Math.max(screenSize.x, screenSize.y);
        int ratioTag = DeviceUtils.isTablet(context) ? 1536 : 1280;
        int ratio = (ChannelApplication.isMobileChannel() ? 300 : ratioTag) * ratioMultiply;
        Bitmap bmp = BitmapFactory.decodeByteArray(byteZ, 0, byteZ.length);
        // Width 0 makes scaleBitmap use the height factor, so the width follows from the aspect
        // ratio.
        bmp = scaleBitmap(bmp, 0, (max * bmp.getHeight()) / ratio);
        return bmp;
    }

    public static Bitmap decodeBitmap(byte[] byteZ, Context context) {
        return decodeBitmapForScreen(byteZ, 1, context);
    }

    public static Paint createPaint(Typeface typeface, float textSize) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (typeface != null)
            paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * Builds the box from character advances and font metrics rather than glyph ink. Left comes
     * from getTextBounds, top is 0, right is the rounded-up sum of character widths, and the
     * height is descent minus ascent. When the glyphs are shorter than that line height, the
     * descent is taken off. Example: ascent -20 and descent 5 give 25; with 18 px glyph bounds the
     * bottom becomes 20.
     */
    public static Rect measureTextBounds(String text, Paint paint) {

        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);

        float[] widths = new float[text.length()];
        paint.getTextWidths(text, 0, text.length(), widths);

        int left = rect.left;
        int top = 0;

        float width = 0;
        for (int i = 0; i < widths.length; i++) {
            width += widths[i];
        }

        float height = (int) (paint.descent() - paint.ascent());

        int heightFactor = rect.height() < height ? (int) paint.descent() : 0;

        return new Rect(left, top, (int) Math.ceil(width), (int) height - heightFactor);
    }

    /**
     * Only widths are compared, so a measured box taller than bounds is still returned whenever it
     * is narrow enough.
     */
    public static Rect chooseTextBounds(String text, Rect bounds, Paint paint) {

        Rect measured = measureTextBounds(text, paint);

        return bounds.width() >= measured.width() ? measured : bounds;
    }

	public static BitmapDrawable createBitmapDrawable(Context context, Bitmap b, int width, int height) {
		Resources r = context.getResources();
		return new BitmapDrawable(r, scaleBitmap(b, width, height));
	}

	/**
	 * Decodes as if the bytes were made for extra-high density (320 dpi), which lets BitmapFactory
	 * rescale them to the device's densityDpi, then applies scale on top without filtering. A
	 * non-positive scale throws before anything is decoded, and null bytes yield null. Example: at
	 * 480 dpi a 100 px image decodes to 150 px, and scale 0.5 makes it 75 px.
	 */
	public static BitmapDrawable decodeScaledDrawable(Context context, byte[] byteZ, float scale) {

        if(scale<=0) {
            throw new IllegalArgumentException("scaling size must be higher than 0.0");
        }

        BitmapDrawable drawable = null;
        if (byteZ != null) {
            Resources r = context.getResources();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTargetDensity = r.getDisplayMetrics().densityDpi;
            opts.inScreenDensity = r.getDisplayMetrics().densityDpi;
            opts.inDensity = DisplayMetrics.DENSITY_XHIGH;
            Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(byteZ), null, opts);

            if (scale != 1.f) {
                bmp = Bitmap.createScaledBitmap(bmp, Math.round(scale * bmp.getWidth()), Math.round(scale * bmp.getHeight()), false);
            }

            drawable = new BitmapDrawable(r, bmp);
        }

        return drawable;
    }

    /**
     * Decodes the bytes and resizes them with scaleBitmap's single-factor rule; null bytes yield
     * null.
     */
    public static BitmapDrawable decodeDrawable(Context context, byte[] byteZ, int width, int height) {
		BitmapDrawable drawable = null;
		if (byteZ != null) {
			Resources r = context.getResources();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inTargetDensity = r.getDisplayMetrics().densityDpi;
			drawable = createBitmapDrawable(context, BitmapFactory.decodeStream(new ByteArrayInputStream(byteZ), null, opts), width, height);
		}
		return drawable;
	}

	/**
	 * The sample size comes from calculateInSampleSize, so the bitmap is reduced only by a power
	 * of two, not to exactly reqWidth and reqHeight.
	 */
	public static BitmapDrawable loadResourceDrawable(Resources resources, int rId, int reqWidth, int reqHeight) {
        return new BitmapDrawable(resources, decodeResourceSampled(resources, rId, reqWidth, reqHeight));
    }

    /**
     * Repeating one color in a two-stop gradient gives a flat fill.
     */
    public static Drawable createUniformGradient(float cornerRadius, int color, int stretchColor, int stretchSize, int colorR, int colorG, Context context) {
        return createGradientInsetDrawable(cornerRadius, new int[]{color, color}, stretchColor, stretchSize, colorR, colorG, context);
    }


    /**
     * Corner radius and stroke width are given in dp and truncated to whole pixels by dpToPxInt.
     */
    public static Drawable createStrokedRoundDrawable(float cornerRadius, int color, int strokeColor, int strokeSize, Context context){
        GradientDrawable d = new GradientDrawable();
        d.setColor(color);
        d.setCornerRadius(dpToPxInt(cornerRadius, context));
        d.setStroke(dpToPxInt(strokeSize, context), strokeColor);
        return d;
    }

    public static Drawable createStrokedDrawable(float cornerRadius, int color, int strokeColor, Context context){
        return createStrokedRoundDrawable(cornerRadius, color, strokeColor, 1, context);
    }

    /**
     * Stroke color 0 is fully transparent ARGB, so the 1 dp stroke does not show and only the
     * rounded fill is visible.
     */
    public static Drawable createRoundedDrawable(float cornerRadius, int color, Context context){
        return createStrokedDrawable(cornerRadius, color, 0, context);
    }

    public static Drawable createGradientInsetDrawable(float cornerRadius, int[] colors, int innerColor, int left, int top, int right, Context context) {
        return createGradientStateDrawable(cornerRadius, colors, Color.TRANSPARENT, innerColor, left, top, right, context);
    }

    public static Drawable createGradientStrokedDrawable(float cornerRadius, int[] colors, int strokeColor, int strokeSize, Context context){
        GradientDrawable d = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
        d.setCornerRadius(dpToPxInt(cornerRadius, context));
        d.setStroke(dpToPxInt(strokeSize, context), strokeColor);
        return d;
    }

    public static Drawable createGradientRoundedDrawable(float cornerRadius, int[] colors, int strokeColor, Context context){
        return createGradientStrokedDrawable(cornerRadius, colors, strokeColor, 1, context);
    }

    /**
     * Pressed and default states share the same colors and sit on an innerColor background layer.
     * That layer has no inset, while the gradient is inset by left, top, right and bottom dp, so
     * innerColor shows as a border of those widths.
     */
    public static Drawable createGradientStateDrawable(float cornerRadius, int[] colors, int innerColor, int left, int top, int right, int bottom, Context context) {
        return createStateDrawableWithInsets(colors, colors, cornerRadius, true, innerColor, new int[]{0, 0, 0, 0}, new int[]{left, top, right, bottom}, context);
    }

    /**
     * With shadow, a gradient oval sits under the colored oval. The shadow is inset 1 dp at the
     * sides and 2 dp at the top, the colored oval 1 dp at the sides and 2 dp at the bottom, so the
     * shadow appears as a 2 dp band below it. The colored oval is always the last, topmost layer.
     */
    public static Drawable createShadowedOval(int backgroundColor, boolean shadow, Context context) {

        Drawable[] drawables = new Drawable[shadow ? 2 : 1];

        drawables[drawables.length - 1] = createOvalDrawable(backgroundColor);

        if (shadow) {
            GradientDrawable shadowD = new GradientDrawable(Orientation.BOTTOM_TOP, new int[]{Color.parseColor("#33000000"), Color.parseColor("#000000")});
            shadowD.setShape(GradientDrawable.OVAL);
            drawables[0] = shadowD;
        }

        LayerDrawable layers = new LayerDrawable(drawables);
        if (shadow) {
            layers.setLayerInset(0, dpToPxInt(1, context), dpToPxInt(2, context), dpToPxInt(1, context), dpToPxInt(0, context));
            layers.setLayerInset(1, dpToPxInt(1, context), dpToPxInt(0, context), dpToPxInt(1, context), dpToPxInt(2, context));
        }
        return layers;
    }

    /**
     * Copies both lists into int arrays. Each Sequence must be an ArrayList of Integer values, or
     * the casts throw ClassCastException. The arrays then go on as default and pressed colors.
     */
    public static Drawable createGradientFromLists(Sequence gradientList, Sequence gradientPList, float cornerRadius, boolean shadow, int backgroundColor, Context context){

        int[] colors = new int[gradientList.count()];

        for (int i = 0; i < colors.length; i++) {
            colors[i] = (Integer) ((ArrayList) gradientList).toArray()[i];
        }

        int[] pressedColors = new int[gradientPList.count()];

        for (int i = 0; i < pressedColors.length; i++) {
            pressedColors[i] = (Integer) ((ArrayList) gradientPList).toArray()[i];
        }

        return createStateDrawableWithDefaults(colors, pressedColors, cornerRadius, shadow, backgroundColor, context);

    }

    /**
     * Shadow is always on: the background layer fills the whole box and the gradient is inset 1 dp
     * on every side, which leaves a 1 dp backgroundColor border.
     */
    public static Drawable createStateDrawable(int[] colors, int[] pressedColors, float cornerRadius, int backgroundColor, Context context){
        return createStateDrawableWithInsets(colors, pressedColors, cornerRadius, true, backgroundColor, new int[]{0, 0, 0, 0}, new int[]{1, 1, 1, 1}, context);
    }

    /**
     * The background is inset 1 dp at left and top and the gradient 1 dp at right and bottom, so
     * with shadow a 1 dp backgroundColor edge shows along the right and bottom.
     */
    public static Drawable createStateDrawableWithDefaults(int[] colors, int[] pressedColors, float cornerRadius, boolean shadow, int backgroundColor, Context context){
        return createStateDrawableWithInsets(colors, pressedColors, cornerRadius, shadow, backgroundColor, new int[]{1, 1, 0, 0}, new int[]{0, 0, 1, 1}, context);
    }

    /**
     * Each state is a layer stack: an optional backgroundColor layer under a top-to-bottom
     * gradient. insetsR gives the background layer's left, top, right and bottom insets and
     * insetsRP the gradient's, both in dp and used for both states. Both arrays need four entries
     * when shadow is true. Example: insetsR {0,0,0,0} and insetsRP {2,2,2,2} frame the gradient
     * with a 2 dp background border.
     */
    public static Drawable createStateDrawableWithInsets(int[] colors, int[] pressedColors, float cornerRadius, boolean shadow, int backgroundColor, int[] insetsR, int[] insetsRP, Context context) {
        StateListDrawable stateDrawable = new StateListDrawable();
        // The radius is truncated to whole pixels once and shared by every layer, so the layers'
        // corners line up.
        float dpCornerRadius = dpToPxInt(cornerRadius, context);

        // With pressedColors null, no pressed entry exists and pressing shows the default layers.
        if (pressedColors != null) {

            GradientDrawable pDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, pressedColors);

            pDrawable.setCornerRadius(dpCornerRadius);

            Drawable[] drawables = new Drawable[shadow ? 2 : 1];

            drawables[drawables.length - 1] = pDrawable;

            if (shadow) {
                GradientDrawable shadowP = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{backgroundColor, backgroundColor});
                shadowP.setCornerRadius(dpCornerRadius);
                drawables[0] = shadowP;
            }

            LayerDrawable layers = new LayerDrawable(drawables);
            if (shadow) {
                layers.setLayerInset(0, dpToPxInt(insetsR[0], context), dpToPxInt(insetsR[1], context), dpToPxInt(insetsR[2], context), dpToPxInt(insetsR[3], context));
                layers.setLayerInset(1, dpToPxInt(insetsRP[0], context), dpToPxInt(insetsRP[1], context), dpToPxInt(insetsRP[2], context), dpToPxInt(insetsRP[3], context));
            }

            // This entry is added before the wildcard one because StateListDrawable uses the first
            // matching entry and WILD_CARD matches every state.
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, layers);
        }

        GradientDrawable drawable = new GradientDrawable(Orientation.TOP_BOTTOM, colors);

        drawable.setCornerRadius(dpCornerRadius);

        Drawable[] drawables = new Drawable[shadow ? 2 : 1];

        drawables[drawables.length - 1] = drawable;

        if (shadow) {
            GradientDrawable shadowR = new GradientDrawable(Orientation.TOP_BOTTOM, new int[]{backgroundColor, backgroundColor});
            shadowR.setCornerRadius(dpCornerRadius);
            drawables[0] = shadowR;
        }

        LayerDrawable layers = new LayerDrawable(drawables);
        if (shadow) {
            layers.setLayerInset(0, dpToPxInt(insetsR[0], context), dpToPxInt(insetsR[1], context), dpToPxInt(insetsR[2], context), dpToPxInt(insetsR[3], context));
            layers.setLayerInset(1, dpToPxInt(insetsRP[0], context), dpToPxInt(insetsRP[1], context), dpToPxInt(insetsRP[2], context), dpToPxInt(insetsRP[3], context));
        }

        stateDrawable.addState(StateSet.WILD_CARD, layers);

        return stateDrawable;
    }

    public static View createGradientView(Context context, Orientation orientation, int startColor, int endColor) {
        View view = new View(context);
        view.setBackgroundDrawable(new GradientDrawable(orientation, new int[]{startColor, endColor}));
        return view;
    }

    public static Drawable createOvalDrawable(int color) {
        Drawable drawable = new ShapeDrawable();
        ((ShapeDrawable) drawable).setShape(new OvalShape());
        ((ShapeDrawable) drawable).getPaint().setColor(color);
        return drawable;
    }

    /**
     * Draws the text on one line from the top-left of bounds. When its measured width exceeds the
     * bounds width, it cuts the text and appends "...". The kept length is the count breakText
     * returns for the bounds width minus the ellipsis width, and the baseline sits at the top plus
     * the measured height of the final string.
     */
    public static void drawEllipsizedText(Canvas canvas, Paint p, String text, RectF bounds) {

        //text measure
        Rect measured = measureTextBounds(text, p);

        String ellipsis = "...";
        String t = text;

        if (!bounds.contains(bounds.left, bounds.top, bounds.left + measured.width(), bounds.top + measured.height()) && measured.width() > bounds.width()) {
            Rect eMeasured = measureTextBounds(ellipsis, p);
            t = text.substring(0, p.breakText(text, false, bounds.width() - eMeasured.width(), null)) + ellipsis;

            //ellipsized text measure
            measured = measureTextBounds(t, p);
        }

        //text draw
        canvas.drawText(t, bounds.left, bounds.top + measured.height(), p);
    }

    @Deprecated
    public static byte[] bitmapToPng(Context context, Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bmp.getWidth() * bmp.getHeight());
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    public static byte[] bitmapToBytes(Context context, Bitmap bmp, Bitmap.CompressFormat format, int quality) {
        // The width*height capacity is only a starting size; the stream grows when the compressed
        // output is larger, and quality has no effect for PNG.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bmp.getWidth() * bmp.getHeight());
        bmp.compress(format, quality, baos);
        return baos.toByteArray();
    }

    public static Bitmap decodeBitmapSafely(byte[] data) {
        /* Retries decoding with a growing sample size after out of memory errors */

        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);

        options.inSampleSize = 1;
        // Makes up to 32 attempts with sample sizes 1, 2, 3 up to 32. A decode that returns null
        // without throwing also ends the loop, and null is returned if every attempt runs out of
        // memory.
        while (options.inSampleSize <= 32) {
            try {
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                break;
            } catch (OutOfMemoryError e) {
                // Rewinds the array stream to its start, which is the default mark, so the next
                // attempt reads the whole image again.
                inputStream.reset();
                options.inSampleSize++;
            }
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            // intended do nothing
        }

        return bitmap;
    }

    /**
     * This field is declared before the static block, so it is already non-null when that block
     * runs.
     */
    private static Dictionary2 fontSizes = new Hashtable();

    static {
        // Each TextSizes getter calls back into getFontSize while this table is still filling, so
        // each entry comes from its getter's fixed fallback unless the key is already stored.
        putFontSize(FONT_TINY, TextSizes.getTinyFontSize());
        putFontSize(FONT_TINY_SMALL, TextSizes.getTinySmallFontSize());
        putFontSize(FONT_SMALL, TextSizes.getSmallFontSize());
        putFontSize(FONT_SMALL_MEDIUM, TextSizes.getSmallMediumFontSize());
        putFontSize(FONT_MEDIUM, TextSizes.getMediumFontSize());
        putFontSize(FONT_MEDIUM_LARGE, TextSizes.getMediumLargeFontSize());
        putFontSize(FONT_LARGE, TextSizes.getLargeFontSize());
        putFontSize(FONT_LARGE_HUGE, TextSizes.getLargeHugeFontSize());
        putFontSize(FONT_HUGE, TextSizes.getHugeFontSize());
    }

    /**
     * A k that reads as a positive number is returned as the size. Otherwise the fallback is
     * theDefault, or the medium font size when theDefault is not positive, and a non-null k is
     * then looked up in fontSizes with that fallback. Example: getFontSize("large", 22) returns
     * the stored large size, or 22 when none is stored.
     */
    public static float getFontSize(Object k, float theDefault){
        float size = ValueUtils.toFloat(k, -1);

        if(!(size > 0)){
            if(theDefault > 0){
                size = theDefault;
            } else {
                size = TextSizes.getMediumFontSize();
            }
            if(k != null){
                size = ValueUtils.toFloat(fontSizes.get(k), size);
            }
        }
        return size;
    }

    /**
     * Spacing sizes in pixels; the table is null until init runs, so SpacingValues getters throw
     * NullPointerException before that.
     */
    static Dictionary2 spacingSizes;

    /**
     * Replaces the table on each call. Base sizes of 0, 5, 10 and 15 dp must be stored first,
     * because the top-field entries read them back through SpacingValues. Example: at density 2.0,
     * small is 10 px and medium 20 px, so TOP_FIELD_VERTICAL becomes 20.
     */
    protected static void initSizeMap(Context context) {
        spacingSizes = new Hashtable();


        putSpacingSize(SIZE_NONE, 0);
        putSpacingSize(SIZE_SMALL, UiHelper.dpToPxInt(5, context));
        putSpacingSize(SIZE_MEDIUM, UiHelper.dpToPxInt(10, context));
        putSpacingSize(SIZE_LARGE, UiHelper.dpToPxInt(15, context));

        putSpacingSize(TOP_FIELD_VERTICAL, SpacingValues.getMediumSpacing());
        putSpacingSize(TOP_FIELD_HORIZONTAL, SpacingValues.getMediumSpacing());

        putSpacingSize(TOP_FIELD_CHILD_VERTICAL, SpacingValues.getSmallSpacing());
        putSpacingSize(TOP_FIELD_CHILD_HORIZONTAL, SpacingValues.getMediumSpacing());

        putSpacingSize(CHILD_VERTICAL, 0);
        putSpacingSize(CHILD_HORIZONTAL, 0);
    }

    public static void putSpacingSize(String k, float v) {
        spacingSizes.put(k, v);
    }

    public static void putFontSize(String k, float v) {
        fontSizes.put(k, v);
    }

    /**
     * Picks random ids from 10000 to 29999 until the activity has no view with that id; a non-null
     * ctx must be an Activity, and with ctx null the first id is returned unchecked.
     */
    public static int findUnusedViewId(Context ctx) {
        Random tt = new Random();
        int viewId = tt.nextInt(20000) + 10000;
        while (ctx != null && ((Activity) ctx).findViewById(viewId) != null) {
            viewId = tt.nextInt(20000) + 10000;
        }
        return viewId;
    }

    /**
     * Must run before any SpacingValues getter; it rebuilds the spacing table from this context's
     * display metrics.
     */
    public static void init(Context context) {

        initSizeMap(context);
    }


    /**
     * The gradient runs from transparent at the bottom to translucent gray at the top.
     */
    public static View createShadowView(Context ctx) {
        return UiHelper.createGradientView(ctx, Orientation.BOTTOM_TOP, Color.TRANSPARENT, Color.parseColor("#88333333"));
    }

    public static int dpToPxRounded(Context context, int size) {
        int s = dpToPxInt(size, context);
        return (int) Math.rint(s);
    }

    /**
     * Inverse of spToPx, but it reads scaledDensity from the context's resources instead of the
     * window manager's display.
     */
    public static float pxToSp(float px, Context context) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return px / scaledDensity;
    }

    /**
     * Inverse of dpToPx: at 480 dpi, 30 px gives 10 dp.
     */
    public static float pxToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / (metrics.densityDpi / 160f);
    }

    /**
     * The int cast truncates the converted value, so 2.75 px becomes 2.
     */
    public static int applyDimensionToPx(float pts, int type, Context ctx) {
        return (int) TypedValue.applyDimension(type, pts, ctx.getResources().getDisplayMetrics());
    }

    public static int dpToPxInt(float dp, Context ctx) {
        return applyDimensionToPx(dp, TypedValue.COMPLEX_UNIT_DIP, ctx);
    }

    public static int ptToPx(float pts, Context ctx) {
        return applyDimensionToPx(pts, TypedValue.COMPLEX_UNIT_PT, ctx);
    }

    /**
     * Uses the tight glyph bounds, not the descent-minus-ascent line height that measureTextBounds
     * uses.
     */
    public static int measureTextHeight(Paint textPaint, String text) {
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static Paint createPaintWithSize(float textSize) {
        return createPaint((Typeface) null, textSize);
    }

    /**
     * Passes the two sizes to decodeScaled as reqHeight and reqWidth, in that order.
     */
    public static Bitmap loadScaledBitmap(String uri, int maxDimension, int maxDimension2) {
        return decodeScaled(FileAccess.readBytes(uri), maxDimension, maxDimension2);
    }

    public static void removeFromParent(View v) {
        ViewGroup p = (ViewGroup) v.getParent();
        if (p != null) {
            p.removeView(v);
        }
    }

    /**
     * Converts an origin plus a size into edges: (10, 20, 30, 40) gives right 40 and bottom 60.
     */
    public static RectF createRectF(float x, float y, float width, float height){
        return new RectF(x, y, x + width, y + height);
    }

    /**
     * Both passes share one options object: the bounds-only decode fills outWidth and outHeight,
     * and inJustDecodeBounds must go back to false or the second call returns no bitmap.
     */
    public static Bitmap decodeResourceSampled(Resources resources, int rId, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, rId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, rId, options);
    }

    /**
     * The background is inset 1 dp at the top and the gradient 1 dp at the bottom, so with shadow
     * a 1 dp backgroundColor strip shows only along the bottom edge.
     */
    public static Drawable createStateDrawableAlt(int[] colors, int[] pressedColors, float cornerRadius, boolean shadow, int backgroundColor, Context context) {
        return createStateDrawableWithInsets(colors, pressedColors, cornerRadius, shadow, backgroundColor, new int[]{0, 1, 0, 0}, new int[]{0, 0, 0, 1}, context);
    }

    public static void layoutView(View v, Rect rect) {
        v.layout(rect.left, rect.top, rect.right, rect.bottom);
    }
}
