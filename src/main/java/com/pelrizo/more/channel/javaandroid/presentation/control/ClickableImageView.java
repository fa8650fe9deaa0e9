package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.more.util.java.presentation.ImageCache;

/**
 * <p>An <tt>ImageView</tt> with helpers for setting cached bitmaps and click handlers</p>
 */
public class ClickableImageView extends ImageView {
    public Bitmap image;

    protected String message;

    public ClickableImageView(Context context) {
        super(context);
    }

    /**
     * Simply accepts bitmaps with a click event, it's mainly a helper for that kind of pattern.
     * @param img
     * @param clickEvent
     * @param message
     */
    public void setContent(Bitmap img, Consumer clickEvent, String message) {
        setClick(clickEvent);

        // A null image leaves the current bitmap in place rather than clearing it.
        if (img != null) {
            this.setImageBitmap(img);
        }

        this.message = message;
    }

    /**
     * Cache recognition of bitmap
     * @param id Cache id
     * @param replacementId A replacement for when id is missing cache entry
     * @param clickEvent
     * @param message
     */
    public void setContentFromCache(String id, String replacementId, Consumer clickEvent, String message)
    {
        Bitmap img = null;

        // Null or empty ids skip the cache lookup.
        if (id != null && id.length() > 0) {
            img = (Bitmap) ImageCache.get(id);
        }

        // check if loaded
        if (img == null || ImageCache.isMissing(img)) {
            // The replacement is tried only when the main image is absent or marked missing by the
            // cache. Its result is then used as it is, even if null.
            if (replacementId != null && replacementId.length() > 0) {
                img = (Bitmap) ImageCache.get(replacementId);
            }
        }

        setContent(img, clickEvent, message);
    }

    /**
     * Cache recognition of bitmap without replacement and message
     * @param id Cache id
     * @param clickEvent
     */
    public void setCachedImage(String id, Consumer clickEvent) {
        setContentFromCache(id, null, clickEvent, null);
    }

    /**
     * Handles click event
     * @param clickEvent Onclick event handler
     */
    public void setClick(Consumer clickEvent) {
        // A null handler makes the view unclickable but leaves any earlier listener attached.
        if (clickEvent == null) {
            this.setClickable(false);
        } else {
            setOnClickListener(new ClickForwarder(this, clickEvent));
        }
    }
}
