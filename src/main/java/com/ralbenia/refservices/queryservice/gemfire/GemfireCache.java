/*
 * Holds one process-wide GemFire client cache that is built lazily on the first getCache call.
 * Setters, called before that first call, supply the pool, region and timeout settings, and the
 * constructor registers the single instance and a shutdown hook. connect reads the server list
 * from the configuration provider, connects a distributed system and creates the cache on it. It
 * then builds a connection pool from the host:port list and creates a distributed root region with
 * a local, data-less subregion bound to that pool. At JVM exit the hook calls disconnect, which
 * closes the cache and then the distributed system.
 */
package com.ralbenia.refservices.queryservice.gemfire;

import com.ralbenia.rds.client.config.providers.GFIConfigDataProvider;
import com.ralbenia.rds.client.util.SpringUtils;
import com.ralbenia.rds.client.util.StringUtils;
import com.gemstone.gemfire.cache.AttributesFactory;
import com.gemstone.gemfire.cache.Cache;
import com.gemstone.gemfire.cache.CacheFactory;
import com.gemstone.gemfire.cache.DataPolicy;
import com.gemstone.gemfire.cache.Region;
import com.gemstone.gemfire.cache.Scope;
import com.gemstone.gemfire.cache.client.PoolManager;
import com.gemstone.gemfire.distributed.DistributedSystem;
import com.gemstone.gemfire.internal.cache.PoolFactoryImpl;

import zallarex.entities.EntityRegisterHelper;

import java.io.File;
import java.util.Properties;

import org.apache.log4j.Logger;

/*
 * custom cache  for rds client use
 */
public class GemfireCache {

	/**
	 * Set by the constructor, so getInstance returns null until one GemfireCache has been built.
	 */
	private static GemfireCache instance;

	public static synchronized GemfireCache getInstance() {

		return instance;
	}

	// injected values

	private String cacheName;

	private String poolName;

	private String rootRegionName;

	private String subrootRegionName;

	private GFIConfigDataProvider dataProvider;

	// dynamic values

	private long idleTimeout;

	private int loadConditioningInterval;

	private int minConnections;

	private int readTimeout;

	private int retryAttempts;

	// private vars

	private Cache clientCache = null;

	private DistributedSystem ds = null;

	/**
	 * Registers this object as the singleton; a second construction throws RuntimeException
	 * because instance is already set. The name becomes the distributed system name used in
	 * connect.
	 */
	public GemfireCache(String name) {

		if (GemfireCache.getInstance() != null) {

			throw new RuntimeException(
					"This constructor should only be called once - in spring config");
		}

		instance = this;

		cacheName = name;

		// add a shutdown hook to disconnect on exit
		Runtime.getRuntime().addShutdownHook(new Thread() {

			@Override
			public void run() {
				log.info("running Shutdown hook..closing cache and DS");
				// disconnect does nothing if the cache was never created or is already closed.
				disconnect();
			}
		});
	}

	/**
	 * Builds everything only when there is no cache or it was closed, so repeated calls from
	 * getCache are cheap and a closed cache is rebuilt with the current setter values; being
	 * synchronized, two threads cannot build two caches at once.
	 */
	private final synchronized void connect() {

		if (clientCache == null || clientCache.isClosed()) {
			log.info("Creating Cache....");

			// Loading the Properties from Configuration Service

			String workspaceName =

			StringUtils.substituteEnvAppIdTitle(
					RDS_ENVIRONMENT_APPID_APPTITLE_CLIENT,
					SpringUtils.getEnvironment());
			String url = null;
			try {
				// The server list comes from the URL property under the
				// CLIENT_RDSGF_SERVER_SETTINGS alias; a failed lookup is logged, and
				// without a URL nothing is created below.
				Properties props = dataProvider.getPropertiesByAlias(
						workspaceName, CLIENT_RDSGF_SERVER_SETTINGS);
				url = props.getProperty("URL");
			} catch (Exception ex) {
				log.info(
						"Exception occured while reading and setting Gemfire URL from Configuration service:",
						ex);
			}
			if (url == null) {
				throw new IllegalStateException("No Gemfire URL under "
						+ CLIENT_RDSGF_SERVER_SETTINGS + " of " + workspaceName);
			}

			// set required client side properties
			Properties dsProps = new Properties();
			dsProps.setProperty("name", cacheName);
			dsProps.setProperty("mcast-port", "0");
			// Requires the rds.env system property to be set; only the exact value PROD selects a
			// production license, any other value development.
			dsProps.setProperty("license-type",
					System.getProperty(RDS_ENV).equals("PROD") ? "production"
							: "development");

			// check to see if the license was set as a system property
			// if it wasn't then we've got to try to locate it based on our
			// assumptions
			if (System.getProperty(GEMFIRE_LICENSE_FILE) == null
					&& "\\".equals(System.getProperty("file.separator"))) {
				// Paths are tried in this order and the first readable file wins; if none is
				// readable, no license-file property is set.
				final String[] envs = { "PROD", "UA", "INTG", "DEV" };

				for (int x = 0; x < envs.length; x++) {
					String licenseFile = "C:\\Documents and Settings\\"
							+ System.getProperty("user.name")
							+ "\\gfidesktop\\shared\\applications\\" + envs[x]
							+ "\\148181\\Toolbar\\nativelib\\gemfire\\"
							+ GEMFIRE_LICENSE_ZIP;

					File file = new File(licenseFile);

					if (file.canRead()) {
						// if we found one (in order)then set it to the use this
						// one
						dsProps.setProperty("license-file", licenseFile);
						break;
					}
				}
			}

			// The cache below is created on this distributed system, and disconnect later tears
			// down both.
			ds = DistributedSystem.connect(dsProps);

			// register the entity class ids
			EntityRegisterHelper erh = new EntityRegisterHelper();
			erh.registerClassIds();

			clientCache = CacheFactory.create(ds);

			log.info("Cache[" + cacheName + "] created..... ");

			PoolFactoryImpl pfImpl = (PoolFactoryImpl) PoolManager
					.createFactory();

			// These setter values configure the factory before create(poolName) below builds the
			// pool from it.
			pfImpl.setIdleTimeout(idleTimeout);

			pfImpl.setLoadConditioningInterval(loadConditioningInterval);

			pfImpl.setMinConnections(minConnections);

			pfImpl.setReadTimeout(readTimeout);

			pfImpl.setRetryAttempts(retryAttempts);

			// URL is a comma separated list of host:port entries
			String[] splitComma = url.split(",");

			// For example, URL "hostA:40404,hostB:40405" adds two servers; each entry needs a
			// host, a colon and a decimal port, or the index access or Integer parse fails.
			for (int i = 0; i < splitComma.length; i++) {

				String[] splitColon = splitComma[i].split(":");

				log.info("Adding " + (i + 1) + " servername["
						+ splitColon[HOST_INDEX] + "] and port["
						+ splitColon[PORT_INDEX] + "] to connection pool["
						+ poolName + "]");

				pfImpl.addServer(splitColon[HOST_INDEX],
						new Integer(splitColon[PORT_INDEX]));
			}

			pfImpl.create(poolName);

			AttributesFactory factory = new AttributesFactory();
			factory.setScope(Scope.DISTRIBUTED_ACK);
			factory.setDataPolicy(DataPolicy.NORMAL);

			// getCache re-enters connect, but clientCache is already set and open, so the nested
			// call returns the same cache; the lock is reentrant.
			Region region = getCache().createRegion(this.rootRegionName,
					factory.create());
			log.info("Root region [" + this.rootRegionName + "] created..... ");

			factory = new AttributesFactory();

			// The subregion is local and keeps no data, so its reads go to the servers through the
			// pool created above.
			factory.setScope(Scope.LOCAL);

			factory.setDataPolicy(DataPolicy.EMPTY);

			factory.setPoolName(poolName);

			region.createSubregion(subrootRegionName, factory.create());

			log.info("SubRoot region [" + this.subrootRegionName
					+ "] created..... ");

			log.info("-------------------- Client Cache Info  ------------------");
			log.info("Cache Name [" + cacheName + "]");
			log.info("Pool Name  [" + poolName + "]");
			log.info("ROOT REGION [" + this.rootRegionName + "]");
			log.info("SUB ROOT REGION [" + this.subrootRegionName + "]");
			log.info("SERVER INFO ["
					+ pfImpl.getPoolAttributes().servers.toString() + "]");
			log.info("-------------------- Client Cache Info  ------------------");

		}
	}

	/**
	 * The first caller pays for building the cache; later callers get the existing one.
	 */
	public Cache getCache() {

		this.connect();

		return clientCache;
	}

	/**
	 * Closes the cache before disconnecting the distributed system it was created on.
	 */
	final void disconnect() {

		if (clientCache != null && !clientCache.isClosed()) {
			clientCache.close();
			ds.disconnect();
		}
	}

	public void setDataProvider(GFIConfigDataProvider provider) {

		this.dataProvider = provider;
	}

	public void setPoolName(String poolName) {

		this.poolName = poolName;
	}

	public void setRootRegionName(String name) {

		this.rootRegionName = name;
	}

	public void setSubrootRegionName(String name) {

		this.subrootRegionName = name;
	}

	/**
	 * Pool settings are read only inside connect, so changes after the cache is built apply only
	 * when a closed cache is rebuilt.
	 */
	public void setIdleTimeout(long idleTimeout) {

		this.idleTimeout = idleTimeout;
	}

	public void setLoadConditioningInterval(int loadConditioningInterval) {

		this.loadConditioningInterval = loadConditioningInterval;
	}

	public void setMinConnections(int minConnections) {

		this.minConnections = minConnections;
	}

	public void setReadTimeout(int readTimeout) {

		this.readTimeout = readTimeout;
	}

	public void setRetryAttempts(int retryAttempts) {

		this.retryAttempts = retryAttempts;
	}

	private static final String CLIENT_RDSGF_SERVER_SETTINGS = "CLIENT_RDSGF_SERVER_SETTINGS";

	private static final String RDS_ENVIRONMENT_APPID_APPTITLE_CLIENT = "RDS_ENVIRONMENT_APPID_APPTITLE_CLIENT";

	private static final String RDS_ENV = "rds.env";

	/**
	 * Positions in a host:port entry after splitting on a colon.
	 */
	private static final int PORT_INDEX = 1;

	private static final int HOST_INDEX = 0;

	private static final String GEMFIRE_LICENSE_FILE = "gemfire.license-file";

	private static final String GEMFIRE_LICENSE_ZIP = "gemfireLicense.zip";

	static final Logger log = Logger.getLogger(GemfireCache.class);

}
