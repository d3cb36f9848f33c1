package com.ralbenia.refservices.qos;

import java.io.Serializable;
import java.util.Map;

/**
 * <p>Description:
 *     This class defines the Response format characteristic for the RDS.
 *       The sub-classes define what the format can be.
 *       The Entity is the default response format.
 *       </p>
 */
public abstract
    class ResponseFormatQoSParameter
    extends QoSParameterImpl implements Serializable {

    /**
     *
     * @param name String
     * @param reqdPropertyNames String[]
     * @param optionalPropertyNames String[]
     * @param properties Map
     */
    public ResponseFormatQoSParameter(String name,
                                      String[] reqdPropertyNames,
                                      String[] optionalPropertyNames,
                                      Map properties)
    {
        super(name, QoSParameter.RESPONSE_FORMAT_PARAMETER,
              reqdPropertyNames, optionalPropertyNames, properties);
    }

    /**
     * Return the default parameter
     * @return QoSParameter
     */
    public static final QoSParameter getDefaultParameter(){
        return new EntityResponseFormatQoSParameter();
    }

}
