/*
 * Channel initializer whose static login builds a login request and sends it through the
 * communication layer, returning the server's response.
 */
package com.brarolor.login;

import com.pelrizo.java.util.ArrayList;
import com.pelrizo.java.util.Dictionary2;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.java.util.Sequence;
import com.pelrizo.more.channel.javaandroid.communication.ChannelInitializer;
import com.pelrizo.more.channel.events.MainKernel;
import com.pelrizo.more.channel.session2.Communication;
import com.pelrizo.more.util.java.ServiceResponse;
import com.pelrizo.more.util.java.Settings;
import com.pelrizo.more.util.java.serialization.Serializer;

public class LoginService extends ChannelInitializer {
    
    public LoginService(MainKernel mainKernel) {
        super(mainKernel);
    }


    public static ServiceResponse login(String user, String password, String version, String appVersion, Dictionary2 args) {

        Dictionary2 header = new Hashtable();

        // The header names the service and method and carries both version strings; it is
        // serialized separately from the body.
        header.put("service", "process");
        header.put("method", "login");
        header.put("version", version);
        header.put("appVersion", appVersion);

        Dictionary2 data = new Hashtable();

        data.put("user", user);
        // The password travels under the "$operation" key; encoder settings default to -1 and
        // false when not configured.
        data.put("$operation", password);
        data.put("encoder.maxsize", Settings.getInt("encoder.maxsize", -1));
        data.put("encoder.compress", Settings.getBoolean("encoder.compress", false));
        data.put("arguments", args);
        
        // The body is a one-element sequence holding the data dictionary, wrapped in a
        // ServiceResponse whose string form is sent.
        Sequence dados = new ArrayList();

        dados.add(data);

        // prepare request
        String headerStr = Serializer.serialize(header);

        return Communication.sendRequest(new ServiceResponse(dados).getString(), headerStr, -1, false);
    }
   
}
