/*
 * Covers QoSImpl's two parameters, the response format and the response transport. Without setup
 * they are the Entity format and a transport-type parameter, both with empty properties. After the
 * setters they carry the XSLT and JMS parameters with the properties those were built from. A
 * transport parameter built without a required property, or with no properties at all, throws
 * IllegalArgumentException.
 */
package com.ralbenia.refservices.qos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class QoSImplTest {

    /** Defaults (Entity format, IIOP transport), then an XSLT format and a JMS transport. */
    @Test
    public void defaultsAndParameters() {
        QoS qos = new QoSImpl();
        // getName yields the parameter's class name, so this identifies the default format class.
        assertEquals(EntityResponseFormatQoSParameter.class.getName(), qos.getResponseFormatParameter().getName());
        assertEquals(QoSParameter.RESPONSE_TRANSPORT_PARAMETER, qos.getResponseTypeParameter().getType());
        assertTrue(qos.getResponseFormatParameter().getProperties().isEmpty());
        assertTrue(qos.getResponseTypeParameter().getProperties().isEmpty());

        Properties jms = new Properties();
        jms.put("destination", "RDS.UAT.REPLY");
        // The XSLT parameter takes a name and a map. Its getProperties returns that map's entries.
        qos.setResponseFormatParameter(new XSLTResponseFormatQoSParameter("xslt", Map.of("xslinputstream", "rds.xsl")));
        qos.setResponseTypeParameter(new JMSResponseTransportQoSParameter(jms));
        assertEquals(QoSParameter.RESPONSE_FORMAT_PARAMETER, qos.getResponseFormatParameter().getType());
        assertEquals("rds.xsl", qos.getResponseFormatParameter().getProperties().get("xslinputstream"));
        assertEquals("RDS.UAT.REPLY", qos.getResponseTypeParameter().getProperties().get("destination"));
    }

    /** A missing required property, or no properties at all, is refused. */
    @Test
    public void missingRequiredProperty() {
        Properties ftp = new Properties();
        ftp.put("user", "u");
        ftp.put("password", "p");
        ftp.put("server", "localhost");
        // Each constructor runs inside the same try and fail, so each one is checked on its own.
        // The FTP properties lack one that the FTP parameter requires, and the JMS one gets null.
        for (Runnable r : new Runnable[] { () -> new FTPResponseTransportQoSParameter(ftp),
                () -> new JMSResponseTransportQoSParameter(null) }) {
            try {
                r.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
