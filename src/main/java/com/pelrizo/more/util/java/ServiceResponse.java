/*
 * Carries the outcome of a service call as a status code, an optional result list, a description
 * and an optional attribute table, and converts it to and from a four-slot packet. toPacket writes
 * the slots in the order status, results, description, attributes, and restore reads them back by
 * the same indices, so both must change together. getString and toBytes serialize that packet, and
 * the String constructor and from rebuild an object from it. isSuccess tests for OK, while isValid
 * fails only for INVALID, which the String constructor sets when parsing fails.
 */
package com.pelrizo.more.util.java;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.util.java.logging.Logger;
import com.pelrizo.more.util.java.serialization.Deserializer;
import com.pelrizo.more.util.java.serialization.Serializer;
import com.pelrizo.more.util.java.presentation.ResourceManager;

import java.util.Enumeration;

public class ServiceResponse {

    public ServiceResponse(){
        this(StatusCodes.OK,(Sequence)null,(String)null,(Dictionary2)null);
    }

    public ServiceResponse(int status){
        this(status,(Sequence)null,(String)null,(Dictionary2)null);
    }

    public ServiceResponse(int p_status, Exception error) {
        this(p_status,(Sequence)null,error,(Dictionary2)null);
    }

    public ServiceResponse(int p_status, String p_description){
        this(p_status,(Sequence)null,p_description);
    }

    public ServiceResponse(int p_status, Sequence p_results){
        this(p_status,p_results,(String)null);
    }

    public ServiceResponse(int p_status,Sequence p_results, String p_description){
        this(p_status,p_results,p_description,(Dictionary2)null);
    }

    public ServiceResponse(int p_status, Sequence p_results,Exception e){
        this(p_status,p_results,e, (Dictionary2)null);
    }

    /**
     * The exception's message becomes the description only when an exception is given and the
     * sendExceptionsToChannel setting, true by default, is on. Otherwise the caller sees a generic
     * text and the message goes to the log instead.
     */
    public ServiceResponse(int p_status, Sequence p_results,Exception e, Dictionary2 p_attributes){
        status = p_status;
        if (e == null || !Settings.getBoolean("sendExceptionsToChannel", true)) {
            this.description = "Internal server error";
            Logger.error(log, "Internal server error: " + (e != null ? e.getMessage() : "(null exception)"));
        } else {
            this.description = e.getMessage();
        }
        results = p_results;
        attributes = p_attributes;
    }

    public ServiceResponse(int p_status, Sequence p_results,String p_description,Dictionary2 p_attributes){

        status = p_status;
        description = p_description;
        results = p_results;
        attributes = p_attributes;

    }

    public ServiceResponse(Sequence p_results){
        this(StatusCodes.OK, p_results,(String)null);
    }

    public ServiceResponse(int p_status, Object[] p_results){
        this(p_status,new ArrayList(p_results));
    }

    public ServiceResponse(int p_status, Object[] p_results, String p_description){
        this(p_status,new ArrayList(p_results),p_description);
    }

    public ServiceResponse(Sequence p_results, Dictionary2 p_attributes) {
        this(StatusCodes.OK,p_results,(String)null,p_attributes);
    }

    public ServiceResponse(Dictionary2 p_attributes){
        this(StatusCodes.OK,(Sequence)null,(String)null,p_attributes);
    }

    public ServiceResponse(Object[] p_results){
        this(new ArrayList(p_results));
    }

    public ServiceResponse(Object[] p_results, Dictionary2 p_attributes){
        this(new ArrayList(p_results),p_attributes);
    }

    public ServiceResponse(String p_str){
        try {
            // A null or empty payload is replaced by a serialized ERROR response carrying a
            // localized message, so the object is still restored and ends with status ERROR.
            if(p_str == null || p_str.length() == 0){
                ServiceResponse response = new ServiceResponse(StatusCodes.ERROR, ResourceManager.resolveKey("mbpm-comm-error"));

                p_str = response.getString();
            }

            final Sequence packet =(Sequence) Deserializer.deserialize(p_str);

            this.restore(packet);

        } catch (Exception e) {

            Logger.error(log,"ServiceResponse", e);
            // Only status is set here, so fields that restore did not reach remain null.
            status= StatusCodes.INVALID;

        }

    }

    public boolean isSuccess(){
        return(status == StatusCodes.OK);
    }

    public boolean isValid(){
        return (status != StatusCodes.INVALID);
    }

    public Sequence getResults() {
        return results;
    }

    /**
     * Creates the attribute table on first use, so a response built without attributes can still
     * collect them.
     */
    public void setAttribute(final String _name, final Object _value) {

        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(_name,_value);
    }

    public Dictionary2 getAttributes(){
        return attributes;
    }

    public Sequence toPacket(){
        final Sequence packet = new ArrayList();

        packet.add(new Integer(status));
        packet.add(results);
        packet.add(description);
        packet.add(attributes);
        return packet;
    }

    /**
     * Appends each element of ext to the existing results in order and creates the list lazily. A
     * null or empty ext leaves results untouched, even when results is null.
     */
    public void addResults(Sequence ext) {
        if(ext != null && ext.count() > 0) {
            if(results == null) {
                results = new ArrayList();
            }

            for(int i = 0; i < ext.count(); ++i) {
                results.add(ext.get(i));
            }

        }
    }

    /**
     * Copies every entry through setAttribute, which creates the table when needed; each key is
     * cast to String.
     */
    public void addAttributes(Dictionary2 ext) {
        if(ext != null && ext.count() != 0) {
            Enumeration keys = ext.keys();
            while(keys.hasMoreElements()) {
                String key = (String)keys.nextElement();
                setAttribute(key, ext.get(key));
            }
        }
    }

    public static ServiceResponse from(Object packet){
        return( new ServiceResponse()).restore(packet);
    }

    /**
     * Accepts either a Sequence or an Object[] holding the four slots. A results slot that arrives
     * as an Object[] is wrapped in an ArrayList before the cast to Sequence.
     */
    public ServiceResponse restore(Object packet){
        ArrayList list;
        if(packet instanceof Sequence){
            list = (ArrayList)packet;
            packet = list.toArray();
        }
        else{
            packet =(Object[])packet;
        }
        Object[] fields = (Object[])packet;

        if(fields[1] != null && fields[1] instanceof Object[]){
            list = new ArrayList((Object[])fields[1]);
            fields[1] = list;
        }
        status = ((Integer)fields[0]);
        results = (Sequence) fields[1];
        description = (String)fields[2];
        attributes =(Dictionary2)fields[3];
        return this;

    }

    /**
     * zip is passed to the serializer unchanged, and the bytes hold the same four-slot packet that
     * getString uses.
     */
    public byte[] toBytes(boolean zip){
        byte[] bytes = Serializer.serializeToBytes(this.toPacket(),zip);

        return bytes;
    }

    public String getDescription() {
        return description;
    }

    public int getStatus() {
        return status;
    }

    public String getString(){
        return Serializer.serializeToString(this.toPacket(),true);
    }

    @Override
    public String toString(){
        return DataUtil.formatList(this.toPacket());
    }

    private int status;
    private String description;
    private Sequence results;
    private Dictionary2 attributes;
    private static final Logger log = new Logger();
}
