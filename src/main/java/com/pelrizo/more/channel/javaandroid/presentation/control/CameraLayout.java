package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.content.Context;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.pelrizo.more.channel.javaandroid.presentation.utils.ColorUtils;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;

/**
 * <p>Simple camera controller and preview. It contains 3 layers: the camera layer, the optional
 * mask layer and the actions layer. To access the taken picture override
 * {@link #onPictureTaken(byte[], Camera)}. Make sure to call {@link Camera#startPreview()} there
 * so the preview keeps running.</p>
 * <p>See also {@link CameraController}.</p>
 * @hidden
 */
public class CameraLayout extends FrameLayout implements Camera.PictureCallback, View.OnClickListener {
    /** Control tag for identifying the camera layer. */
    public static final String CAMERA_LAYER_TAG="camera_layer";

    /** Control tag for identifying the mask layer. */
    public static final String MASK_LAYER_TAG="optional_mask_layer";

    /** Control tag for identifying the actions layer. */
    public static final String ACTIONS_LAYER_TAG="actions_layer_tag";


    /** Action tag handled by onClick() */
    protected static final String TAKE_PICTURE_TAG= "take_picture";

    /* see android camera documentation for more info */
    private CameraPreview preview;

    /** Any interface changes will be made here */
    protected FrameLayout maskLayer;

    /** Any interface changes will be made here */
    protected FrameLayout actionsLayer;

    /**
     * Initializes camera layout and its layers.
     * @param context Context
     */
    public CameraLayout(Context context) {
        // Layers are added in the order camera, mask, actions, so each later layer draws on top of
        // the preview.
        super(context);

        // add the camera layer
        LayoutParams flParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.setLayoutParams(flParams);

        // This layout and the camera layer share the same full-size LayoutParams instance.
        FrameLayout cameraLayer = new FrameLayout(context);
        cameraLayer.setLayoutParams(flParams);
        cameraLayer.setTag(CAMERA_LAYER_TAG);

        // createPreview is called from this constructor, so an override runs before any subclass
        // fields are initialised.
        preview = createPreview(context);
        cameraLayer.addView(preview);

        this.addView(cameraLayer);

        // add the mask layer
        maskLayer = new FrameLayout(context);
        // Mask and actions layers get the FrameLayout default params from addView until
        // initActions replaces the actions params.
        maskLayer.setTag(MASK_LAYER_TAG);

        this.addView(maskLayer);

        // add the actions layer
        actionsLayer = new FrameLayout(context);
        actionsLayer.setTag(ACTIONS_LAYER_TAG);

        this.addView(actionsLayer);
    }

    /**
     * Default method for initializing all actions components, can be customized by accessing
     * {@link #actionsLayer}.
     * @see #onClick(android.view.View)
     */
    public void initActions() {
        // add parameters
        LayoutParams flParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, UiHelper.dpToPxInt(100.0F,
                this.getContext()));
        // A 100dp bar pinned to the bottom of the full-size layout.
        flParams2.gravity = Gravity.BOTTOM;

        // set panel
        actionsLayer.setLayoutParams(flParams2);
        // ARGB colour with alpha 0x80 over black gives a half-transparent bar.
        actionsLayer.setBackgroundColor(ColorUtils.parseColor("#80000000"));
        actionsLayer.setLayoutParams(flParams2);

        ImageButton b = new ImageButton(this.getContext());
        b.setOnClickListener(this);
        // onClick compares this tag by reference, so this exact constant must be used.
        b.setTag(TAKE_PICTURE_TAG);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        actionsLayer.addView(b, params);
    }

    /**
     * When extending a custom API is needed for your own class (namely for {@link CameraPreview}).
     * @param context Context
     * @return Overridden {@link CameraPreview}
     * @see CameraPreview
     */
    protected CameraPreview createPreview(Context context) {
        return new CameraPreview(context);
    }

    /**
     * Starts the camera preview if it is stopped.
     * @see CameraPreview#start()
     */
    public void start() {
        // Calling this twice does nothing more. The preview restarts only after surfaceDestroyed
        // has marked it stopped.
        if (preview.isStopped()) {
            preview.start();
        }
    }

    /**
     * Processes click events, only works if find a component with tag {@link #TAKE_PICTURE_TAG}.
     * @param view The clicked view.
     */
    @Override
    public void onClick(View view) {
        // Reference comparison: only the TAKE_PICTURE_TAG constant instance set in initActions
        // matches.
        if (view.getTag() == TAKE_PICTURE_TAG) {
            preview.takePicture(this);
        }
    }

    /**
     * Callback for retrieving the taken picture.
     * @param bytes Camera image by default, make sure it's properly casted into a bitmap when required.
     * @param camera Camera interface should restart after taking a picture.
     */
    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // "flush" picture taking
        camera.startPreview();
    }
}
