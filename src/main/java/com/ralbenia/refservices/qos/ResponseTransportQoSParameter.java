package com.ralbenia.refservices.qos;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>Description: This class defines the Response transport characteristic
 * for the RDS.The sub-classes define what the response transport can be
 * e.g  IIOP, FTP, JMS, etc.
 *       The IIOP is the default response transport.
 *       </p>
 */
public abstract
    class ResponseTransportQoSParameter
    extends QoSParameterImpl implements Serializable {

/**
 * extends  QoSParameterImpl
 * @param name String
 * @param reqdPropertyNames String[]
 * @param optionalPropertyNames String[]
 * @param properties Map
 */
    public ResponseTransportQoSParameter(String name,
                                         String[] reqdPropertyNames,
                                         String[] optionalPropertyNames,
                                         Map properties) {
        super(name, QoSParameter.RESPONSE_TRANSPORT_PARAMETER,
              reqdPropertyNames, optionalPropertyNames, properties);
    }

    /**
     * Returns the DefaultParameter i.e. the IIOP response transport.
     * @return QoSParameter
     */
    public static final QoSParameter getDefaultParameter() {
        return new IIOPResponseTransportQoSParameter();
    }

}
