/*
 * JMS transport parameter whose only required property is "destination"; null properties, or a map
 * without a non-null destination, throw IllegalArgumentException.
 */
package com.ralbenia.refservices.qos;

import java.io.Serializable;
import java.util.Properties;

public class JMSResponseTransportQoSParameter
    extends ResponseTransportQoSParameter implements Serializable {

    private static final long serialVersionUID = -4540398773027850L;

    /**
     *
     * @param properties Properties
     */
    public JMSResponseTransportQoSParameter(Properties properties) {
        super(JMSResponseTransportQoSParameter.class.getName(),
              new String[] {"destination"}, null,properties);
    }

}
