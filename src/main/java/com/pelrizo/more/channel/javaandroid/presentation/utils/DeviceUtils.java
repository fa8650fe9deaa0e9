/*
 * Collects static device queries (screen size, orientation, insets, tablet detection,
 * accessibility, network, installed apps), helpers that run code on the main thread, and RSA
 * encryption backed by the Android key store. Encryption uses key pairs that getOrCreateKeyEntry
 * finds or generates under an alias. encryptBytes writes 200-byte chunks as separate cipher
 * blocks, and decryptBytes reads them back in 256-byte slices. The String and Object variants that
 * take no context rely on appContext, so init must be called before them. runOnMainThread runs
 * work inline on the main thread and posts it to handler otherwise, and runAndWait adds a latch
 * wait on top of that.
 */
package com.pelrizo.more.channel.javaandroid.presentation.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.security.KeyPairGeneratorSpec;
import android.support.v4.app.ActivityCompat;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.pelrizo.more.channel.javaandroid.fieldviews.FieldControl;
import com.pelrizo.more.channel.javaandroid.presentation.AbstractFlowView;
import com.pelrizo.more.util.android.SettingsReader;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.java.util.Consumer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.security.auth.x500.X500Principal;

/**
 * Utilities to obtain information about the device.
 */
public final class DeviceUtils
{
    /** Charset for the encryption */
    private static String charset = "UTF-8";

    /** Application context for private data encription */
    private static Context appContext;

    /** Cipher transformation */
    private static String cipherTransformation = "RSA/ECB/PKCS1Padding";

    /** All methods are static. */
    private DeviceUtils()
    {
    }

    /** Android handler of the main thread. */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /** Logger. */
    private final static Logger log = new Logger();

    /**
     * Gets the height of the keyboard.
     *
     * @param rootView
     *            a view used to access the root window.
     * @param control
     *            the object to get the last window height before keyboard opening.
     * @return the height of the keyboard if determined or else zero.
     */
    public static int getKeyboardHeight(final View rootView, final Object control)
    {
        // The window height saved before the keyboard opened comes from the control's state
        // (AbstractFlowView) or controller (FieldControl), which must hold a Point. Any other
        // control type, or a null argument, yields 0.
        int keyboardHeight = 0;

        if (rootView != null && control != null)
        {
            Point openedWindowSize;

            if (control instanceof AbstractFlowView)
            {
                openedWindowSize = (Point) ((AbstractFlowView) control).getState();
            } else if (control instanceof FieldControl)
            {
                openedWindowSize = (Point) ((FieldControl) control).getController();
            } else
            {
                return keyboardHeight;
            }

            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            int openedWindowHeight = openedWindowSize.y;
            // Keyboard height is the saved height minus the visible frame height; for example, a
            // saved 1920 with a frame from top 72 to bottom 1100 gives 1920 - 1028 = 892.
            keyboardHeight = openedWindowHeight - (r.bottom - r.top);
        }

        return keyboardHeight;
    }

    /**
     * Make the soft keyboard disappear from the field if it exists on the main thread.
     *
     * @param activity
     *            activity used to manage the sink input
     * @param rootView
     *            root view used to set the keyboard control.
     */
    public static void hideSoftInput(final Activity activity, final View rootView)
    {
        // Runs inline when the caller is already on the main thread and is posted to it otherwise.
        runOnMainThread(new HideSoftInputRunnable(activity, rootView));
    }

    /**
     * Asynchronously starts a fingerprint authentication for an object. Result is passed to a consumer function.
     *
     * @param ctx
     *            context
     * @param obj
     *            a byte[] or an object to be converted to a byte[]
     * @param cancel
     *            used for requesting cancellation. May be {@code null}.
     * @param consumer
     *            a function to consume the result. Only relevant if authentication was started and {@code true} was returned.
     * @return true if authentication was started and false immediately if it was not possible to start the operation.
     */
    public static boolean authenticateObject(final Context ctx, final Object obj, final CancellationSignal cancel,
            final Consumer consumer)
    {
        boolean started = false;
        byte[] objBytes = null;

        try
        {
            // A byte[] is used as is and anything else is serialized first; a serialization
            // failure, like a failure to start, gives false.
            objBytes = (obj instanceof byte[]) ? (byte[]) obj : StringUtils.serialize(obj);
            // Passes operation code 1, while authenticateBytes passes 2; FingerprintAuthCallback
            // receives the code together with the data, alias and consumer.
            started = startFingerprintAuth(ctx, objBytes, 1, cancel, consumer);
        } catch (Exception e)
        {
            // not logged
        }

        return started;
    }

    /**
     * Asynchronously starts a fingerprint authentication. Result is passed to a consumer function.
     *
     * @param ctx
     *            context
     * @param bytes
     *            the data to be processed
     * @param operation
     *            the operation to perform
     * @param cancel
     *            used for requesting cancellation. May be {@code null}.
     * @param consumer
     *            a function to consume the result. Only relevant if authentication was started and {@code true} was returned.
     * @return true if authentication was started and false immediately if it was not possible to start the operation.
     */
    private static boolean startFingerprintAuth(final Context ctx, final byte[] bytes, final int operation,
            final CancellationSignal cancel, final Consumer consumer)
    {
        boolean started = false;

        try
        {

            // Nothing starts unless isFingerprintReady holds, so on older platforms or without
            // enrolled fingerprints this returns false and the consumer is never handed to a
            // callback.
            if (isFingerprintReady(ctx))
            {
                // The callback gets an alias derived from the package name, kept apart from the
                // plain package-name alias used by encrypt.
                String alias = ctx.getPackageName() + ".fingerprint";
                FingerprintManager fm = ctx.getSystemService(FingerprintManager.class);
                // Authentication runs with no crypto object, no flags and no handler. The cancel
                // signal, if given, can stop it, and the outcome reaches the consumer through
                // FingerprintAuthCallback.
                fm.authenticate(null, cancel, 0, new FingerprintAuthCallback(operation, ctx, bytes, alias, consumer), null);
                started = true;
            }
        } catch (Exception e)
        {

            // not logged
        }

        return started;
    }

    /**
     * Asynchronously starts a fingerprint authentication for a byte[]. Result is passed to a consumer function.
     *
     * @param ctx
     *            context
     * @param bytes
     *            the data to be processed
     * @param cancel
     *            used for requesting cancellation. May be {@code null}.
     * @param consumer
     *            a function to consume the result. Only relevant if authentication was started and {@code true} was returned.
     * @return true if authentication was started and false immediately if it was not possible to start the operation.
     */
    public static boolean authenticateBytes(final Context ctx, final byte[] bytes, final CancellationSignal cancel, final Consumer consumer)
    {
        return startFingerprintAuth(ctx, bytes, 2, cancel, consumer);
    }

    /**
     * Encrypts data using the application package name as an alias to the key.
     *
     * @param obj
     *            a string or byte[]
     * @return the encrypted data
     */
    public static byte[] encrypt(final Context ctx, final Object obj)
    {
        // The package name is the default alias, so encrypt and decrypt share one key pair while
        // init is given a context of the same package.
        return encryptWithAlias(ctx, obj, ctx.getPackageName());
    }

    /**
     * Encrypts data.
     *
     * @param obj
     *            a string or byte[]
     * @param keyAlias
     *            key alias
     * @return the encrypted data
     */
    public static byte[] encryptWithAlias(final Context ctx, final Object obj, final String keyAlias)
    {
        byte[] encrypted = null;
        byte[] objBytes = null;

        try
        {
            // Strings and other non-byte objects are serialized first; any failure, including a
            // missing key, returns null.
            objBytes = (obj instanceof byte[]) ? (byte[]) obj : StringUtils.serialize(obj);
            encrypted = encryptBytes(ctx, objBytes, keyAlias);
        } catch (Exception e)
        {
            // not logged
        }

        return encrypted;
    }

    /**
     * Encrypts bytes with the key of the given alias.
     *
     * @param ctx
     *            context
     * @param decryptedBytes
     *            the data to encrypt
     * @param keyAlias
     *            key alias
     * @return the encrypted data
     */
    static byte[] encryptBytes(final Context ctx, final byte[] decryptedBytes,
            final String keyAlias)
    {

        try
        {
            // The key pair is created on first use of an alias; a null entry makes this method
            // return null.
            KeyStore.PrivateKeyEntry entry = getOrCreateKeyEntry(ctx, keyAlias);

            if (entry != null)
            {
                Cipher inCipher = Cipher.getInstance(cipherTransformation);
                // Encryption uses the certificate's public key, and decryptBytes uses the private
                // key of the same entry.
                inCipher.init(Cipher.ENCRYPT_MODE, entry.getCertificate().getPublicKey());

                ByteArrayOutputStream outStream = new ByteArrayOutputStream();

                // each block of 200 bytes is finished on its own, as decryptBytes reads them back
                for (int i = 0; i < decryptedBytes.length; i += 200)
                {
                    // A 450-byte input is split into chunks of 200, 200 and 50 bytes. With a key
                    // whose cipher blocks are 256 bytes, the output is 768 bytes, which is exactly
                    // three of the slices decryptBytes reads. Each chunk must stay within the
                    // padding limit of that key.
                    outStream.write(inCipher.doFinal(decryptedBytes, i, Math.min(200, decryptedBytes.length - i)));
                }

                return outStream.toByteArray();
            }
        } catch (Exception e)
        {
            Logger.error(log, e.getMessage());
        }

        return null;
    }

    /**
     * Uses the default alias to decrypt the object.
     *
     * @param encryptedBytes
     *            the bytes to decrypt
     * @return the decrypted object
     */
    public static Object decrypt(final byte[] encryptedBytes)
    {
        // Throws if init has not set appContext, because this call sits outside any try.
        return decryptObject(encryptedBytes, appContext.getPackageName());
    }

    /**
     * Gets the current orientation of the screen.
     *
     * @param ctx
     *            Application context
     * @return the current orientation
     */
    public static int getOrientation(final Context ctx)
    {
        return ctx.getResources().getConfiguration().orientation;
    }

    /**
     * Gets the diagonal size of the screen.
     *
     * @return the diagonal size of the screen or zero if unknown.
     */
    public static double getScreenDiagonalInches(final Context ctx)
    {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Pixels divided by dpi give inches per side; for example, 1080x1920 at 480 dpi gives 2.25
        // and 4.0, so the diagonal is sqrt(21.0625) = about 4.59 inches.
        float x = dm.widthPixels / (float) dm.densityDpi;
        float y = dm.heightPixels / (float) dm.densityDpi;

        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * Gets an indication of whether the accessibility is enabled.
     *
     * @return true if accessibility is enabled or false otherwise
     */
    public static boolean isAccessibilityEnabled(final Context ctx)
    {
        AccessibilityManager as = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return as.isEnabled();
    }

    /**
     * Gets the insets of the screen which are used by reducing the height and width of these insets in order to set the padding of the content
     * pane. Insets are related with the status bar and soft keys on the screen.
     *
     * @return an integer array with the calculated top and bottom insets.
     */
    public static int[] getScreenInsets(final Context ctx)
    {
        int statusBarHeight = 0;
        int navigationBarHeight = 0;
        int navigationBar = 0;
        int resourceId = 0;
        // The array starts as {0, 0} and both slots are overwritten below: index 0 holds the
        // status bar height and index 1 holds the navigation bar size.
        int[] insets = { statusBarHeight, navigationBarHeight };
        Rect visibleDisplayRect = new Rect();
        ((Activity) ctx).getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleDisplayRect);
        // ctx must be an Activity, and the status bar height is taken as the top edge of the
        // visible frame.
        statusBarHeight = visibleDisplayRect.top;

        Resources resources = ctx.getResources();
        boolean portrait = resources.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // Portrait selects navigation_bar_height. A landscape screen that is square or at least
        // 600dp wide selects navigation_bar_height_landscape. Any other landscape screen selects
        // navigation_bar_width.
        if (portrait || isPortraitOrSmall(ctx))
        {
            navigationBar = portrait ? 1 : 0;
        }
        else
        {
            navigationBar = 2;
        }

        if (navigationBar == 2)
        {
            resourceId = resources.getIdentifier("navigation_bar_width", "dimen", "android");
        }
        else
        {
            resourceId = resources
                            .getIdentifier(
                                           navigationBar == 1 ? "navigation_bar_height" : "navigation_bar_height_landscape",
                                           "dimen", "android");
        }

        final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        final boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);

        // Devices that report hardware back and home keys are treated as having no on-screen bar,
        // so its size is 0.
        if (hasBackKey && hasHomeKey)
        {
            navigationBarHeight = 0;
        }
        else
        {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        insets[0] = statusBarHeight;
        insets[1] = navigationBarHeight;

        return insets;
    }

    /**
     * Gets an indication of whether the screen is in portrait, is square or has a smallest width of at least 600dp.
     *
     * @return true if the screen is in portrait, square or large, false otherwise.
     */
    public static boolean isPortraitOrSmall(final Context ctx)
    {
        Resources resources = ctx.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        boolean largeOrSquareScreen = displayMetrics.widthPixels == displayMetrics.heightPixels
                        || configuration.smallestScreenWidthDp >= 600;
        // True when width < height, when width == height, or when the smallest width is 600dp or
        // more; for example, a 1920x1080 landscape phone with a smallest width of 411dp returns
        // false.
        return displayMetrics.widthPixels < displayMetrics.heightPixels || largeOrSquareScreen;
    }

    /**
     * Gets the width and height of the screen.
     *
     * @param ctx
     *            the application context
     * @return an instance of Point with its fields x and y set to width and height.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getScreenSizePx(final Context ctx)
    {
        Point displaySize = new Point();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            final Resources res = ctx.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            // dp are converted with density and rounded; for example, 411dp at density 2.625 gives
            // 1078.875 + 0.5 = 1079.375, rounded to 1079. Below HONEYCOMB_MR2 the point stays at
            // (0, 0).
            displaySize.x = (int) Math.round(res.getConfiguration().screenWidthDp * dm.density + 0.5);
            displaySize.y = (int) Math.round(res.getConfiguration().screenHeightDp * dm.density + 0.5);
        }

        return displaySize;
    }

    /**
     * Gets a property to identify if screen size is set qualified as "extra large".
     *
     * @param ctx
     *            the context
     * @return true or false if screen size is xlarge or not
     */
    @SuppressLint("InlinedApi")
    public static boolean isXLargeScreen(final Context ctx)
    {
        // Masks screenLayout down to its size bits before comparing them.
        return (ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Gets an indication of whether Legacy Tablet layout applies.
     *
     * @param ctx
     *            the context
     * @return true if runtime is a Legacy Tablet.
     */
    public static boolean isLegacyTablet(final Context ctx)
    {
        // True only for devices that qualify as tablets and run on a platform older than
        // HONEYCOMB.
        return isTablet(ctx) && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Gets an indication of whether Tablet layout applies.
     *
     * @param ctx
     *            the context
     * @return true if tablet mode is enabled and one of {@link #isXLargeScreen(Context)}, {@link #isKindleFire()},
     *         {@link #isRimDevice()} or <tt>getScreenDiagonalInches() >= 6.0</tt> applies.
     */
    public static boolean isTablet(final Context ctx)
    {
        // The tablet mode setting must be on, and then any one check suffices; for example,
        // 1920x1200 at 240 dpi gives 8 by 5 inches, a diagonal of about 9.4, which counts.
        return isTabletModeEnabled() && (isXLargeScreen(ctx) || isKindleFire() || isRimDevice() || getScreenDiagonalInches(ctx) >= 6.0);
    }

    /**
     * Gets an indication of whether the Android Wear companion app is installed.
     */
    public static boolean hasWearableApp(final Context context)
    {
        boolean retour = false;

        try
        {
            // Any failure, whether the package is absent or another error occurs, leaves the
            // result false.
            PackageInfo pi = context.getPackageManager().getPackageInfo("com.google.android.wearable.app", PackageManager.GET_META_DATA);

            if (pi != null)
                retour = true;
        } catch (PackageManager.NameNotFoundException e)
        {
        } catch (Throwable o)
        {
        }
        return retour;
    }

    /**
     * A null context returns false; otherwise the active network must be both available and
     * connected.
     */
    public static boolean isNetworkAvailable(final Context context)
    {
        if (context == null)
        {
            return false;
        }
        else
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected())
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Gets an indication of whether fingerprint authentication can be used.
     *
     * @param ctx
     *            the context
     * @return true if the permission is granted, the hardware is present and fingerprints are enrolled.
     */
    public static boolean isFingerprintReady(final Context ctx)
    {
        boolean ready = false;

        // Requires API level M, the USE_FINGERPRINT permission, detected hardware and at least one
        // enrolled fingerprint; if any of these is missing, the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED)
            {
                FingerprintManager fingerprintManager = ctx.getSystemService(FingerprintManager.class);
                ready = fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
            }
        }

        return ready;
    }

    /**
     * Gets an indication of whether touch exploration is enabled.
     *
     * @return true if accessibility is enabled and touch exploration is enabled or false otherwise.
     */
    public static boolean isTouchExplorationActive(final Context ctx)
    {
        AccessibilityManager as = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return as.isEnabled() && as.isTouchExplorationEnabled();
    }

    /**
     * Gets an indication of whether the code is being run on main/UI thread or not.
     *
     * @return true if the current thread is the main thread and false otherwise.
     */
    public static boolean isMainThread()
    {
        // Compares the identity of the current thread with the main looper's thread.
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * Gets an indication of whether the current device is a Kindle Fire.
     *
     * @return true if the current device is a Kindle Fire.
     */
    public static boolean isKindleFire()
    {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && "Kindle Fire".equalsIgnoreCase(Build.MODEL);
    }

    /**
     * Gets an indication of whether the current device is based on an OS from Blackberry.
     *
     * @return true if the current device is based on an OS from Blackberry.
     */
    public static boolean isRimDevice()
    {
        return Build.MANUFACTURER.contains("RIM");
    }

    /**
     * Gets a property to identify if tablet mode on large screens is enabled.
     *
     * @return true if tablet mode on large screens is enabled
     */
    public static boolean isTabletModeEnabled()
    {
        // The setting defaults to "true", so tablet mode stays on unless it is configured off.
        return ValueUtils.toBoolean(SettingsReader.getString("tabletmode.enabled", "true"));
    }

    /**
     * Decrypts bytes with the key of the given alias, block by block.
     *
     * @param ctx
     *            context
     * @param encryptedBytes
     *            the data to decrypt
     * @param keyAlias
     *            key alias
     * @return the decrypted data or null on failure
     */
    static byte[] decryptBytes(final Context ctx, final byte[] encryptedBytes, final String keyAlias)
    {
        try
        {
            KeyStore.PrivateKeyEntry entry = getOrCreateKeyEntry(ctx, keyAlias);

            if (entry != null)
            {
                Cipher output = Cipher.getInstance(cipherTransformation);
                output.init(Cipher.DECRYPT_MODE, entry.getPrivateKey());
                int index = 0;
                // Reads the input in 256-byte slices, one per block that encryptBytes wrote, and
                // the last slice may be shorter; for example, 768 bytes are read as slices
                // starting at 0, 256 and 512.
                final int RSAKEYLENGTHLIMIT = 256;

                List<Byte> values = new ArrayList<Byte>();

                while (index < encryptedBytes.length)
                {
                    // A fresh stream for each slice makes the cipher finish every block
                    // separately, matching the per-chunk doFinal used for encryption.
                    CipherInputStream cipherInput = new CipherInputStream(new ByteArrayInputStream(encryptedBytes, index,
                                    Math.min(RSAKEYLENGTHLIMIT, encryptedBytes.length - index)), output);
                    int nextByte;

                    while ((nextByte = cipherInput.read()) != -1)
                    {
                        // Plain bytes are collected in a list because the output length is unknown
                        // until every slice has been read; the list is then copied into an array.
                        values.add((byte) nextByte);
                    }

                    index += RSAKEYLENGTHLIMIT;
                }

                byte[] bytes = new byte[values.size()];

                for (int i = 0; i < bytes.length; i++)
                {
                    bytes[i] = values.get(i);
                }

                return bytes;
            }
        } catch (Exception e)
        {
            Logger.error(log, e.getMessage());
        }

        return null;
    }

    /**
     * Decrypts the encrypted object/string.
     *
     * @param encryptedBytes
     *            the encrypted data
     * @param keyAlias
     *            the alias
     * @return the decrypted string
     */
    public static Object decryptObject(final byte[] encryptedBytes, final String keyAlias)
    {
        Object obj = null;

        try
        {
            // Always uses appContext, whatever alias is passed, and any failure along the way,
            // including an undecryptable input, yields null.
            byte[] decryptedBytes = decryptBytes(appContext, encryptedBytes, keyAlias);
            obj = StringUtils.deserialize(decryptedBytes);
        } catch (Exception e)
        {
            // not logged
        }

        return obj;
    }

    /**
     * Sets the application context used for encryption.
     *
     * @param context
     */
    public static void init(final Context context)
    {
        // Must run before decrypt, decryptObject, encryptString or decryptString, all of which
        // read this context.
        appContext = context;
    }

    /**
     * Encrypts the string
     *
     * @param decryptedString
     *            the decrypted string
     * @return the encrypted string
     */
    public static String encryptString(final String decryptedString)
    {
        String encryptedString = null;

        // Null or empty input is returned unchanged.
        if (!StringUtils.isEmpty(decryptedString))
        {
            try
            {
                // The text is encoded with charset, encrypted under the package-name alias and
                // then Base64-encoded.
                encryptedString = Base64.encodeToString(encryptBytes(appContext, decryptedString.getBytes(charset), appContext.getPackageName()),
                                Base64.DEFAULT);
            } catch (Exception e)
            {
                // not logged
            }

            if (StringUtils.isEmpty(encryptedString))
            {
                // When encryption produced nothing, StringUtils.encode is used instead, and
                // decryptString falls back to StringUtils.decode for the same case.
                encryptedString = StringUtils.encode(decryptedString);
            }
        } else
        {
            encryptedString = decryptedString;
        }

        return encryptedString;
    }

    /**
     * Decrypts the encrypted String
     *
     * @param encryptedString
     *            the encrypted string
     * @return the decrypted string
     */
    public static String decryptString(final String encryptedString)
    {
        String decryptedString = null;

        if (!StringUtils.isEmpty(encryptedString))
        {
            try
            {
                byte[] decryptedBytes = decryptBytes(appContext, Base64.decode(encryptedString, Base64.DEFAULT), appContext.getPackageName());
                // The plain bytes are turned back into text with the same charset that
                // encryptString used.
                decryptedString = new String(decryptedBytes, 0, decryptedBytes.length, charset);
            } catch (Exception e)
            {
                // not logged
            }

            // When key decryption fails or yields empty text, the input is treated as output of
            // the StringUtils.encode fallback and decoded that way, using the platform default
            // charset.
            if (StringUtils.isEmpty(decryptedString))
            {
                byte[] decodedBytes = StringUtils.decode(encryptedString);
                decryptedString = new String(decodedBytes, 0, decodedBytes.length);
            }
        } else
        {
            decryptedString = encryptedString;
        }

        return decryptedString;
    }

    /**
     * Verifies if the application packages can handle the intent.
     *
     * @param ctx
     * @param intentAction
     * @return
     */
    public static boolean canHandleIntent(final Context ctx, final String intentAction)
    {
        Intent intent = new Intent(intentAction);
        // Only activities that accept the default category count, and a single match is enough.
        List<ResolveInfo> list = ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * Gets a private entry for the key store, generating the key pair if the alias does not exist yet.
     *
     * @param ctx
     * @param keyAlias
     * @return
     */
    private static KeyStore.PrivateKeyEntry getOrCreateKeyEntry(final Context ctx, final String keyAlias)
    {
        KeyStore.PrivateKeyEntry entry = null;
        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null opens the platform key store, which takes no stream or password.
            keyStore.load(null);

            // A key pair is generated only for a new alias and only on JELLY_BEAN_MR2 or later.
            // Its self-signed certificate has serial number 1 and is valid from now for ten years.
            if (!keyStore.containsAlias(keyAlias) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                end.add(Calendar.YEAR, 10);

                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(ctx)
                                .setAlias(keyAlias)
                                .setSubject(new X500Principal("CN=SAMPLEVENDOR, O=Android Authority"))
                                .setSerialNumber(BigInteger.ONE)
                                .setStartDate(start.getTime())
                                .setEndDate(end.getTime())
                                .build();

                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
                generator.initialize(spec);
                // Generating the pair stores it under the alias, so the lookup below finds it.
                generator.generateKeyPair();
            }

            // Any failure is logged and leaves null, which callers treat as having no key.
            entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyAlias, null);
        } catch (Exception e)
        {
            Logger.error(log, e.getMessage());
        }

        return entry;
    }

    /**
     * Runs the soft input restore for the given activity on the main thread.
     *
     * @param activity
     *            the activity that will assign the control
     */
    public static void resetSoftInput(final Activity activity)
    {
        // Runs inline when the caller is already on the main thread and is posted to it otherwise.
        runOnMainThread(new ShowSoftInputRunnable(activity));
    }

    /**
     * Runs the given {@code runnable} synchronously on the Android main thread.
     * <p>
     *
     * @param runnable
     *            the runnable to be run.
     * @return true if the runnable was scheduled or false otherwise.
     */
    public static boolean runAndWait(final Runnable runnable)
    {
        boolean scheduled = false;
        final CompletionRunnable completionRunnable = new CompletionRunnable(runnable);

        // If posting fails, false is returned without any waiting.
        if (runOnMainThread(completionRunnable))
        {
            scheduled = true;

            // Main thread invokes this method: completionRunnable will be run on this same thread => return immediately
            if (!isMainThread())
            {
                try
                {
                    // Blocks until CompletionRunnable releases the latch after the wrapped
                    // runnable has ended on the main thread.
                    completionRunnable.latch.await();
                } catch (InterruptedException e)
                {
                    // Will return - fact that it was interrupted is ignored
                }
            }
        }

        return scheduled;
    }

    /**
     * Runs the given {@code runnable} on the Android main thread, asynchronously.
     *
     * @param runnable
     *            the runnable to be run.
     * @return true if the runnable was scheduled or false otherwise.
     */
    public static boolean runOnMainThread(final Runnable runnable)
    {
        boolean scheduled = false;

        // On the main thread the runnable runs at once, so its effects are visible on return; from
        // other threads it is only queued, and true then means posted, not yet run.
        if (isMainThread())
        {
            runnable.run();
            scheduled = true;
        }
        else
        {
            scheduled = handler.post(runnable);
        }

        return scheduled;
    }
}
