package com.ralbenia.rds.client.queryservice.providers;

import com.ralbenia.rds.client.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * An abstract class that represents a QueryService
 * and manages product group/product types
 *
 */
public abstract class RDSQueryServiceProvider implements QueryServiceProvider {
  private static final Logger logger = Logger.getLogger(RDSQueryServiceProvider.class.getName());

  protected String providerName;
  protected Properties configProperties; // configuration properties

  protected Map productGroups; // the supported product groups as a
  // map of product group name to a list
  // of supported product types

  public RDSQueryServiceProvider(String providerName, Properties props) {
    // A null props fails here with NullPointerException inside initializeProductGroups.
    logger.info("Initializing RDSQueryServiceProvider");
    
    // Both fields must be assigned before initializeProductGroups, which reads them.
    this.providerName = providerName;
    this.configProperties = props;

    // initialize the provider product groups
    initializeProductGroups();

    logger.info("Initialization complete for RDSQueryServiceProvider");
  }

  private void initializeProductGroups() {
    logger.info("Initializing Product Groups");
    
    productGroups = new HashMap();

    // first get the cache property prefix
    String cachePropertyPrefix = "rds.client." + providerName + ".cache.";

    logger.debug("Cache property prefix is: " + cachePropertyPrefix);

    // retrieve the group names
    Iterator it = this.configProperties.keySet().iterator();
    while (it.hasNext()) {
      String property = (String) it.next();
      // The property value, not the key, names the group. For example, rds.client.P.cache.g1=Bond
      // adds group Bond. The exclusions match anywhere in the key, and duplicate values collapse
      // to one group, which starts with a null type list.
      if (property.startsWith(cachePropertyPrefix)
          && (property.indexOf(".types") == -1)
          && (property.indexOf(".indexhelper") == -1)
          && (property.indexOf(".producttype.method") == -1)
          && (property.indexOf(".class") == -1)) {
        String productGroupName = (String) this.configProperties.get(property);
        logger.debug("Product Group Name is: " + productGroupName);
        productGroups.put(productGroupName, null);
      }

    }

    // now retrieve the product types for each group
    logger.info("Initializing Product Types for each Product Group");
    
    // Replacing the value of an existing key is not a structural change, so this loop does not
    // trigger ConcurrentModificationException.
    it = productGroups.keySet().iterator();
    while (it.hasNext()) {
      String productGroupName = (String) it.next();

      // retrieve the types for the specified product group
      String cacheProdTypePropName = cachePropertyPrefix + productGroupName
          + ".types";
      logger.debug("Cache product type property prefix is: "
          + cacheProdTypePropName);

      Iterator it2 = this.configProperties.keySet().iterator();
      while (it2.hasNext()) {
        String property = (String) it2.next();
        // This is a prefix match, so a key such as ...Bond.types2 also counts. When several keys
        // match, the last one iterated wins, and HashMap order is unspecified.
        if (property.startsWith(cacheProdTypePropName)) {
          String typesString = (String) this.configProperties.get(property);
          logger.debug("Product types string is: " + typesString);

          // parse the types string and add to the appropriate group
          productGroups.put(productGroupName, StringUtils.parseString(
              typesString, " "));
        }
      }
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralbenia.rds.client.queryservice.providers.QueryServiceProvider#getSupportedProductGroups()
   */
  public Set getSupportedProductGroups() {
    // This returns the live key set backed by productGroups, not a copy.
    return productGroups.keySet();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralbenia.rds.client.queryservice.providers.QueryServiceProvider#getSupportedProductTypes(java.lang.String)
   */
  public List getSupportedProductTypes(String productGroupName) {
    // Returns null for an unknown group and for a group that has no .types property.
    return (List) productGroups.get(productGroupName);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ralbenia.rds.client.queryservice.providers.QueryServiceProvider#getName()
   */
  public String getName() {
    return this.providerName;
  }

  protected Properties getConfigProperties() {
    return this.configProperties;
  }
  
}
