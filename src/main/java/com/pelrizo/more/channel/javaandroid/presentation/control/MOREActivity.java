package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelrizo.java.util.Consumer;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.logging.Logger;

import java.util.Random;

/**
 * This class manages Android activities and receive system call results.
 */
public final class MOREActivity extends DelegatingActivity {
    /**
     * The device types.
     */
    public enum DeviceType {
        /**
         * The phone device type
         */
        PHONE,
        /**
         * The tablet device type
         */
        TABLET,
        /**
         * The device type for a round watch
         */
        WATCH_ROUND,
        /**
         * The device type for a rectangle watch
         */
        WATCH_RECTANGLE,
        /**
         * The device type for a device could not recognize
         */
        UNDETECTED
    }
    /**
     * The logger.
     */
    static final Logger log = new Logger();
    /**
     * the device type
     */
    static DeviceType deviceType = DeviceType.UNDETECTED;
    /**
     * Next request code for permission requests. requestPermission takes it and increases it by one
     * before each request.
     */
    private static int requestCode = 1;
    /**
     * a list of permission results
     */
    private static Dictionary2 pendingPermissionCallbacks = new Hashtable();
    /**
     * Keyed by request code, one map per activity. dispatchActivityResult removes an entry after
     * running it, so each callback runs only once.
     */
    private final Dictionary2 resultCallbacks = new Hashtable();
    private final Random random = new Random();

    /**
     * Registers a result callback for a request code, unless one is already registered.
     *
     * @param requestCode The request code
     * @param resultCallback The result callback
     */
    public void setResultCallback(int requestCode, Consumer resultCallback) {
        // The first registration wins. Later calls with the same code are ignored until the stored
        // callback has been dispatched.
        if (!resultCallbacks.contains(requestCode)) {
            resultCallbacks.put(requestCode, resultCallback);
        }
    }

    /**
     * Launches an activity and runs a result callback.
     *
     * @param intentToLaunch The intent to launch
     * @param resultCallback The result callback
     */
    public void launchForResult(Intent intentToLaunch, Consumer resultCallback) {
        // The code is drawn from 0 to 9. Unlike setResultCallback, the put below replaces any
        // callback already stored under that code.
        ActivityForResult.requestCode = random.nextInt(10);

        // Set pending callback
        resultCallbacks.put(ActivityForResult.requestCode, resultCallback);

        // Set activity data
        ActivityForResult.intentToLaunch = intentToLaunch;
        // ActivityForResult is started by class with no extras, so it reads these static fields.
        // Its onDestroy clears them once it finishes.
        ActivityForResult.callerActivity = this;

        // Start activity
        startActivity(new Intent(this, ActivityForResult.class));
    }

    /**
     * Gets the device type.
     *
     * @return The device type
     * @see com.pelrizo.more.channel.javaandroid.presentation.utils.DeviceUtils#isTablet
     */
    public DeviceType getDeviceType() {
        // Outside the mobile channel, the type is worked out from the screen on every call. On the
        // mobile channel, it is whatever WindowInsetsListener last stored, and UNDETECTED until
        // insets arrive.
        if (!ChannelApplication.isMobileChannel()) {
            return DeviceUtils.isTablet(this) ? DeviceType.TABLET : DeviceType.PHONE;
        }
        return deviceType;
    }

    /**
     * Dispatches an activity result.
     *
     * @param requestCode The request code
     * @param resultCode The result code
     * @param data The data
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback receives Object[] { resultCode, data }. Results with no registered callback
        // go to the application.
        if (resultCallbacks.contains(requestCode)) {
            ((Consumer) resultCallbacks.get(requestCode)).accept(new Object[] { resultCode, data });
            resultCallbacks.remove(requestCode);
        } else {
            ((ChannelApplication) this.getApplication()).onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Requests a permission and reports whether it was granted.
     *
     * @param permission The permission
     * @param resultCallback The result callback
     */
    public void requestPermission(String permission, Consumer resultCallback) {
        // A permission that is already granted answers true at once, without a system request.
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // Request the permission
            try {
                synchronized (pendingPermissionCallbacks) {
                    int code = requestCode++;
                    pendingPermissionCallbacks.put(code, resultCallback);
                    ActivityCompat.requestPermissions(this, new String[] {permission}, code);
                    // The result is delivered on the UI thread, so waiting there would block its
                    // own wake-up. Only callers on other threads wait for the notifyAll in
                    // onRequestPermissionsResult, until their own callback has run.
                    if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                        // If we are running on a thread other than the UI Thread, we can wait the callback to complete.
                        while (pendingPermissionCallbacks.contains(code)) {
                            pendingPermissionCallbacks.wait();
                        }
                    }
                }
            } catch (Exception e) {
                // Do nothing
            }
        } else {
            // Permission has already been granted
            resultCallback.accept(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void onCreate(Bundle savedInstanceState) {
        // Request the action bar feature
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        // An IllegalStateException from the parent is swallowed, so the window setup below still
        // runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (IllegalStateException e) {
            // Ignored
        }
        ((ChannelApplication) this.getApplication()).onActivityCreated(this);

        // Hide the action bar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // The title and fullscreen settings apply only to phones and legacy tablets.
        if (!DeviceUtils.isTablet(this) || DeviceUtils.isLegacyTablet(this)) {
            // Set the window to be full screen if needed
            if (!Settings.getBoolean("title.show", true)) {
                requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            if (Settings.getBoolean("fullscreen", false)) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }

        if (Settings.getBoolean("layout.background.secure", false)) {
            // Prevent user from taking screen capture of the application
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        if (Settings.getBoolean("application.startInBackground", false)) {
            // Move the task to the background
            moveTaskToBack(true);
        }

        // The insets listener API exists from API 20. The listener overwrites deviceType on every
        // insets pass.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            View androidContent = getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
            androidContent.setOnApplyWindowInsetsListener(new WindowInsetsListener(this));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.debug(log, "Low memory reported in MOREActivity!!!");
    }

    @Override
    protected void onPause() {
        ((ChannelApplication) this.getApplication()).onActivityDestroyed(this);

        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This uses the same lock that requestPermission holds. A waiting thread resumes only
        // after the callback has run and its entry is removed.
        synchronized (pendingPermissionCallbacks) {
            // Codes with no pending callback are skipped, but they are still removed and waiters
            // are still notified.
            if (pendingPermissionCallbacks.get(requestCode) != null) {
                // An interrupted request delivers empty arrays and counts as not granted
                ((Consumer) pendingPermissionCallbacks.get(requestCode)).accept(permissions.length > 0 && ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED);
            }
            pendingPermissionCallbacks.remove(requestCode);
            try {
                pendingPermissionCallbacks.notifyAll();
            } catch (Exception e) {
                // Ignore this exception
            }
        }
    }

    @Override
    protected void onRestart() {
        ((ChannelApplication) this.getApplication()).onActivityStopped(this);

        super.onRestart();
    }

    @Override
    protected void onResume() {
        ((ChannelApplication) this.getApplication()).onActivityResumed(this);

        super.onResume();
    }

    @Override
    protected void onStart() {
        ((ChannelApplication) this.getApplication()).onActivityStarted(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        ((ChannelApplication) this.getApplication()).onActivityStopped(this);

        super.onStop();
    }

    /**
     * A dummy activity was created to get activity results.
     */
    public static class ActivityForResult extends Activity {
        private static final String TAG = "ActivityForResult";
        public static final String EXTRA_START_ACTIVITY_FOR_RESULT = "start_activity_for_result";

        public static MOREActivity callerActivity = null;
        public static int requestCode = Integer.MIN_VALUE;
        public static Intent intentToLaunch = null;
        public static ActivityForResultRunnable pendingRunnable = null;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);

            // Dispatch the result to the caller activity
            Logger.debug(log, TAG + ": Calling MOREActivity's callback");
            if (callerActivity != null) {
                callerActivity.dispatchActivityResult(requestCode, resultCode, data);
            }

            // Finish current activity
            Logger.debug(log, TAG + ": Finishing activity");
            finish();

            // Relaunch MOREActivity
            Intent launcherIntent = new Intent(getApplicationContext(), MOREActivity.class);
            // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(launcherIntent);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // On recreation the bundle is non-null, so the target is not started a second time.
            if (savedInstanceState == null) {
                // This section of code is only executed when the activity is first launched
                Logger.debug(log, TAG + " was created");

                // The default is true, which launches intentToLaunch. False runs pendingRunnable
                // inside this activity instead.
                boolean startActivityForResult = getIntent().getBooleanExtra(EXTRA_START_ACTIVITY_FOR_RESULT, true);
                if (startActivityForResult) {
                    if (intentToLaunch != null) {
                        // The result returns to this activity's onActivityResult under the same
                        // code, which is then forwarded to callerActivity.
                        startActivityForResult(intentToLaunch, requestCode);
                    }
                    Logger.debug(log, TAG + ": Started activity for result");
                } else {
                    if (pendingRunnable != null) {
                        pendingRunnable.attach(this);
                        Logger.debug(log, TAG + ": Ran RunWithActivityForResultContext runnable");
                    }
                }
            }
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // Only a finishing instance clears the handoff fields. A recreation for a
            // configuration change keeps them.
            if (isFinishing()) {
                // Deref all static fields
                intentToLaunch = null;
                callerActivity = null;
                // Integer.MIN_VALUE marks that no request is pending.
                requestCode = Integer.MIN_VALUE;
                pendingRunnable = null;
                Logger.debug(log, TAG + ": Static references cleared");

                // Let it be known that the activity was destroyed
                Logger.debug(log, TAG + " was destroyed");
            }
        }
    }
}
