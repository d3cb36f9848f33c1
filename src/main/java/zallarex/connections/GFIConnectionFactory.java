package zallarex.connections;

import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * creates a connection
 */
public class GFIConnectionFactory {

    static Logger cat = Logger.getLogger(GFIConnectionFactory.class.getName());

    /**
     * creates a connection
     * @param connectionType the connection type
     * @param p the connection properties
     * @exception zallarex.connections.GFIConnectionException
     */
    public static final GFIConnection createConnection(String connectionType, Properties p) throws GFIConnectionException {
        return createConnection(connectionType, p, null);
    }

    /**
     * creates a connection
     * @param connectionType the connection type
     * @param p the connection properties
     * @param namespace a namespace for the properties
     * @exception zallarex.connections.GFIConnectionException
     * @return the opened connection
     */
    public static final GFIConnection createConnection(String connectionType, Properties p, String namespace) throws GFIConnectionException {
        // Only "JDBC" is recognised, matched case-sensitively; a null type throws
        // NullPointerException rather than a connection exception.
        if (connectionType.equals("JDBC")) {
            GFIJDBCConnection conn = new GFIJDBCConnection(p, namespace);
            // The connection is opened before it is returned, so callers always receive a
            // connection that has gone through open().
            conn.open();
            return conn;
        }

        // Any other type is logged and rejected with a checked exception.
        cat.error("Unknown Connection type");
        throw new GFIConnectionException("Unknown Connection type");
    }

}
