/*
 * Logs the settings form's account in, using the language given at construction. It stores the
 * language on the kernel channel and in Settings, sets the user, password and login flags as
 * channel variables, and builds a login flow descriptor, which it creates, loads and saves. On
 * success the main view is refreshed and the form is reloaded on the UI thread. On failure the
 * error text is shown instead.
 */
package com.pelrizo.more.channel.javaandroid.presentation;

import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.util.java.Settings;

class LoginTask implements Runnable {
    final String istop;
    final SettingsForm value;

    LoginTask(SettingsForm value, String istop) {
        this.value = value;
        this.istop = istop;
    }

    @Override
    public void run() {
        FlowForm flowForm;
        // onShow here is paired with onHide in the finally block, so the indicator brackets the
        // whole login.
        this.value.layout.onShow();
        KernelChannel channel = this.value.getKernelChannel();
        this.value.getKernelChannel().setVariable("language", this.istop);
        Settings.setValue("language", this.istop);
        Dictionary2 accountMap = this.value.getChannel().loadSettingValue(channel, false, false);
        channel.setVariable("user", this.value.getAccount().getUserName());
        channel.setVariable("password", accountMap.get("password"));
        channel.setVariable("autoLogin", Boolean.valueOf(true));
        channel.setVariable("rememberLogin", Boolean.valueOf(true));
        channel.setVariable("password.encode", Boolean.valueOf(false));
        Dictionary2 aDictionary = new Hashtable();
        aDictionary.put("code", "login");
        aDictionary.put("name", "Login");
        // The flow type comes from the login.flow setting, and is "login" when that setting is
        // unset.
        aDictionary.put("flowTypeCode", Settings.getString("login.flow", "login"));
        // If any step throws, the device is not marked logged in, the form is not reloaded and the
        // error is shown. The finally block hides the loading indicator either way.
        try {
            // The new flow is kept on the channel before it is loaded and saved.
            channel.flow = channel.createFlow(aDictionary);
            flowForm = channel.flow;
            flowForm.loadEntityState();
            flowForm.saveAndReturn();
            channel.getChannel().refreshMain(true);
            // runOnUiThreadAndWait blocks this thread until the form has reloaded, so onHide in
            // finally comes after the reload.
            channel.getLayout().runOnUiThreadAndWait(new PostLoginRefreshTask(this));
        } catch (Exception e) {
            // login failed; the form is not refreshed
            channel.getChannel().showErrorText(e.getMessage());
        } finally {
            channel.getLayout().onHide();
        }
    }
}
