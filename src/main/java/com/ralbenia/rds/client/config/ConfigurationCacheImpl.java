package com.ralbenia.rds.client.config;

import com.ralbenia.rds.client.config.providers.ConfigurationDataProvider;
import com.ralbenia.rds.client.exception.RDSClientInitializationException;
import com.ralbenia.rds.client.util.StringUtils;

import java.util.List;
import java.util.Properties;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Implementation of the configuration cache.
 *
 *
 */
public class ConfigurationCacheImpl extends PropertyCacheImpl {

    private static final Logger logger = Logger.getLogger(ConfigurationCacheImpl.class);

    /** Semaphore used to synchronize updater thread startup */
    private static final Object semaphore = new Object();


    /**
     * It is possible for this class to be instantiated when logging is not yet initialized.
     * This will cause logging statements from this class to be missed
     */
    static
    {
        // Sets up console logging only when the root logger has no appenders, so an existing log4j
        // setup is left untouched.
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements()) {
            BasicConfigurator.configure();
            Logger.getRootLogger().setLevel(Level.INFO);
        }
    }


    /** Field dataProvider */
    private ConfigurationDataProvider dataProvider;


   /**
    * The background thread used for property updates.
    * This will only get instantiated if the data provider supports updates
    * and the rds.configupdate.thread system property is "true"
    */
   protected Thread updater;

    /**
     * Constructor ConfigurationCacheImpl
     *
     * @param provider
     *
     * @throws RDSClientInitializationException
     *
     */
    public ConfigurationCacheImpl(ConfigurationDataProvider provider) throws RDSClientInitializationException {
        super("ConfigurationCache");

        logger.info("Creating configuration cache with data provider:" + provider);

        this.dataProvider = provider;
    }

    /**
     * Method initialize
     *
     * @throws RDSClientInitializationException
     *
     */
    @Override
    public void initialize() throws RDSClientInitializationException {
        if (dataProvider == null) {
            throw new RDSClientInitializationException("Data provider is NULL");
        }
        Properties props = dataProvider.getAllItems();

        // A null result leaves the cache unchanged; overrideAll also ignores an empty set.
        if (props != null) {
            super.overrideAll(props);
        }

        //check for the Background Thread property
        String backgroundThread = System.getProperty("rds.configupdate.thread", "false");
        // The updater starts only if the provider supports updates and rds.configupdate.thread is
        // exactly "true" (case-sensitive).
        if (updater == null && dataProvider.supportUpdates() && "true".equals(backgroundThread)) {
            logger.debug("Background update thread will be used for configuration updates");
            // Re-checked under the lock so concurrent initialize calls start at most one thread
            // for this instance.
            synchronized (ConfigurationCacheImpl.semaphore) {
                if (updater == null) {
                    // The interval is in seconds. A missing or non-numeric value reads as 0 and is
                    // raised to 600 by PropertyCacheUpdater.
                    updater = new Thread(new PropertyCacheUpdater(getIntPropertyValue("rds.config.update.interval")));
                    updater.start();
                }
            }
        } else {
            logger.debug("Background update thread will NOT be used for configuration updates");
        }
    }

    /**
     * Method getConfigurationProvider
     *
     * @return ConfigurationDataProvider
     *
     */
    public ConfigurationDataProvider getConfigurationProvider() {
        return dataProvider;
    }

    /**
     * Method setConfigurationProvider
     *
     * @param provider
     *
     */
    public void setConfigurationProvider(ConfigurationDataProvider provider) {
        this.dataProvider = provider;
    }

    /**
     * Method reloadCache
     *
     */
    public void reloadCache() {
        // Also run by the updater thread. An empty or null result leaves the current properties in
        // place.
        Properties props = dataProvider.getAllItems();
        super.overrideAll(props);
    }

    /**
     * Returns the configured environments where the client is invoked.
     *
     * @return List
     *
     */
    public List getSupportedEnvironments() {
        // Comma-separated value; null when the property is missing or not a String.
        return this.getStringPropertyValueAsList("rds.supported.environments");
    }

    /**
     * The properties for the particular environment are stored in the shared configuration cache
     * under specific keys. This method will return the appropriate prefix/key that needs
     * to be used for the specified environments
     *
     */
    public String getEnvironmentPrefix(String env) {
        // For example, "UAT" gives "rds.uat.". A null or empty env gives null.
        if (!StringUtils.isNullOrEmpty(env)) {
            return "rds." + env.toLowerCase() + ".";
        }
        return null;
    }
}
