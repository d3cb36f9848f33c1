package com.ralbenia.refservices.qos;

/**
 * <p>Description:
 *        Encapsulates input parameters related to Quality of Service.
 *           The QoS characteristics supported in RDS include:<br>
 *            <ul>
 *            <li>  Response Content Format
 *            <li>  Response Transport
 *            </ul>
 *       </p>
 */

public interface QoS {

    /**
     *
     * @return QoSParameter
     */
    public QoSParameter getResponseFormatParameter();

    /**
     *
     * @return QoSParameter
     */
    public QoSParameter getDefaultResponseFormatParameter();

    /**
     *
     * @param qParam QoSParameter
     */
    public void setResponseFormatParameter(QoSParameter qParam);

    /**
     *
     * @return QoSParameter
     */
    public QoSParameter getResponseTypeParameter();

    /**
     *
     * @return QoSParameter
     */
    public QoSParameter getDefaultResponseTypeParameter();

    /**
     *
     * @param qParam QoSParameter
     */
    public void setResponseTypeParameter(QoSParameter qParam);

}
