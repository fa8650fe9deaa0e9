/*
 * Shows a string color value as a filled circle with a thin border, drawn into a square bitmap
 * shown in an ImageView. create computes the stroke width in pixels, and onAdded sizes the view
 * and allocates the bitmap from the icon size. setValue redraws the bitmap only after onAdded has
 * run, then posts ColorIndicatorUpdater to show it. The field is never editable, and it is
 * clickable only when it has an action or broadcastAction.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.ImageView;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class ColorIndicatorField extends FieldControl {
    /**
     * null until onAdded. drawIndicator replaces it on every redraw.
     */
    public Bitmap bitmap;

    protected int strokeWidth;

    @Override
    public String getLabel() {
        return resolveKey("colorIndicator");
    }

    @Override
    protected Object createBody() {
        ImageView image = new ImageView(getContext());

        // textAlign wins over textAlignment, and the default is left. Any alignment other than
        // left or right centers the image.
        switch (getAlignmentAttribute("textAlign", getAlignmentAttribute("textAlignment", Gravity.LEFT))) {
            case Gravity.LEFT:
                image.setScaleType(ImageView.ScaleType.FIT_START);
                break;
            case Gravity.RIGHT:
                image.setScaleType(ImageView.ScaleType.FIT_END);
                break;

            default:
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }

        // The click listener is attached only when an action or broadcastAction is configured.
        if (!StringUtils.isNullOrEmpty(getAction()) || ValueUtils.toBoolean(resolveField("broadcastAction", false))) {
            image.setOnClickListener(new ColorIndicatorClickListener(this));
        }

        return image;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    protected int iconSizePx;

    /**
     * Returns dp. A positive numeric "iconSize" is used as is. Otherwise a named size applies,
     * e.g. "large" gives 48, and anything else gives 36.
     */
    protected int getIconSize() {
        int iconSize = ValueUtils.toInt(getProperty("iconSize"));

        if (iconSize <= 0) {
            iconSize = 36;
            String size = getStringProperty("iconSize");

            if (!StringUtils.isNullOrEmpty(size)) {
                switch (size) {
                    case "tiny":
                        iconSize = 12; break;
                    case "tinySmall":
                        iconSize = 18; break;
                    case "small":
                        iconSize = 24; break;
                    case "large":
                        iconSize = 48; break;
                    case "huge":
                        iconSize = 60; break;
                }
            }

        }
        return iconSize;
    }

    @Override
    public void onAdded() {
        super.onAdded();

        // The icon size is converted once to pixels and fixes both the view bounds and the square
        // bitmap.
        this.iconSizePx = UiHelper.dpToPxInt(this.getIconSize(), this.getContext());

        ImageView imageView = ((ImageView) this.context);
        imageView.setMaxWidth(this.iconSizePx);
        imageView.setMaxHeight(this.iconSizePx);
        imageView.setMinimumWidth(iconSizePx);
        imageView.setMinimumHeight(iconSizePx);

        this.bitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888);
    }

    /**
     * Draws into a fresh bitmap of the same size, so earlier colors never show through.
     */
    protected void drawIndicator(int fillColor, int borderColor) {

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(fillColor);


        int w = this.bitmap.getWidth();
        int h = this.bitmap.getHeight();

        this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(this.bitmap);
        // The fill radius is half the width. The border radius is reduced by half the stroke so it
        // stays inside, e.g. width 72 and stroke 2 give radius 35.
        canvas.drawCircle(w / 2, h / 2, w / 2, p);

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(this.strokeWidth);
        p.setColor(borderColor);

        canvas.drawCircle(w/2, h/2, (w-p.getStrokeWidth())/2f, p);
    }

    @Override
    public void create() {
        // The "strokeWidth" style is read in dp, default 1, and converted to pixels before
        // super.create runs.
        this.strokeWidth = UiHelper.dpToPxInt(
                ValueUtils.toInt(this.getStyleOr("strokeWidth", 1)),
                this.getContext()
        );

        super.create();
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // fill runs for non-virtual fields, and this field is never editable.
        if ((!isEditable() || !getEnabled()) && !isVirtual()) {
            fill();
        }
    }

    @Override
    public void setValue(Object o) {
        super.setValue(o);

        // Non-string values and values set before onAdded skip the redraw.
        if ((o instanceof String) && (this.bitmap != null)) {
            this.drawIndicator(ColorUtils.parseColor((String)o), Color.parseColor("#33000000"));
            // Displaying the bitmap is deferred through runLater rather than done inline.
            this.runLater(new ColorIndicatorUpdater(this));
        }
    }
}
