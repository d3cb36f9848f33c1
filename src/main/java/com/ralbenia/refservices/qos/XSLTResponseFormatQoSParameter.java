/*
 * Response format parameter (type 200) that requires a non-null "xslinputstream" property;
 * transformationParams, header and footer are listed as optional and not validated.
 */
package com.ralbenia.refservices.qos;

import java.io.Serializable;
import java.util.Map;

public class XSLTResponseFormatQoSParameter
    extends ResponseFormatQoSParameter implements Serializable {

    private static final long serialVersionUID = -6907516030961527685L;

    public XSLTResponseFormatQoSParameter(String name, Map properties) {
        super(XSLTResponseFormatQoSParameter.class.getName(),
              new String[] {"xslinputstream"},
              new String[] {"transformationParams", "header", "footer"},
              properties);
    }
}
