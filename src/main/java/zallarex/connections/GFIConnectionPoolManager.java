package zallarex.connections;

import zallarex.properties.GFIProperties;
import zallarex.properties.GFIPropertiesException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Manages multiple <code>GFIConnectionPool</code> objects, by intialising them and ensuring
 * they are closed at shutdown time.
 *
 */
public class GFIConnectionPoolManager {

  /** keeps a record of connection pools using namespace as a key
   */
  private Hashtable _connectionPools = null;

  /** structure namespace
   */
  private String _namespace = null;

  /** connection properties
   */
  private Properties _properties = null;

  /** One level of property namespace splits all sub pools
   */
  public static final String SUBPOOL_TOKEN = "pools";

  /** constructor - creates an empty manager and registers a shutdown hook.
   */
  public GFIConnectionPoolManager() {
    // Pools are keyed by namespace string.
    _connectionPools = new Hashtable();

    // Add a shutdownHook to ensure all connections are closed gracefully when the JVM shuts down
    Runtime.getRuntime().addShutdownHook(
      new Thread() {
        public void run() {
          destroy();
        }
      }
    );
  }

  /**
  * constructor - based on Properties, and register the class
  * @param properties Properties
  */
  public GFIConnectionPoolManager(Properties properties) {
    this(properties, null);
  }

  /**
  * constructor - based on Properties and a namespace
  * @param properties Properties
  * @param namespace namespace
  */
  public GFIConnectionPoolManager(Properties properties, String namespace) {
    // Register self first
    this();

    // set the namespace
    setNamespace(namespace);

    // set the properties
    setProperties(properties);
  }

  /**
  * Parse the properties and create the required connection pools
  */
  public void parseProperties() throws GFIConnectionException {
    parseProperties(getProperties(), getNamespace());
  }

  /**
  * Parse the properties and create the required connection pools
  * @param properties
  */
  public void parseProperties(Properties properties) throws GFIConnectionException{
    parseProperties(properties, null);
  }

  /**
  * Parse the properties and create the required connection pools
  * @param properties
  * @param namespace property namespace
  * @throws zallarex.connections.GFIConnectionException
  */
  public void parseProperties(Properties properties, String namespace) throws GFIConnectionException{
    cat.debug("Initialising GFIConnectionPoolManager for namespace = \"" + namespace + "\"");

    // If "<namespace>pools" is set, each listed name becomes the namespace prefix plus that name
    // and is parsed the same way, so lists can nest. Otherwise a pool is created here only if a
    // connectionType is set.
    String prefix = GFIProperties.getNSPrefix(namespace);
    String propName = GFIProperties.getNSFullPropertyName(namespace, SUBPOOL_TOKEN);
    String poolNames = null;
    String propValue = null;

    // First, check if there is a set of pools
    synchronized (properties) {
      poolNames = properties.getProperty(propName);
    }

    // If pool names are set, then call parseProperties() recursively on each of the sub pools
    if (poolNames != null) {
      cat.debug("Sub-pools = \"" + poolNames + "\"");

      // Initialise all space or comma delimited pools
      StringTokenizer tok = new StringTokenizer(poolNames, " ,");

      while (tok.hasMoreTokens()) {
        String singleValue = tok.nextToken();
        String subPoolNamespace = prefix + singleValue;
        parseProperties(properties, subPoolNamespace);
      }
    }

    // Otherwise, check for a connection type at this namespace
    else {
      cat.debug("Property \"" + prefix + SUBPOOL_TOKEN + "\" is not set - create pool");

      // Only create a connection pool if a namespace is set
      if (namespace != null) {
        propName = GFIProperties.getNSFullPropertyName(namespace, "connectionType");
        try {
          // A missing connectionType is printed and skipped; a duplicate pool instead throws from
          // createConnectionPool.
          propValue = GFIProperties.getNSStringProperty(properties, GFIProperties.getNSFullPropertyName(namespace, "connectionType"));
        } catch (GFIPropertiesException e) {
          e.printStackTrace();
        }
        if (propValue != null) {
          // The pool is built from the properties passed to this method.
          createConnectionPool(properties, namespace);
        }
      }

    }
  }

  /**
   * Create a <code>GFIConnectionPool</code> and initialise it at the given namespace with the currently
   * assigned properties.
   * @throws zallarex.connections.GFIConnectionException
   */
  public GFIConnectionPool createConnectionPool(String namespace) throws GFIConnectionException {
    return createConnectionPool(getProperties(), namespace);
  }

  /**
   * Create a <code>GFIConnectionPool</code> and initialise it at the given namespace with the given
   * properties.
   * @throws zallarex.connections.GFIConnectionException
   */
  private GFIConnectionPool createConnectionPool(Properties properties, String namespace) throws GFIConnectionException {
    // A null namespace yields no pool and no exception.
    if (namespace == null) {
      return null;
    }

    cat.debug("Creating GFIConnectionPool for namespace \"" + namespace + "\"");

    // First check to see if a GFIConnectionPool already exists at this namespace
    GFIConnectionPool cPool = null;
    synchronized (_connectionPools) {
      cPool = (GFIConnectionPool)_connectionPools.get(namespace);
    }

    // Each namespace may hold only one pool; a second creation is an error.
    if (cPool != null) {
      cat.error("GFIConnectionPool already exists for namespace \"" + namespace + "\"");
      throw new GFIConnectionException("GFIConnectionPool already exists for namespace \"" + namespace + "\"");
    }

    // Next check to properties are assigned at this namespace
    if (properties == null) {
      cat.error("No properties set for namespace \"" + namespace + "\"");
      throw new GFIConnectionException("No properties set for namespace \"" + namespace + "\"");
    }

    // Create the pool object
    cPool = new GFIConnectionPool(properties, namespace);

    // Store a reference to the connection pool
    synchronized (_connectionPools) {
      _connectionPools.put(namespace, cPool);
    }

    return cPool;
  }

  /**
   * Removes reference to the <code>GFIConnectionPool</code> at a given namespace from the manager
   * @param namespace
   */
  public GFIConnectionPool removeConnectionPool(String namespace) {
    GFIConnectionPool pool;
    synchronized (_connectionPools) {
      pool = (GFIConnectionPool)_connectionPools.remove(namespace);
    }
    return pool;
  }

  /**
   * Destroys a <code>GFIConnectionPool</code> at the specified namespace, and removes the associated pool
   * reference.
   * @param namespace
   */
  public void destroyConnectionPool(String namespace) {
    // The reference is removed before the pool is destroyed.
    GFIConnectionPool pool = removeConnectionPool(namespace);
    pool.destroyPool();
  }

  /**
  * Sets the namespace
  * @param namespace namespace
  */
  public void setNamespace(String namespace) {
    _namespace = namespace;
  }

  /**
  * Gets the namespace
  * @return namespace
  */
  public String getNamespace() {
    return _namespace;
  }

  /**
   * Get the <code>GFIConnectionPool</code> at the specified namespace
   * @param namespace
   */
  public GFIConnectionPool getConnectionPool(String namespace) {
    GFIConnectionPool pool;
    synchronized (_connectionPools) {
      pool = (GFIConnectionPool) _connectionPools.get(namespace);
    }
    return pool; 
  }
  
  /**
   * Displays the contents of the namespace
   * @return a representation of the structure
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append(getNamespace()).append(" = ");
    buf.append('[');
    synchronized (_connectionPools) {
      for (Enumeration keys = _connectionPools.keys(); keys.hasMoreElements();) {
        String key = (String)keys.nextElement();
        buf.append(key + "=" + _connectionPools.get(key)).append(',');
      }
    }
    buf.append(']').append(',');

    return buf.toString();
  }

  /** *****************************************************
   ** pool wrappers
   */
  public GFIConnection getConnection(String namespace, boolean newConnection) throws GFIConnectionException {
    // Get the relevent connection pool
    GFIConnectionPool cPool;
    // Pools are created on first request if parseProperties has not created them. The lookup and
    // the creation share one lock, so two first requests for a namespace make one pool.
    synchronized (_connectionPools) {
      cPool = getConnectionPool(namespace);
      if (cPool == null) {
        cPool = createConnectionPool(namespace);
      }
    }
    return cPool.getConnection(newConnection);
  }

  public GFIConnection getConnection(String namespace) throws GFIConnectionException {
    return getConnection(namespace, false);
  }

  public void releaseConnection(GFIConnection conn) throws GFIConnectionException {
    // Get the namespace from the connection
    String namespace = conn.getNamespace();

    // Get the relevent connection pool
    GFIConnectionPool cPool = getConnectionPool(namespace);

    if (cPool == null) {
      cat.error("There is no GFIConnectionPool at namespace \"" + namespace + "\"");
      throw new GFIConnectionException("There is no GFIConnectionPool at namespace \"" + namespace + "\"");
    }

    // Release the connection to the pool
    cPool.releaseConnection(conn);
  }

  // *******************************************************

  public void setProperties(Properties properties) {
    _properties = properties;
  }

  public Properties getProperties() {
    Properties properties = _properties;
    if (properties == null) {
      return null;
    }
    synchronized (properties) {
      properties = _properties;
    }
    return properties;
  }

  /**
   * Closes all Pools at all namespaces and clears the local references.
   */
  public void destroy() {
    // Runs from the shutdown hook as well as on direct calls.
    synchronized (_connectionPools) {
      // Destroy all Pools and clear all local references
      for (Enumeration e = _connectionPools.keys(); e.hasMoreElements();) {
        String namespace = (String)e.nextElement();
        destroyConnectionPool(namespace);
      }
      _connectionPools.clear();
    }
  }

  public void finalize(){
       destroy();
  }


  static org.apache.log4j.Logger cat = org.apache.log4j.Logger.getLogger(GFIConnectionPoolManager.class.getName());
}
