package zallarex.connections;

import zallarex.properties.GFIPollable;
import zallarex.properties.GFIProperties;
import zallarex.properties.GFIPropertiesException;
import zallarex.properties.GFISimplePoller;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * sets up a connection pool for ZallaRex.If a connection is already present the pool sets up a
 * reference to the same connection.Otherwise new connections are created until the minimum required is present in the pool.
 * If the pre-initialised connections are still inactive, new connections are created until
 * the maximum number of required connections is reached
 *
 */

public class GFIConnectionPool {
   static Logger cat = Logger.getLogger(GFIConnectionPool.class.getName());

  /** list of ready connections
     */
   private List availableConnections=new ArrayList(1);

 /** list of connections in use
     */

   private List lockedConnections=new ArrayList(1);

  /** minimum number of connections
     */
   private int min;

  /** max number of connections
     */
   private int max;

  /** currently checked out connections
     */
   private int checkedOut;

  /** max number of attempts to obtain new connections
     */
   private int maxAttempts;

  /** interval between additional connection creation attempts
     */
   private long attemptInterval;

  /** connection timeout - idle pooled connections are closed after this time
     */
    private long timeout;

  /** is the connection pool destroyed ?
     */
   private boolean destroyed=false;

  /**  connection properties
     */
   private Properties p;


   /**  connection type
     */
   private String type;

  /** namespace
     */
   private String namespace;

  /** one shared poller to cleanup connections
     */
   private static GFISimplePoller timeoutThread = null;

  /** connectionCleanup Object
   */
   private static ConnectionCleanup cleanup = null;

  /** token for timeout polling
   */
  public static final String TIMEOUT_POLL_TOKEN = "GFIConnectionPool.timeoutPoll";

  /** default timeout poll (30secs)
   */
  public static final int DEFAULT_TIMEOUT_POLL = 30000;


  /**
    * constructor used only in conjunction with JDBC connection pool
    * @param type String containing the connection type
    * @param p connection properties
    * @param max maximum number of connections to be created
    * @param maxAttempts max number of attempts to create new connections
    * @param attemptInterval interval between attempts
    */
   public GFIConnectionPool(java.lang.String type, Properties p, int max, int maxAttempts, long attemptInterval){
     // Min 0 and timeout 0 mean no pre-loaded connections and no idle closing; the namespace is
     // null.
     this(type, p, null, 0, max, maxAttempts, attemptInterval, 0L);
   }

  /**
    * a connection pool which keeps a minimum number of connections open, without being too greedy.
    * any shared connections are closed beyond the min connection set.
    * @param type String containing the connection type
    * @param p connection properties
    * @param namespace namespace
    * @param min minimum number of connections
    * @param max maximum number of connections to be created
    * @param maxAttempts max number of attempts to create new connections
    * @param attemptInterval interval between attempts in milliseconds
    * @param timeout timeout for connection - closed if unused
    */
  public GFIConnectionPool(String type, Properties p, String namespace, int min,
                            int max, int maxAttempts, long attemptInterval, long timeout)
  {
    init(type, p, namespace, min, max, maxAttempts, attemptInterval, timeout);
  }

  /**
    * initialiser
    */
  private void init(String type, Properties p, String namespace, int min,
                            int max, int maxAttempts, long attemptInterval, long timeout)
  {
	this.type = type;

	this.p = p;

    this.min = min;

    this.max = max;

    this.maxAttempts=maxAttempts;

    this.attemptInterval=attemptInterval;

    this.timeout=timeout;

    this.namespace=namespace;

    // Pre-loading checks out min connections before releasing any; once max are out,
    // tryGetConnection returns null and getConnection waits, so min > max (with max > 0) blocks
    // this constructor.
    if (min > max) {
      cat.warn("minConnections(" + min + ") > maxConnections(" + max + ") - pre-load will hang!");
    }

    // create a cleanup object (one ever needed)
    if (cleanup == null) {
      cleanup = new ConnectionCleanup();
    }
    cleanup.addPool(this);

    // create a timeout polling thread (1 ever needed)
    if ((timeoutThread == null) && (timeout > 0)) {
      timeoutThread = new GFISimplePoller("GFIConnectionPoolTimeout", cleanup, p, TIMEOUT_POLL_TOKEN, DEFAULT_TIMEOUT_POLL);
      timeoutThread.start();
    }

	// initialise with min connections.
    GFIConnection[] connArray = new GFIConnection[min];
	try {
      // All min connections are checked out before any is released, because tryGetConnection
      // reuses available connections first; releasing inside this loop would hand back the same
      // connection each time.
      for (int ii=0; ii<min; ii++) {
        connArray[ii] = getConnection(true);
      }

      // And immediately release them to the pool as available
      for (int ii=0; ii<min; ii++) {
        // Each release moves a connection to the available list and brings checkedOut back down.
        releaseConnection(connArray[ii]);
      }

    }
    catch (GFIConnectionException e) {
      // A pre-load failure is only logged; the pool is still constructed, with the connections
      // already made released to it.
      cat.error("Unable to pre-init connection: " + e.getMessage());
      for (int ii=0; ii<min && connArray[ii] != null; ii++) {
        releaseConnection(connArray[ii]);
      }
    }

  }

  /**
   * constructer based on a set of properties
   * @param p Properties of the connection pool
   */
  public GFIConnectionPool(Properties p) throws GFIConnectionException {
    this(p, null);
  }

  /**
  * constructer based on a set of properties and a namespace
  * @param p Properties of the connection pool
  * @param namespace namespace
  */
  public GFIConnectionPool(Properties p, String namespace) throws GFIConnectionException {
    String propName;
    String propValue;

    // If any required property is missing, init is skipped and the error is logged and thrown.
    try {
      // get the property value itself (with namespace)
      propName = GFIProperties.getNSFullPropertyName(namespace, "connectionType");
      propValue = GFIProperties.getNSStringProperty(p, propName);

      // Only connectionTimeout has a default; min, max, attempts and interval must be present.
      init(propValue,
        p,
        namespace,  // properties namespace
        GFIProperties.getNSIntProperty(p,
          GFIProperties.getNSFullPropertyName(namespace, "minConnections")),
        GFIProperties.getNSIntProperty(p,
          GFIProperties.getNSFullPropertyName(namespace, "maxConnections")),
        GFIProperties.getNSIntProperty(p,
          GFIProperties.getNSFullPropertyName(namespace, "maxAttempts")),
        GFIProperties.getNSIntProperty(p,
          GFIProperties.getNSFullPropertyName(namespace, "attemptInterval")),
        GFIProperties.getNSIntProperty(p,
          GFIProperties.getNSFullPropertyName(namespace, "connectionTimeout"), 0) // don't timeout if unset
      );
    }
    catch (GFIPropertiesException e) {
      cat.error(e.getMessage());
      throw new GFIConnectionException(e);
    }
  }

   /**
    * return a connection to the pool
    * @param conn a gficonnection
    */
   public synchronized void releaseConnection(GFIConnection conn){
    // Connections are matched by identity and must be released by the thread that checked them
    // out. A thread that shared one connection through getConnection(false) must release it once
    // per call; only the last release returns it to the pool.
    cat.debug("RELEASES: " + conn);
      Thread thread= Thread.currentThread();
      for (ListIterator i= lockedConnections.listIterator();i.hasNext();){
         ConnectionHolder holder= (ConnectionHolder)i.next();
         if (holder.conn==conn){
           if (holder.thread==thread){
              cat.debug("RefCount-- = " + holder.refCount);
              if (holder.refCount>1){
                 holder.refCount--;
                 return;
              }
              else{
                 synchronized (lockedConnections){
                   cat.debug("Off Q");
                   i.remove();
                 }
                 // Resets the idle timestamp that closeInactiveConnections compares with the
                 // timeout.
                 holder.touch();
                synchronized(availableConnections){
                  // Added at the head, and tryGetConnection takes from the head, so the most
                  // recently used connection is reused first and older ones can age past the
                  // timeout.
                  availableConnections.add(0, holder);
                }
                checkedOut--;
                 // Once destroyed, each returned connection is closed straight away by running
                 // destroyPool again.
                 if (destroyed){
                    destroyPool();
                 }

                 // Wakes threads waiting in getConnection for a free connection.
                 notifyAll();
                 return;
              }
           }
           else{
              // A release from another thread throws, and the connection stays checked out.
              cat.error("Thread "+thread+" not owner of connection "+conn);
              cat.debug("ERROR: Owner: " + holder.thread.getName());
              throw new IllegalStateException ("Thread " +thread+" not owner of connection "+conn);
           }
       }
    }
    // Reached for null, for a connection from another pool, or for one already fully released.
    cat.error("GFIConnection "+conn+" not part of the connection pool");
    throw new IllegalStateException ("GFIConnection "+conn+" not part of the connection pool");
  }

   /** returns a connection to the client, or null if none is available
     */

   private synchronized GFIConnection tryGetConnection() throws GFIConnectionException{

      GFIConnection conn=null;
      ConnectionHolder holder= null;

      synchronized(availableConnections){
          // Available connections are reused before any new connection is created; a new one is
          // created only while fewer than max are checked out.
          if (availableConnections.size()>0){
             holder=(ConnectionHolder)availableConnections.remove(0);
             conn=holder.conn;
          }
          else if(max<=0 || checkedOut<max){
             // Connection creation may sleep and retry while this thread holds the pool monitor,
             // which holds up every other caller of the pool.
             conn=newConnection();
             holder = new ConnectionHolder(Thread.currentThread(), conn);
          }
       }
      // a closed connection is dropped and another one is fetched
      if(conn != null && conn.isClosed()){
         cat.warn("Inactive Connection. Re-Initializing");
         // The dropped holder was never counted in checkedOut, so the count stays correct; each
         // closed connection met adds one level of recursion.
         return tryGetConnection();
      }

      if (conn == null) { cat.warn("no conn available , returning null "); }

      // Populate the connection holder
      if (holder != null) {
        // A reused holder is rebound to the calling thread; its refCount is already 1, because
        // holders only reach the available list when their count is 1.
        holder.thread = Thread.currentThread();
        synchronized (lockedConnections) {
          lockedConnections.add(holder);
        }
        // checkedOut counts the holders in lockedConnections and is compared with max.
        checkedOut++;
      }

      return conn;
   }

   /**
     * wait until a connection can be obtained from the pool. Throws
     * and exception if the required connection cannot be created
     * @param newConnection true if a new connection is required. Otherwise connections are shared.
     * @return a connection from the pool
     * @exception zallarex.connections.GFIConnectionException
     */
   public synchronized GFIConnection getConnection(boolean newConnection) throws GFIConnectionException{

      if (destroyed){
         cat.error("Connection Pool was destroyed");
         throw new IllegalStateException("Connection Pool was destroyed");
      }

     // First check if this thread already has a connection
     if (!newConnection) {
       Thread thread=Thread.currentThread();
       for (ListIterator i = lockedConnections.listIterator();i.hasNext();){
         ConnectionHolder holder=(ConnectionHolder)i.next();
         if (holder.thread==thread){
           // Increase reference count and return same connection
           holder.refCount++;
           cat.debug("RefCount++ = " + holder.refCount);
           cat.warn ("Thread "+thread+" asking for another connection. Returning the same connection: " + holder.conn);
           return holder.conn;
         }
       }
     }

       GFIConnection conn=null;

       int attempt=1;

       // wait() releases the pool monitor until releaseConnection calls notifyAll; interrupts are
       // ignored, and the loop only ends with a connection or a creation exception.
       while ((conn=tryGetConnection())==null){
            try{
                wait();
            }
            catch (InterruptedException e){}

            attempt++;
       }
      cat.debug("GOT: " + conn);
      return conn;
   }

   /**
    * Shares the calling thread's existing connection if it already has one.
    */
   public synchronized GFIConnection getConnection() throws GFIConnectionException{
     return getConnection(false);
   }

  /** closes all connections and destroys the pool
   */
   public synchronized void destroyPool(){

     // Unregistering stops idle sweeps. Only available connections are closed here; checked-out
     // ones are closed when released, because release sees the destroyed flag.
     cleanup.removePool(this);

     synchronized(availableConnections){
        destroyed=true;
        for (Iterator i= availableConnections.listIterator();i.hasNext();){
            ConnectionHolder holder=(ConnectionHolder)i.next();
            GFIConnection conn=holder.conn;
            try{ conn.close(); }
            catch(GFIConnectionException e){}
            i.remove();
        }
     }
   }

  /**
    * creates a connection
    * @return connection  a GFIConnection
    */
   private GFIConnection newConnection() throws GFIConnectionException{

       // maxAttempts is the total number of tries, with a sleep after every failure, including the
       // last. For example, maxAttempts 3 and attemptInterval 1000 give 3 tries and about 3
       // seconds of sleep before the exception. With maxAttempts 0 or less, the loop still stops
       // after the first failure.
       int attemptNum=0;


       while (true){
        try{
            GFIConnection conn=GFIConnectionFactory.createConnection(type, p, namespace);
            cat.info("New connection returned: " + conn);
            return conn;
        }
        catch(GFIConnectionException e) {
          cat.warn("New Connection Attempt Number : " + attemptNum + " failed ",e);
          attemptNum++;
          try{
              Thread.sleep(attemptInterval);
          }
          catch(InterruptedException ex){}
          if (attemptNum>=maxAttempts) {
            cat.error("Unable to create new connection");
            throw new GFIConnectionException("Unable to create new connection");
          }
        }
      }
   }

   /**
    * the activity timeout thread will kick in theconnection timeout time interval closing
    * inactive connections if mininmum client requirements are satisfied.
    */
   private void closeInactiveConnections() {

     // A timeout of 0 or less disables idle closing for this pool.
     if (timeout <= 0) {
       return;
     }

     // grab all connections for protection here
     synchronized (lockedConnections) {
      synchronized(availableConnections) {
        int availCount = availableConnections.size();
        // The floor counts in-use connections too. For example, with min 2, one locked and three
        // idle available, two are closed, leaving one available and one locked.
        int heldCount = lockedConnections.size() + availCount;
        cat.debug(namespace + ": cleanup min=" + min + ", avail=" + availCount + ", held=" + heldCount);

        for (ListIterator i = availableConnections.listIterator();((heldCount > min) && i.hasNext());) {
          ConnectionHolder holder = (ConnectionHolder)i.next();
          GFIConnection conn = holder.conn;

          cat.debug("Close? "+conn);

          // close if past timeout interval.
          Date now = new Date();
          // Connections that are already closed are removed whatever their age, but only while
          // more than min are held.
          if (((now.getTime() - holder.timestamp.getTime()) > timeout) || (holder.conn.isClosed())) {
            i.remove();
            try{
              cat.debug("Closing inactive connection: " + conn);
              conn.close();
            }
            catch(GFIConnectionException e) {
              cat.warn("Unable to close connection to " + conn + ": " + e.getMessage());
            }
            heldCount--;
          }
        }
      }
    }
  }

  /**
   * returns the namespace
   * @return String containing namespace
   */
  public String getNamespace() {
    return namespace;
  }

  public void finalize(){
       destroyPool();
  }

  /*********************************************************************************************/
  private class ConnectionCleanup implements GFIPollable {

    /**
     * Registered pools are swept in turn on each poll; adding, removing and polling all lock this
     * list.
     */
    private LinkedList allPools = null;

    public ConnectionCleanup() {
      allPools = new LinkedList();
    }

    public void poll() {
      synchronized (allPools) {
        for (ListIterator li = allPools.listIterator(); li.hasNext();) {
          GFIConnectionPool pool = (GFIConnectionPool)li.next();
          pool.closeInactiveConnections();
        }
      }
    }

    public void addPool(GFIConnectionPool connPool) {
      synchronized (allPools) {
        allPools.add(connPool);
      }
    }

    public void removePool(GFIConnectionPool connPool) {
      synchronized (allPools) {
        allPools.remove(connPool);
      }
    }

    public void removeAllPools() {
      synchronized (allPools) {
        allPools.clear();
      }
    }
  }

  /*********************************************************************************************/

  private class ConnectionHolder{
    /**
     * Owning thread; only this thread may release the connection.
     */
    Thread thread;
    GFIConnection conn;
    int refCount;  //number of references from one thread
    Date timestamp;

    public ConnectionHolder(Thread thread,GFIConnection conn){
      this.thread=thread;
      this.conn=conn;
      // Starts at 1 for the checkout that created or reused the holder.
      refCount=1;

      // record the time of creation
      touch();
    }

    public void touch() {
      this.timestamp= new Date();
    }
  }
}
