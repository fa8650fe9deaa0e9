/*
 * Attachment form field whose body control depends on its mode. An editable field gets a camera
 * control by default, or else a plain preview control; a read-only field gets a badge view or an
 * expandable image that opens the attachment on click. setValue keeps value and the state (ADDED,
 * UPDATED, DELETED, UNCHANGED) in step with the control, or keeps only a URL when attachments are
 * not supported. The helper controls call refreshValue on text edits only while filled is set and
 * updating3 is clear, so setValue and fill toggle filled around their own writes. Non-dictionary
 * values are uploaded later through ValueUpdater.
 */
package com.pelrizo.more.channel.javaandroid.fields;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.EntityChannel;
import com.pelrizo.more.channel.javaandroid.fields.controls.AttachmentControl;
import com.pelrizo.more.channel.javaandroid.fields.controls.BadgeView2;
import com.pelrizo.more.channel.javaandroid.fields.controls.CameraImageField;
import com.pelrizo.more.channel.javaandroid.fields.controls.ExpandableImageView;
import com.pelrizo.more.channel.javaandroid.fields.controls.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;

public class AttachmentField extends Attachment {

    /**
     * While set, text edits in the control do not refresh the field value.
     */
    protected boolean updating3 = false;

    /**
     * Set once the field has been filled; text edits only refresh the value while this is set.
     */
    public boolean filled = false;

    @Override
    public String getLabel() {

        return resolveKey("0000000097");
    }

    /**
     * Creates a camera control or an attachment preview when editable,
     * otherwise a badge view or an image view.
     */
    @Override
    protected Object createBody() {

        View field;

        if (isEditable()) {

            // ValueUtils.toBoolean is passed true as its default here, so the camera control is
            // built unless the camera property turns it off.
            if (ValueUtils.toBoolean(getRawProperty("camera"), true)) {

                // The file name comes from a string keyed by this field's id plus ".filename"; for
                // id "photo" the key is "photo.filename".
                String fileName = getStringOr(getId() + ".filename", null);

                // Explicit maxHeight and maxWidth properties take precedence over the
                // camera.resolution settings, which are read with 600 and 800 as defaults.
                int maxHeight = ValueUtils.toInt(getPropertyOr("maxHeight"
                        , Settings.getInt("camera.resolution.height", 600)));

                int maxWidth = ValueUtils.toInt(getPropertyOr("maxWidth"
                        , Settings.getInt("camera.resolution.width", 800)));

                field = createCameraField();

                if (fileName != null) {

                    // A name with no dot gets ".jpg" appended, so "scan" becomes "scan.jpg" while
                    // "scan.png" is kept as it is.
                    if (fileName.lastIndexOf(".") < 0) {

                        fileName += ".jpg";
                    }

                    ((CameraImageField) field).setFileName(fileName);
                }

                ((CameraImageField) field).setSize(maxWidth, maxHeight);

            } else {

                field = new AttachmentPreviewField(this, getContext(), this);
            }

            // previewSize is given in dp and is only applied when positive; it is converted to
            // pixels and used as the preview size and as the minimum width and height.
            int size = ValueUtils.toInt(resolveField("previewSize", null));

            if (size > 0) {

                size = UiHelper.dpToPxInt(size, getContext());

                ((AttachmentControl) field).setPreviewSize(size);
                field.setMinimumWidth(size);
                field.setMinimumHeight(size);
            }

        } else {

            // A read-only field shows a badge view when badgeCount is set, and an expandable image
            // otherwise.
            field = (getRawProperty("badgeCount") != null)

                    ? new BadgeView2(getContext(), ValueUtils.toInt(getRawProperty("badgeCount")))
                    : new ExpandableImageView(getContext());

            int size = ValueUtils.toInt(resolveField("previewSize", null));

            if (size > 0) {

                size = UiHelper.dpToPxInt(size, getContext());

                ((ExpandableImageView) field).setPreviewSize(size);
                ((ExpandableImageView) field).setMaxHeight(size);
                ((ExpandableImageView) field).setMaxWidth(size);
            }

            ((ExpandableImageView) field).setEnlarge(ValueUtils.toBoolean(resolveField("enlarge", null)));
            // Only read-only bodies get this listener, so only they open the attachment when
            // tapped.
            field.setOnClickListener(new AttachmentClickListener(this));
        }

        return field;
    }

    @Override
    public void onInit() {

        // context holds the body control here; editable controls build their internal layout
        // before the layout params are applied.
        View control = (View) context;

        if (isEditable()) {

            ((AttachmentControl) context).buildLayout();
        }

        FrameLayout.LayoutParams params;

        // The body wraps its width, fills the parent's height and is centred horizontally, all set
        // before super.onInit() runs.
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);

        params.gravity = Gravity.CENTER_HORIZONTAL;

        control.setLayoutParams(params);

        super.onInit();
    }

    @Override
    public void onBeforeCreate() {

        // Set before super.onBeforeCreate() so it is already on while that runs.
        downloadOnMiss = true;

        super.onBeforeCreate();
    }

    protected CameraImageField createCameraField() {

        return new CameraAttachmentField(this, getContext(), this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // With autohide on, a visible, non-compact field hides its container when the smaller
        // screen side is at most 3 inches. Sizes use integer division by densityDpi, so 1080 by
        // 1920 pixels at 480 dpi gives 2 by 4, and the container is hidden.
        if (isVisible() && !isCompact() && ValueUtils.toBoolean(getRawProperty("autohide"))) {

            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();

            int density = metrics.densityDpi;

            int width = metrics.widthPixels / density;
            int height = metrics.heightPixels / density;

            int smaller_dimension = Math.min(width, height);

            getContainer().setVisibility(smaller_dimension <= 3 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void fill() {

        super.fill();

        // filled is only set after super.fill() returns, so text edits made while filling do not
        // call refreshValue.
        filled = true;
    }

    @Override
    public void onRefresh(Dictionary2 event) {

        // A read-only field copies the value back from its image view instead of running the base
        // refresh; updating3 is cleared on both paths.
        if (!isEditable()) {

            setValue(((ExpandableImageView) context).getValue());

        } else {

            super.onRefresh(event);
        }

        updating3 = false;
    }

    @Override
    public void setValue(Object newContents) {

        // Nothing happens until the body control exists in context.
        if (context != null) {

            if (isAttachmentsSupported()) {

                // Starts as UNCHANGED; the branches below may change it to ADDED, UPDATED or
                // DELETED.
                state = State.UNCHANGED;

                String filename;

                if (value != null) {

                    // Clearing a stored dictionary drops only its "data" entry and keeps the
                    // dictionary, with its "code", as value; any other stored value is replaced by
                    // null.
                    if (newContents == null) {

                        state = State.DELETED;

                        if (value instanceof Dictionary2) {

                            ((Dictionary2) value).remove("data");

                        } else {

                            value = newContents;
                        }

                    } else {

                        // A non-null value that is not a Dictionary2 leaves value untouched here
                        // and state UNCHANGED; the view section below hands it to ValueUpdater.
                        if (newContents instanceof Dictionary2) {

                            Dictionary2 dictionary = (Dictionary2) newContents;

                            // Retrieve oldCode
                            String oldCode;

                            // The old code is the "code" entry of a stored dictionary, or else the
                            // stored value itself read as a String.
                            if (value instanceof Dictionary2) {

                                oldCode = (String) ((Dictionary2) value).get("code");

                            } else {

                                oldCode = (String) value;
                            }

                            // If it is a new attachment we set ADDED state.
                            if (!dictionary.contains("code")) {

                                state = State.ADDED;

                            // If old code has changed, we set UPDATED state.
                            } else if (!StringUtils.areEqual(((String) dictionary.get("code")), oldCode)) {

                                state = State.UPDATED;

                            // Otherwise we force UNCHANGED state.
                            } else {

                                state = State.UNCHANGED;
                            }

                            value = newContents;
                        }
                    }

                } else {

                    // With no previous value, the new contents are stored and pushed to the
                    // control at once, and the state is ADDED for any non-null value.
                    value = newContents;

                    if (isEditable()) {

                        ((FieldControl) context).setValue(newContents);

                    } else {

                        ((ExpandableImageView) context).setValue(newContents);
                    }

                    state = (newContents == null) ? State.UNCHANGED : State.ADDED;
                }

                // Update view.
                if (newContents == null) {

                    // The image is cleared only on a read-only, non-interactive field; an editable
                    // control keeps what it shows.
                    if (!isEditable() && !interactive) {

                        ((ExpandableImageView) context).setImageDrawable(null);
                    }

                } else if (newContents instanceof Dictionary2) {

                    Dictionary2 dict = (Dictionary2) newContents;

                    // The shown name uses the "name" entry first and falls back to "filename".
                    filename = (String) (dict.contains("name") ? dict.get("name") : dict.get("filename"));

                    if (isEditable()) {

                        ((FieldControl) context).setValue(newContents);

                        // filled is cleared while text and image are written, so onTextEdited in
                        // the helper controls does not call refreshValue; it is set again
                        // afterwards.
                        filled = false;

                        ((FieldControl) context).setText(filename);

                        ((AttachmentControl) context).setImage((byte[]) dict.get("data"));

                        filled = true;

                    } else {

                        // Bytes in "data" are shown directly; without them, the page's
                        // EntityChannel for this field id builds the image path from the
                        // dictionary.
                        if (dict.get("data") != null) {

                            ((ExpandableImageView) context).setImage((byte[]) dict.get("data"));

                        } else {

                            EntityChannel objectChannel = (EntityChannel) getPage().getProfilerFor(getId());

                            ((ExpandableImageView) context).setImagePath(objectChannel.formatCode(dict));
                        }
                    }

                } else {

                    // Any other value, such as a string, is uploaded later: ValueUpdater runs on
                    // idle and calls startUpload with its toString().
                    runOnIdle(new ValueUpdater(this, newContents));
                }

            } else {

                String url;

                // Without attachment support only a URL is kept: the "url" entry of a dictionary
                // or the value itself as a String. It is shown as text when editable or as an
                // image path when read-only.
                if (newContents instanceof Dictionary2) {

                    url = (String) ((Dictionary2) newContents).get("url");

                } else {

                    url = (String) newContents;
                }

                value = url;

                if (isEditable()) {

                    ((FieldControl) context).setText(url);
                } else {

                    ((ExpandableImageView) context).setImagePath(url);
                }
            }
        }
    }
}
