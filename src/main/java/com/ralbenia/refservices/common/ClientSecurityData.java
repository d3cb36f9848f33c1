package com.ralbenia.refservices.common;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The ClientSecurityData object retrieves the following attributes:
 * Client's User Id
 * Client's Application Id
 * Client's Application Title
 * Client's Machine's Host Name
 * The client Application login ids are specified as JVM system
 * properties as:
 * -Drds.appid=<Application Id>
 * -Drds.apptitle=<Application Title>
 */

public class ClientSecurityData implements Serializable {

    protected static final long serialVersionUID = 1L;

    // GFI Application Id, set in the client Application Environment
    private String appId;

    // GFI Application Title, set in the client Application Environment
    private String appTitle;

    // User Id
    private String userId = System.getProperty("user.name");

    // Machine Name
    private String hostName =
        InetAddress.getLocalHost().getCanonicalHostName();

    // store the custom properties
    private Properties properties;

    public ClientSecurityData() throws UnknownHostException {
        appId = System.getProperty("rds.appid");
        appTitle = System.getProperty("rds.apptitle");

        // store the custom properties
        properties = new Properties();

        // get all system properties
        Properties sysProperties = System.getProperties();
        Set entrySet = sysProperties.entrySet();
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();

            // only store rds properties
            if (key.startsWith("rds.")) {
                properties.put(key, entry.getValue());
            }
        }
    }

    public String getAppId() {
        return this.appId;
    }

    public String getAppTitle() {
        return this.appTitle;
    }

    public String getHostName() {
        return this.hostName;
    }

    public String getUserId() {
        return this.userId;
    }


    // This class stores custom client level properties in pair of name and
    // value.  The custom properties are initialized from System properties.
    public void setProperty(String key, String val) {
        properties.put(key, val);
    }

    public String getProperty(String key) {
        return properties.getProperty(key);
    }

    public Properties getProperties() {
        return properties;
    }

    public void setProperties(Properties p) {
        Set entrySet = p.entrySet();
        Iterator iterator = entrySet.iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            properties.put(entry.getKey(),entry.getValue());
        }
    }
}
