/*
 * An ImageView that shows a generic picture icon until it gets an image. When enlarging is on, a
 * click opens the image in a fullscreen fragment. setImage decodes a byte array, scaled to a
 * square preview when a preview size is set, stores the bytes as the view's value and attaches a
 * FullscreenClickListener. FullscreenFragment later decodes that value again at full scale.
 * setEnlarge must be called before setImage for the click listener to be attached. setImagePath is
 * a separate route that decodes an image file directly.
 */
package com.pelrizo.more.channel.javaandroid.fields.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.StringUtils;

/**
 * Clone of the Image View class
 * with a Full Screen option
 */
public class ExpandableImageView extends ImageView {
    /**
     * Edge length used for both width and height when decoding a preview. Zero or less selects
     * scaled decoding instead.
     */
    protected int previewSize;
    protected boolean enlarge;
    private String imagePath;
    /**
     * Last blob given to setImage. The fullscreen fragment casts it to byte[], so it must hold a
     * byte array when fullscreen opens.
     */
    private Object value;


    public ExpandableImageView(Context context) {
        super(context);
        setImageResource(0);

        setImageDrawable(context.getResources().getDrawable(DrawableIds.icon_picture_generic_field));
        imagePath = null;
        setAdjustViewBounds(true);
    }

    /**
     * Open expandable content in fullscreen mode
     */
    public void openFullscreen() {
        // The context must be a MOREActivity, otherwise this cast throws ClassCastException.
        MOREActivity currentContext = (MOREActivity)getContext();

        FragmentManager fragmentManager = currentContext.getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment elemFrag = new FullscreenFragment(this, getContext());
        // Adding under android.R.id.content places the fragment over the activity's whole content
        // area. The tag lets closeFullscreen find it again.
        ft.add(android.R.id.content, elemFrag, FullscreenFragment.TAG);
        ft.commit();
    }

    /**
     * Get the current image path
     * @return the image path
     */
    public String getImagePath() {
        return imagePath;
    }

    /**
     * Get the current value
     * @return the current value
     */
    public Object getValue() {
        return value;
    }

    public void setBackgroundImage(Object background) {
        // The argument must be a Bitmap, otherwise the cast throws.
        setBackgroundDrawable(new BitmapDrawable((Bitmap) background));
    }

    public void setBackgroundImage(byte[] background) {
        Bitmap imageBitmap = BitmapFactory.decodeByteArray(background, 0, background.length);
        // The Bitmap resolves to the Object overload, which wraps it in a BitmapDrawable.
        // BitmapFactory returns null for bytes it cannot decode.
        setBackgroundImage(imageBitmap);
    }

    /**
     * Set zoomable
     * @param zoomable the zoomable flag
     */
    public void setEnlarge(boolean zoomable) {
        this.enlarge = zoomable;
    }

    /**
     * Sets the image from a byte array.
     * Uses the proportional preview size
     */
    public void setImage(byte[] imageBlob) {
        // A null blob clears the drawable instead of restoring the generic icon, and the value
        // below still becomes null.
        if(imageBlob != null)
            if(previewSize > 0)
                setImageDrawable(UiHelper.decodeDrawable(getContext(), imageBlob, previewSize, previewSize));
            else
                setImageDrawable(UiHelper.decodeScaledDrawable(getContext(), imageBlob, 1));
        else
            setImageDrawable(null);
        setValue(imageBlob);

        // The listener is attached only while enlarge is true. Turning enlarge off later does not
        // remove a listener that is already set.
        if(enlarge)
            this.setOnClickListener(new FullscreenClickListener(this));
    }

    public void setImagePath(String path) {
        // The image reloads only when the stored path is empty or differs from the new one, so
        // repeating the same non-empty path does nothing.
        if(StringUtils.isEmpty(imagePath) || !imagePath.equals(path)){
            imagePath = path;
            if(StringUtils.isEmpty(path)){
                setImageDrawable(getContext().getResources().getDrawable(DrawableIds.icon_picture_generic_field));
            } else {
                // BitmapFactory.decodeFile returns null for a file it cannot read, which leaves
                // the view without an image.
                setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }
    }

    public void setPreviewSize(int previewSize) {
        this.previewSize = previewSize;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
