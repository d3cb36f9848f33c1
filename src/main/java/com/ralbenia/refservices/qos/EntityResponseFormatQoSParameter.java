/*
 * Default response format parameter: it passes no property names and no properties, so
 * construction never fails and getProperties returns an empty map.
 */
package com.ralbenia.refservices.qos;

import java.io.Serializable;

public class EntityResponseFormatQoSParameter extends ResponseFormatQoSParameter
    implements Serializable {

    private static final long serialVersionUID = 6171434769939779487L;

    public EntityResponseFormatQoSParameter() {
        super(EntityResponseFormatQoSParameter.class.getName(),
              null, null
              , null);
    }


}
