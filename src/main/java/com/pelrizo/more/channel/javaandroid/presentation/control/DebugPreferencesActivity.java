/*
 * Debug preference screen that shows read-only app, version, build and language info. It hooks
 * click listeners, given a storage path, to the send and clear entries, and lets debug builds edit
 * the sync server, orgunit, group and data.online flag. Changes are announced by toasts in
 * onPreferenceChange. The real effect comes in onPause, which compares the stored
 * SharedPreferences with Settings: a changed server, orgunit or group recreates the model database
 * and ends the process, and a flipped data.online flag ends it too. After onRestart, pressing Back
 * relaunches MOREActivity.
 */
package com.pelrizo.more.channel.javaandroid.presentation.control;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.pelrizo.more.channel.smart.model.ModelStore;
import com.pelrizo.more.channel.javaandroid.ChannelApplication;
import com.pelrizo.more.channel.javaandroid.LayoutResourceIds;
import com.pelrizo.more.channel.javaandroid.ResourceIds;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.logging.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DebugPreferencesActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    static final Logger log = new Logger();
    /**
     * data.online value read in onCreate; onPause ends the process when the stored value differs
     * from it.
     */
    private boolean dataOnlineAtStart;
    /**
     * Set by onRestart; makes onBackPressed start MOREActivity.
     */
    private boolean returnToMore = false;
    /**
     * Not private, so code in this package can also set it; when it is true at onPause, the
     * database is recreated and the process exits.
     */
    boolean settingsChanged;

    /**
     * Copies src to dst in 1024-byte chunks until read returns a non-positive count, then closes
     * both streams.
     */
    final void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[1024];
        while (true) {
            int len = in.read(buf);
            if (len > 0) {
                out.write(buf, 0, len);
            } else {
                in.close();
                out.close();
                return;
            }
        }
    }

    /**
     * Opens a chooser for a SEND intent that carries the file as a stream extra and its path under
     * "path". Recipients come from the comma-separated debug.sendemail setting and are added only
     * when that setting is non-empty.
     */
    final void shareFile(File file) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(file));
        String sendEmailTo = Settings.getString("debug.sendemail", null);
        if (!StringUtils.isEmpty(sendEmailTo)) {
            intent.putExtra("android.intent.extra.EMAIL", StringUtils.split(Settings.getString("debug.sendemail", null), ','));
        }
        intent.setType("application/octet-stream");
        intent.putExtra("path", file.getPath());
        startActivity(Intent.createChooser(intent, "Email:"));
    }

    @Override
    public void onBackPressed() {
        // super runs first, and the new activity is started from the application context, which
        // needs FLAG_ACTIVITY_NEW_TASK.
        super.onBackPressed();
        if (this.returnToMore) {
            Intent MO = new Intent(getApplicationContext(), MOREActivity.class);
            MO.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(MO);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when the activity is already finishing.
        if (!isFinishing()) {
            addPreferencesFromResource(LayoutResourceIds.debugpreferences);
            InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
            if (imm.isActive()) {
                // Toggles the soft keyboard when the input method is active.
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
            PackageManager manager = getPackageManager();
            // All setup below sits in this one try, so a failed package lookup leaves every entry
            // unconfigured, and the error is only logged.
            try {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                // Base path for the send listeners: the external storage root plus the rootpath
                // setting, which defaults to "/MORE/".
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + Settings.getString("rootpath", "/MORE/");
                Preference solutionName = findPreference("vSolutionName");
                // Each entry is looked up by key and skipped when the preference XML does not
                // define it.
                if (solutionName != null) {
                    solutionName.setSummary(getResources().getString(ResourceIds.app_name));
                    // Info entries are disabled, so they show as read-only text.
                    solutionName.setEnabled(false);
                }
                Preference version = findPreference("vInfo");
                if (version != null) {
                    version.setSummary(info.versionName);
                    version.setEnabled(false);
                }
                Preference MOREversion = findPreference("vMoreInfo");
                if (MOREversion != null) {
                    MOREversion.setSummary(((ChannelApplication) getApplication()).getVersion());
                    MOREversion.setEnabled(false);
                }
                Preference build = findPreference("vBuild");
                if (build != null) {
                    String buid = ((ChannelApplication) getApplication()).getBuild();
                    // A null build is shown as "n/a".
                    if (buid == null) {
                        build.setSummary("n/a");
                    } else {
                        build.setSummary(buid);
                    }
                    build.setEnabled(false);
                }
                Preference lang = findPreference("vLang");
                if (lang != null) {
                    lang.setSummary(Settings.getString("language"));
                    lang.setEnabled(false);
                }
                Preference send = findPreference("vSend");
                if (send != null) {
                    send.setOnPreferenceClickListener(new CopyDatabaseListener(this, path));
                }
                Preference sendL = findPreference("vSendLog");
                if (sendL != null) {
                    // The log entry gets a listener only when file logging is on; otherwise it is
                    // disabled.
                    if (Settings.getBoolean("filelog", false)) {
                        sendL.setOnPreferenceClickListener(new CopyLogListener(this, path));
                    } else {
                        sendL.setEnabled(false);
                    }
                }
                Preference clear = findPreference("vClear");
                if (clear != null) {
                    clear.setOnPreferenceClickListener(new ExitPreferenceListener(this));
                    // This entry and the editable ones below are enabled only when debug.build is
                    // true.
                    clear.setEnabled(Settings.getBoolean("debug.build", false));
                }
                Preference server = findPreference("sync.server");
                if (server != null) {
                    server.setDefaultValue(Settings.getString("sync.server"));
                    server.setSummary(Settings.getString("sync.server"));
                    // Registering this activity sends edits through onPreferenceChange before they
                    // are stored.
                    server.setOnPreferenceChangeListener(this);
                    server.setEnabled(Settings.getBoolean("debug.build", false));
                }
                Preference org = findPreference("orgunit");
                if (org != null) {
                    org.setDefaultValue(Settings.getString("orgunit"));
                    org.setOnPreferenceChangeListener(this);
                    org.setEnabled(Settings.getBoolean("debug.build", false));
                }
                Preference code = findPreference("group");
                if (code != null) {
                    code.setDefaultValue(Settings.getString("group"));
                    code.setOnPreferenceChangeListener(this);
                    code.setEnabled(Settings.getBoolean("debug.build", false));
                }
                CheckBoxPreference Check = (CheckBoxPreference) findPreference("data.online");
                if (Check != null) {
                    // The start value is kept for the exit check in onPause.
                    this.dataOnlineAtStart = Settings.getBoolean("data.online", false);
                    Check.setDefaultValue(Boolean.valueOf(this.dataOnlineAtStart));
                    Check.setChecked(this.dataOnlineAtStart);
                    Check.setOnPreferenceChangeListener(this);
                    Check.setEnabled(Settings.getBoolean("debug.build", false));
                }
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error(log, "NameNotFoundException :", e);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reads what the preference screen stored in the default SharedPreferences and compares it
        // with Settings.
        SharedPreferences dFiles = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String server = dFiles.getString("sync.server", null);
        // "custom" is not an address, so it is overwritten in the stored prefs with the current
        // Settings server; server then equals Settings and does not count as a change.
        if (server != null && server.equals("custom")) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putString("sync.server", Settings.getString("sync.server"));
            editor.commit();
            server = Settings.getString("sync.server");
        }
        // Only a non-null stored server that differs from Settings sets settingsChanged.
        if (!(server == null || Settings.getString("sync.server").equals(server))) {
            this.settingsChanged = true;
        }
        String org = dFiles.getString("orgunit", null);
        // Orgunit and group are compared with "" as the Settings default, so a stored empty string
        // matches an unset setting.
        if (!(org == null || org.equals(Settings.getString("orgunit", "")))) {
            this.settingsChanged = true;
        }
        String code = dFiles.getString("group", null);
        if (!(code == null || code.equals(Settings.getString("group", "")))) {
            this.settingsChanged = true;
        }
        if (this.settingsChanged) {
            ((ModelStore) ((ChannelApplication) getApplicationContext()).getChannelInstance().getMenu()).createDatabase();
            System.exit(0);
        }
        // data.online counts only when the key is stored and differs from its value at onCreate;
        // this path exits without recreating the database.
        if (dFiles.contains("data.online") && dFiles.getBoolean("data.online", false) != this.dataOnlineAtStart) {
            System.exit(0);
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        SharedPreferences.Editor editor;
        // Only a real change of server gives a notice. Choosing "custom" opens an address prompt
        // instead.
        if ("sync.server".equals(preference.getKey()) && !Settings.getString("sync.server", "").equals(newValue)) {
            // The OK listener gets the EditText so it can read the typed address.
            if (newValue.equals("custom")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Server Address");
                EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                builder.setPositiveButton("OK", new ServerSettingListener(this, input));
                builder.setNegativeButton("Cancel", new CancelDialogListener(this));
                builder.show();
            } else {
                Toast.makeText(getApplicationContext(), "Server connection has changed.\nThe application will exit when you leave this screen", Toast.LENGTH_SHORT).show();
            }
        } else if ("orgunit".equals(preference.getKey()) && !Settings.getString("orgunit", "").equals(newValue)) {
            // The toast only warns; the exit happens in onPause, when the stored value differs
            // from Settings.
            Toast.makeText(getApplicationContext(), "Orgunit has changed.\nThe application will exit when you leave this screen", Toast.LENGTH_SHORT).show();
        } else if ("group".equals(preference.getKey()) && !Settings.getString("group", "").equals(newValue)) {
            Toast.makeText(getApplicationContext(), "Group has changed.\nThe application will exit when you leave this screen", Toast.LENGTH_SHORT).show();
        } else if ("data.online".equals(preference.getKey())) {
            // data.online is committed at once and announced on every change, because no
            // comparison with Settings is made here.
            editor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
            editor.putBoolean("data.online", ValueUtils.toBoolean(newValue));
            editor.commit();
            Toast.makeText(getApplicationContext(), "Data online property has changed.\nThe application will exit when you leave this screen", Toast.LENGTH_SHORT).show();
        }
        // Returning true lets the framework store every new value, including "custom", which
        // onPause then replaces.
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only when the activity comes back after being stopped, so from then on
        // Back relaunches MOREActivity.
        this.returnToMore = true;
    }
}
