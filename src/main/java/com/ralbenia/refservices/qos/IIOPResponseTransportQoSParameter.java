/*
 * Default response transport parameter; it declares no required names, so it needs no properties
 * and getProperties yields an empty map.
 */
package com.ralbenia.refservices.qos;

import java.io.Serializable;

public class IIOPResponseTransportQoSParameter
    extends ResponseTransportQoSParameter implements Serializable {

    private static final long serialVersionUID = 7243601329032628027L;

    public IIOPResponseTransportQoSParameter() {
        super(IIOPResponseTransportQoSParameter.class.getName()
              , null, null, null);
    }
}
