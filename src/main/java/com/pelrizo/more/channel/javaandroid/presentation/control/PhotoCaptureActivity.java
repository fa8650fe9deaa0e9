/*
 * Runs a camera capture screen that saves one photo to a file path. onCreate builds a vertical
 * root layout, then initView reads the path and connector flag from the intent, mounts that layout
 * inside the camera view's mask layer and starts the preview. When a picture is taken,
 * CameraCaptureView hands the JPEG bytes to savePicture, which rotates, writes and finishes.
 * Failures are drawn into the same root layout by showError. On destroy, a connector-launched
 * capture reports whether a picture was saved.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrizo.more.channel.javaandroid.ColorIds;
import com.pelrizo.more.channel.javaandroid.DrawableIds;
import com.pelrizo.more.channel.javaandroid.connectors.CameraConnector;
import com.pelrizo.more.channel.javaandroid.presentation.utils.TextSizes;
import com.pelrizo.more.channel.javaandroid.presentation.utils.UiHelper;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The take a picture activity
 */
public class PhotoCaptureActivity extends Activity {
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_CONNECTOR_CALL = "connector_call";
    protected CameraLayout cameraView;
    protected LinearLayout rootLayout;
    /**
     * Destination of the JPEG, read from EXTRA_FILE_PATH; if the extra is absent it stays null,
     * new File throws in savePicture and the error screen is shown instead.
     */
    private String filePath;
    /**
     * Reported by onDestroy, so a back press or a failed save reports false.
     */
    private boolean pictureSaved = false;
    private boolean connectorCall = false;
    /**
     * Set by onRestart; after the activity has returned from the stopped state, a back press also
     * relaunches MOREActivity in a new task.
     */
    private boolean restarted = false;

    /**
     * Initializes the view, given that the camera device is available
     */
    protected void initView() {
        try {
            connectorCall = this.getIntent().getBooleanExtra(EXTRA_CONNECTOR_CALL, false);
            filePath = this.getIntent().getStringExtra(EXTRA_FILE_PATH);

            // Passing this activity as owner lets the camera view's picture callback call
            // savePicture.
            cameraView = new CameraCaptureView(this, this);

            // Mounting the root layout in the mask layer lets showError later draw its icon and
            // text over the preview.
            FrameLayout mask = (FrameLayout) cameraView.findViewWithTag("optional_mask_layer");
            mask.addView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            this.addContentView(cameraView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            cameraView.initActions();
            cameraView.start();
        } catch (Exception e) {
            // A NullPointerException, for example when no view carries the mask tag, closes the
            // activity silently; any other failure is shown as an error.
            if (e instanceof NullPointerException) {
                finish();
            } else {
                showError(e.getMessage());
            }
        }
    }

    /**
     * Saves the jpeg picture to the file path
     * @param data The jpeg data
     */
    protected void savePicture(byte[] data) {
        try {
            File pictureFile = new File(filePath);
            OutputStream stream = new FileOutputStream(pictureFile);
            Matrix matrix = new Matrix();
            Bitmap original = UiHelper.decodeBitmapSafely(data);

            // A landscape-shaped image taken while the screen is portrait is turned 90 degrees,
            // e.g. 1920x1080 is stored as 1080x1920; otherwise the matrix stays identity.
            if (original.getWidth() > original.getHeight() && this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                matrix.postRotate(90);
            }

            // With an identity matrix this is an unrotated copy; quality 100 is the highest JPEG
            // quality setting.
            Bitmap transformed = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            transformed.compress(Bitmap.CompressFormat.JPEG, 100, stream);

            stream.flush();
            stream.close();
            transformed.recycle();

            // Reached only after the stream is flushed and closed, so any exception above leaves
            // it false.
            pictureSaved = true;

            // Return the current activity
            finish();
        } catch (Exception e) {
            // Show the error message
            showError(e.getMessage());
        }
    }

    /**
     * Shows an error to the user
     */
    @SuppressWarnings("deprecation")
    protected void showError(String error) {
        // A null or empty message becomes an ellipsis so the text view is never blank.
        if (StringUtils.isNullOrEmpty(error)) {
            error = "...";
        }

        // Style the root layout
        rootLayout.setBackgroundColor(getResources().getColor(ColorIds.fragmentbackground));
        rootLayout.setGravity(Gravity.CENTER);

        // Add an icon
        ImageView icon = new ImageView(this);
        icon.setBackgroundDrawable(getResources().getDrawable(
                DrawableIds.ico_erro));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        icon.setLayoutParams(layoutParams);

        // Add an additional text view
        TextView view = new TextView(this);
        view.setText(error);
        view.setTextSize(TextSizes.getSmallMediumFontSize());
        view.setTextColor(Color.RED);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not converted from dp.
        layoutParams.topMargin = 20;
        layoutParams.leftMargin = 5;
        layoutParams.rightMargin = 5;
        view.setLayoutParams(layoutParams);

        // Add the error image and the text view to the root layout
        rootLayout.addView(icon);
        rootLayout.addView(view);

        // Show the error
        if (cameraView != null) {
            FrameLayout actionLayout = (FrameLayout) cameraView.findViewWithTag("actions_layer_tag");
            cameraView.removeView(actionLayout);
        } else {
            this.setContentView(rootLayout);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (restarted) {
            Intent intent = new Intent(getApplicationContext(), MOREActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Settings.getBoolean("layout.background.secure", false)) {
            // Prevent user from taking screen capture of the application
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }

        // Must exist before initView, which mounts it, and before showError, which fills it.
        this.rootLayout = new LinearLayout(this);
        this.rootLayout.setOrientation(LinearLayout.VERTICAL);;
        this.rootLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);

        // Init the layout view
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only captures started with EXTRA_CONNECTOR_CALL report back, passing whether the file
        // was written.
        if (connectorCall) {
            CameraConnector.notifyCaptureResult(pictureSaved);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        this.restarted = true;
        // Restarts the preview on return to the foreground; any exception is ignored, including
        // when initView never created cameraView.
        try {
            cameraView.start();
        } catch (Exception e) {
        }
    }
}
