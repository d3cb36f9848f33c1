/*
 * FTP transport parameter: props must hold non-null user, password, server and outfile values, or
 * construction throws IllegalArgumentException; the date and time names are optional and never
 * checked.
 */
package com.ralbenia.refservices.qos;

import java.io.Serializable;
import java.util.Properties;

public class FTPResponseTransportQoSParameter
    extends ResponseTransportQoSParameter implements Serializable {

    private static final long serialVersionUID = 1414359776736735080L;

    /**
     *
     * @param props Properties
     */
    public FTPResponseTransportQoSParameter(Properties props) {
        super(FTPResponseTransportQoSParameter.class.getName(),
              new String[] {"user", "password", "server", "outfile"},
              new String[] {"date", "hour", "minute", "am/pm"}
              , props);
    }



}
