package com.ralbenia.refservices.common;

import java.util.HashMap;

/**
 * This class stores the client security attributes in a HashMap.
 * The attributes (client user id, client application id, client host name)
 * are stored as a ClientSecurityData instance under the key "SECURITY".
 * The HashMap object is to support the inclusion of any new data.
 */

public class ClientAttributes extends HashMap {

    protected static final long serialVersionUID = 1L;

    public ClientAttributes() throws Exception {

        ClientSecurityData securityAttributes =
            new ClientSecurityData();

        put("SECURITY", securityAttributes);

    }

}
