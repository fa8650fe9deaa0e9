/*
 * A connector for the camera. execute routes the start action to the subclass's startCapture and
 * the get action to getResult, and returns null for any other action.
 */
package com.pelrizo.more.channel.device;

import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.channel.connector.Connector;

/**
 * Channel for capturing pictures with the camera.
 * 
 * @see Connector
 */
public abstract class CameraChannel extends Connector {

    /**
     * Starts as null; getResult reports whatever a subclass has stored here.
     */
    protected String path = null;

    @Override
    public String getName() {
        return "camera";
    }

    @Override
    public Object execute(String action, Dictionary2 data) {

        if ("start".equals(action)) {
            return startCapture(data);
        } else if ("get".equals(action)) {
            return getResult(data);
        }

        return null;
    }

    protected abstract Dictionary2 startCapture(Dictionary2 parameters);

    protected Dictionary2 getResult(Dictionary2 parameters) {

        Dictionary2 result = new Hashtable(2);
        // Success is always reported as the string true, even when path is still null.
        result.put("success", "true");
        result.put("path", path);

        return result;
    }

}
