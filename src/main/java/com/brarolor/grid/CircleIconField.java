/*
 * Image field that draws its picture into a round icon. The size comes from a numeric or named
 * property, and the image is scaled inside an inner margin and centred over the drawn indicator,
 * optionally clipped and ringed. The finished bitmap reaches the image view later through
 * IconImageUpdater.
 */
package com.brarolor.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.pelrizo.more.channel.javaandroid.fields.ImageField;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class CircleIconField extends ImageField {

    @Override
    protected int getIconSize() {
        int iconSize = ValueUtils.toInt(getRawProperty("iconSize"));

        // A positive numeric iconSize wins; otherwise a named size is mapped, so "large" gives 48
        // and an empty or unknown name leaves 30.
        if (iconSize <= 0) {
            iconSize = 30;
            String name = getProperty("iconSize");

            if (!StringUtils.isEmpty(name)) {
                switch (name) {
                    case "huge":
                        iconSize = 60;
                        break;
                    case "large":
                        iconSize = 48;
                        break;
                    case "small":
                        iconSize = 24;
                        break;
                    case "tinySmall":
                        iconSize = 18;
                        break;
                    case "tiny":
                        iconSize = 12;
                        break;
                }
            }
        }

        return iconSize;
    }

    @Override
    protected void drawImage(ImageView imageView, Bitmap bitmap) {

        if (bitmap != null) {
            int scaledWidth = 0;
            int scaledHeight = 0;

            // Only one target dimension is passed and the other stays 0: portrait images get the
            // width, landscape and square ones the height, each iconSizePx minus twice the margin,
            // e.g. 90 - 2 * 6 = 78.
            if (bitmap.getWidth() < bitmap.getHeight()) {
                scaledWidth = iconSizePx - this.imageMargin * 2;
            } else {
                scaledHeight = iconSizePx - this.imageMargin * 2;
            }

            // fit image in circle
            Bitmap scaledBitmap = UiHelper.scaleBitmap(bitmap, scaledWidth, scaledHeight);

            drawIndicator(backgroundColor, strokeColor);

            // draw image and apply border
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // SRC_ATOP keeps image pixels only where the bitmap already holds painted pixels, so
            // the image is clipped to the drawn indicator when there is a border and a visible
            // background.
            if (this.hasBorder && this.backgroundColor != Color.TRANSPARENT) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            }

            Canvas canvas = new Canvas(this.bitmap);
            canvas.drawBitmap(scaledBitmap,
                    (this.bitmap.getWidth() - scaledBitmap.getWidth()) / 2,
                    (this.bitmap.getHeight() - scaledBitmap.getHeight()) / 2,
                    paint);

            if (this.hasBorder) {
                paint.setXfermode(null);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(this.strokeWidth);
                paint.setColor(strokeColor);

                // The radius subtracts the stroke width because a stroke is centred on its path;
                // for a 100 px bitmap and a 4 px stroke the radius is 48, so the ring's outer edge
                // meets the bitmap edge.
                canvas.drawCircle(this.bitmap.getWidth() / 2, this.bitmap.getHeight() / 2,
                        (this.bitmap.getWidth() - paint.getStrokeWidth()) / 2, paint);
            }

            runLater(new IconImageUpdater(this, imageView));

        }
    }

    @Override
    public void create() {
        super.create();

        // The margin is read as dp with 0 as the fallback and converted to pixels after
        // super.create().
        this.imageMargin = UiHelper.dpToPxInt(ValueUtils.toInt(getRawProperty("imageMargin"), 0),
                getContext());
    }
}
