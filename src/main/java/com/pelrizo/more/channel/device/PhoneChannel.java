/*
 * A connector for phone functions. execute routes call, sendMessage, getServiceProvider,
 * getPhoneNumber and getIMEI to abstract methods that a subclass implements. Call and sendMessage
 * return null, the three queries return their string, and unknown paths also return null.
 */
package com.pelrizo.more.channel.device;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.more.channel.connector.Connector;

/**
 * Implements the interface needed for the phone channel.
 * 
 * @see Connector
 */
public abstract class PhoneChannel extends Connector {
    public PhoneChannel() {
    }

    /**
     * The name of this channel.
     * 
     * @see Connector#getName()
     */
    @Override
    public String getName() {

        return "phone";
    }

    /**
     * The kernel asks to make a call.
     * 
     * @param phoneNumber
     *            - the phone number.
     */
    protected abstract void dial(String phoneNumber);

    /**
     * The kernel asks to read the imei from the device.
     * 
     * @return - the IMEI of the device.
     */
    protected abstract String getImei();

    /**
     * The kernel asks to read the phone number of the sim card.
     * 
     * @return - the phone number of the SIM Card.
     */
    protected abstract String getPhoneNumber();

    /**
     * The kernel asks the service provider information.
     * 
     * @return - the service provider information.
     */
    protected abstract String getServiceProvider();

    /**
     * The kernel asks to send a text message to the given phone number.
     * 
     * @param phoneNumber
     *            - the phone number of the recipient.
     * @param message
     *            - the text message to be sent.
     */
    protected abstract void sendSms(String phoneNumber, String message);

    @Override
    public Object execute(String path, Dictionary2 data) {
        String result = null;

        if ("call".equals(path)) {
            // The phoneNumber entry is cast to String, so a non-string value throws
            // ClassCastException, while a missing entry passes null to dial.
            dial((String) data.get("phoneNumber"));
        } else if ("sendMessage".equals(path)) {
            // Both phoneNumber and message are read from data, so data must not be null for call
            // or sendMessage.
            sendSms((String) data.get("phoneNumber"), (String) data.get("message"));
        } else if ("getServiceProvider".equals(path)) {
            result = getServiceProvider();
        } else if ("getPhoneNumber".equals(path)) {
            result = getPhoneNumber();
        } else if ("getIMEI".equals(path)) {
            // The path getIMEI must match exactly, including its capital letters, even though the
            // method it calls is named getImei.
            result = getImei();
        }

        return result;
    }
}
