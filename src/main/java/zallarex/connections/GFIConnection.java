package zallarex.connections;

/**
 * A connection that a GFIConnectionPool hands out: opened by the factory, closed by the pool, and
 * known by the namespace of the settings it was made from.
 */
public interface GFIConnection {
    void open() throws GFIConnectionException;

    void close() throws GFIConnectionException;

    boolean isClosed();

    /** The underlying connection object, such as a java.sql.Connection. */
    Object getConn();

    String getNamespace();
}
