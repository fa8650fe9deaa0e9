/*
 * Android application channel that supplies the presenter class tables and answers messages from
 * the wear gateway. initCommunications registers this object as the gateway listener, after which
 * deliver routes each message by its destination name. It deserializes the payload, works against
 * the shared channel and replies through WearGateway.deliverToListener with the same messageId, so
 * the sender can pair answers with requests. Branches that need a kernel channel acquire or create
 * one and hand it to channel.release at the end of deliver.
 */
package com.pelrizo.more.channel.javaandroid;

import android.content.Intent;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.field.FlowForm;
import com.pelrizo.more.channel.field.KernelChannel;
import com.pelrizo.more.channel.database.EntityStore;
import com.pelrizo.more.channel.javaandroid.communication.ChannelInitializer;
import com.pelrizo.more.channel.javaandroid.presentation.UILayoutFloatingAction;
import com.pelrizo.more.channel.javaandroid.presentation.ActionBarPresenter;
import com.pelrizo.more.channel.javaandroid.presentation.AlertPresenter;
import com.pelrizo.more.channel.javaandroid.presentation.AccordionPresenter;
import com.pelrizo.more.channel.javaandroid.presentation.BasePresenter;
import com.pelrizo.more.channel.javaandroid.presentation.BlankPresenter;
import com.pelrizo.more.channel.javaandroid.presentation.MenuView;
import com.pelrizo.more.channel.javaandroid.presentation.DoubleLayerPanel;
import com.pelrizo.more.channel.javaandroid.presentation.FloatingMenuPanel;
import com.pelrizo.more.channel.javaandroid.presentation.FooterPanel;
import com.pelrizo.more.channel.javaandroid.presentation.GuestPanel;
import com.pelrizo.more.channel.javaandroid.presentation.HeaderPanel;
import com.pelrizo.more.channel.javaandroid.presentation.HelpPanel;
import com.pelrizo.more.channel.javaandroid.presentation.LoginScreen;
import com.pelrizo.more.channel.javaandroid.presentation.control.MOREActivity;
import com.pelrizo.more.channel.javaandroid.presentation.LoginModalScreen;
import com.pelrizo.more.channel.javaandroid.presentation.ModalScreen;
import com.pelrizo.more.channel.javaandroid.presentation.ModalFullScreenFragment;
import com.pelrizo.more.channel.javaandroid.presentation.NotificationFragment;
import com.pelrizo.more.channel.javaandroid.presentation.SliderPresentation;
import com.pelrizo.more.channel.javaandroid.presentation.StackScreen;
import com.pelrizo.more.channel.javaandroid.presentation.UnlockScreen;
import com.pelrizo.more.util.wear.WearGateway;
import com.pelrizo.more.util.wear.WearReceiver;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.StringUtils;
import com.pelrizo.more.util.java.ValueUtils;
import com.pelrizo.more.util.java.kernel.LayoutTypes;
import com.pelrizo.more.util.java.kernel.ViewTypes;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;

import java.util.Enumeration;
import java.util.HashMap;

public class ChannelAndroid extends ChannelApplication implements WearReceiver {
    /**
     * Starts from the superclass table and adds the Android presenters keyed by LayoutTypes; put
     * replaces any class the superclass registered for the same key, so these entries win.
     */
    @Override
    protected HashMap getPresentationClasses(){

        HashMap hashMap = super.getPresentationClasses();

        hashMap.put(LayoutTypes.base, BasePresenter.class);
        hashMap.put(LayoutTypes.blank, BlankPresenter.class);
        hashMap.put(LayoutTypes.stack, StackScreen.class);
        hashMap.put(LayoutTypes.modal, ModalScreen.class);


        hashMap.put(LayoutTypes.alert, AlertPresenter.class);
        hashMap.put(LayoutTypes.notification, NotificationFragment.class);
        hashMap.put(LayoutTypes.help, HelpPanel.class);
        hashMap.put(LayoutTypes.login, LoginScreen.class);
        hashMap.put(LayoutTypes.doubleLayer, DoubleLayerPanel.class);
        hashMap.put(LayoutTypes.guest, GuestPanel.class);
        hashMap.put(LayoutTypes.unlock, UnlockScreen.class);
        hashMap.put(LayoutTypes.slider, SliderPresentation.class);
        hashMap.put(LayoutTypes.header, HeaderPanel.class);
        hashMap.put(LayoutTypes.footer, FooterPanel.class);
        hashMap.put(LayoutTypes.loginModal, LoginModalScreen.class);
        hashMap.put(LayoutTypes.actionBar, ActionBarPresenter.class);

        hashMap.put(LayoutTypes.modalFullScreen, ModalFullScreenFragment.class);
        hashMap.put(LayoutTypes.floatingMenu, FloatingMenuPanel.class);
        hashMap.put(LayoutTypes.floatingAction, UILayoutFloatingAction.class);

        return hashMap;
    }

    /**
     * Builds a fresh map without calling the superclass, so only the consolidated and accordion
     * view types are mapped here.
     */
    @Override
    protected HashMap getPresentationMap(){

        HashMap hashMap =  new HashMap();
        hashMap.put(ViewTypes.consolidated, MenuView.class);
        hashMap.put(ViewTypes.accordion, AccordionPresenter.class);
        return hashMap;
    }

    @Override
    protected void initCommunications()
    {
        // The gateway registration comes last, after the superclass setup and ChannelInitializer,
        // so messages reach deliver only once both have run.
        super.initCommunications();
        ChannelInitializer.initialize(channel);
        WearGateway.registerListener(this);

    }

    //region Resources

    @Override
    protected String[] getAssemblyNames()
    {
        return new String[]
                {
                };

    }

    //endregion



    @Override
    public void deliver(String destination, String payload, long messageId){
        // Set only by the branches that acquire or create a kernel channel; the check at the end
        // releases it once, whichever branch ran.
        KernelChannel kernelChannel = null;

        // WakeUp is a separate if, not part of the chain below, so after it the other destination
        // tests simply fail to match.
        if("WakeUp".equals(destination)) {

            // With no activity attached, the app is flagged to start in the background and the
            // main activity is launched as a new task, which Android requires when an activity is
            // started from a non-activity context.
            if(channel.getActivity() == null) {
                Settings.setValue("application.startInBackground", true);
                Intent i = new Intent(ChannelAndroid.this, MOREActivity.class);
                i.addFlags(Intent.FLAG_FROM_BACKGROUND|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            // The WakeUpFinished reply is sent whether or not an activity had to be started.
            WearGateway.deliverToListener(ChannelAndroid.this, destination, Serializer.serialize("WakeUpFinished"), messageId);
        }

        if("SettingsOperation".equals(destination)){
            // The payload is a dictionary with an operation and either a keys sequence of setting
            // dictionaries or, for a single setting, key and value at its top level.
            Dictionary2 dictionary = (Dictionary2) Deserializer.deserialize(payload);
            String operation = (String) dictionary.get("operation");
            Sequence settings = (Sequence) dictionary.get("keys");
            boolean isMultiple = true;

            // Single form: the payload dictionary itself becomes the only setting and the reply is
            // unwrapped. Example: {operation: get, key: a} gives retVal [findScreen(a)], and the
            // reply is that one value, not a list.
            if(settings == null){
                settings = new ArrayList();
                settings.add(dictionary);
                isMultiple = false;
            }

            Sequence retVal = new ArrayList();

            for(int i=0; i<settings.count(); i++){
                Dictionary2 setting = (Dictionary2) settings.get(i);
                String key = (String) setting.get("key");

                // Only get adds to retVal; set writes through setAttribute and adds nothing, so a
                // set reply is an empty list, or null in single form. Any other operation is
                // ignored for every key.
                if("get".equals(operation))
                    retVal.add(findScreen(key));
                else if("set".equals(operation)) {
                    Object value = setting.get("value");
                    setAttribute(key, value);
                }
            }

            if(isMultiple)
                WearGateway.deliverToListener(ChannelAndroid.this, destination, Serializer.serialize(retVal), messageId);
            else
                WearGateway.deliverToListener(ChannelAndroid.this, destination, Serializer.serialize(retVal.count() > 0 ? retVal.get(0) : null), messageId);


        } else if ("Login".equals(destination)){
            Dictionary2 dictionary = (Dictionary2) Deserializer.deserialize(payload);
            String operation = (String) dictionary.get("operation");
            boolean isGuest = ValueUtils.toBoolean(dictionary.get("isGuest"));
            // The kernel channel is acquired before the switch so both operations can use it. A
            // switch on a null operation string throws NullPointerException, and an unknown
            // operation sends no reply.
            kernelChannel = channel.acquire();
            switch (operation){
                case "getLastSessionDictionary":

                    WearGateway.deliverToListener(ChannelAndroid.this
                            , destination
                            , Serializer.serialize(channel.loadSettingValue(kernelChannel, isGuest, false))
                            , messageId);

                    break;
                case "canDoAutoLogin":

                    // The auto-login check runs against a new EntityStore wrapping the acquired
                    // kernel channel.
                    WearGateway.deliverToListener(ChannelAndroid.this
                            , destination
                            , Serializer.serialize(channel.isRememberLoggedUser(new EntityStore(kernelChannel)))
                            , messageId);
                    break;
            }

        } else if("Connector".equals(destination)){
            // Runs the fixed ivkservice flow. A template flow is created on an acquired kernel
            // channel, every payload entry becomes a variable, and the flow state is loaded and
            // saved. The result is the variable named by the flow's returnName value, which
            // defaults to returnValue.
            Object result = null;
            try {
                Dictionary2 template = new Hashtable();
                template.put("code", "ivkservice");
                template.put("name", "Call Connector");
                template.put("flowTypeCode", "ivkservice");

                // Assigned before anything below can throw, so the kernel channel is still
                // released at the end when the call fails.
                kernelChannel = channel.acquire();
                FlowForm flow = kernelChannel.createFlow(template);
                kernelChannel.flow = flow;

                Dictionary2 params = (Dictionary2) Deserializer.deserialize(payload);
                Enumeration keys = params.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    kernelChannel.setVariable(key, params.get(key));
                }

                flow.loadEntityState();
                flow.saveAndReturn();
                result = kernelChannel.getObject(flow.getValue("returnName", "returnValue"));
            } catch (Exception ex){
                // a failed call is reported as a null result
                result = null;
            }
            WearGateway.deliverToListener(ChannelAndroid.this
                    , destination
                    , Serializer.serialize(result)
                    , messageId);
        } else if ("Flow".equals(destination)){
            // The payload names a flow code or a flow type, plus an optional layout; with neither,
            // nothing runs and the reply is null.
            Object result = null;
            try {
                Dictionary2 params = (Dictionary2) Deserializer.deserialize(payload);
                String flowCode = (String) params.get("flow");
                String flowTypeCode = (String) params.get("flowType");

                if(StringUtils.isNullOrEmpty(flowCode) && StringUtils.isNullOrEmpty(flowTypeCode)) {
                    kernelChannel = null;
                } else {
                    // A form is created for the layout rather than acquired, yet it goes through
                    // the same channel.release at the end of deliver.
                    kernelChannel = channel.createForm((String) params.get("layout"), null);
                    // flow and flowType are removed so they are not copied as variables; layout
                    // and every other entry are copied.
                    params.remove("flow");
                    params.remove("flowType");
                    Enumeration keys = params.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        kernelChannel.setVariable(key, params.get(key));
                    }

                    // A flow code takes precedence and is run directly, which leaves result null.
                    // Only the flow type path builds a template flow and reads a return value, the
                    // same way the Connector branch does.
                    if(!StringUtils.isNullOrEmpty(flowCode)) {
                        kernelChannel.setFlowCode(flowCode);
                        kernelChannel.run(false);
                    } else if (!StringUtils.isNullOrEmpty(flowTypeCode)) {
                        Dictionary2 template = new Hashtable();
                        template.put("code", flowTypeCode);
                        template.put("name", flowTypeCode);
                        template.put("flowTypeCode", flowTypeCode);

                        FlowForm flow = kernelChannel.createFlow(template);
                        kernelChannel.flow = flow;

                        flow.loadEntityState();
                        flow.saveAndReturn();
                        result = kernelChannel.getObject(flow.getValue("returnName", "returnValue"));
                    }
                }
            } catch (Exception ex){
                // a failed flow is reported with the result gathered so far
            }

            WearGateway.deliverToListener(ChannelAndroid.this
                    , destination
                    , Serializer.serialize(result)
                    , messageId);
        }

        // Connector and Flow catch their own exceptions, so the kernel channel from those branches
        // always reaches this release.
        if(kernelChannel != null)
            channel.release(kernelChannel);
    }

    @Override
    public String getTag() {
        return "ChannelAndroid";
    }
}
