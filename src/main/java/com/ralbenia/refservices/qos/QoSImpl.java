/*
 * Holds the two QoS choices for a request, response format and response transport, which start as
 * the entity format and the IIOP transport. The getDefault methods build a new default parameter
 * on each call rather than returning the stored one.
 */
package com.ralbenia.refservices.qos;

import java.io.Serializable;

public class QoSImpl implements QoS, Serializable {

    private static final long serialVersionUID = -4209051698676209361L;

    ///////////////////////////////////////////////////
    /***
     * Constructors
     */

    public QoSImpl() {
        //construct the QoS parameters
        this.responseFormatParameter = ResponseFormatQoSParameter.
            getDefaultParameter();
        // Both fields are filled here, so a new instance reports null only after a setter stores
        // null.
        this.responseTypeParameter =
            ResponseTransportQoSParameter.getDefaultParameter();
    }

    ////////////////////////////////////////////////////
    /***
     * Member variables
     */

    private QoSParameter responseFormatParameter;
    private QoSParameter responseTypeParameter;


    ///////////////////////////////////////////////////////

    // QoS Methods

    /**
     *
     * @return QoSParameter
     */
    public QoSParameter getResponseFormatParameter() {
        return this.responseFormatParameter;
    }

    /**
     *
     * @return QoSParameter
     */
    public QoSParameter getDefaultResponseFormatParameter() {
        return ResponseFormatQoSParameter.getDefaultParameter();
    }


    /**
     *
     * @param qParam QoSParameter
     */
    public void setResponseFormatParameter(QoSParameter qParam) {
        // Any QoSParameter is stored as given, including null or a transport-type parameter;
        // getType is not checked.
        this.responseFormatParameter = qParam;
    }

    /**
     *
     * @return QoSParameter
     */
    public QoSParameter getResponseTypeParameter() {
        return this.responseTypeParameter;
    }

    /**
     *
     * @return QoSParameter
     */
    public QoSParameter getDefaultResponseTypeParameter() {
        return ResponseTransportQoSParameter.getDefaultParameter();
    }


    /**
     *
     * @param qParam QoSParameter
     */
    public void setResponseTypeParameter(QoSParameter qParam) {
        this.responseTypeParameter = qParam;
    }
}
