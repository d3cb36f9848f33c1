/*
 * Spring factory bean for remote stateless session proxies that picks the JNDI provider URL from a
 * property cache before the parent class uses the environment. A system property can override the
 * URL taken from the cache. configProps and urlPropertyName must be injected before
 * setJndiEnvironment runs, because that method reads both. Lookup and create-method resolution
 * defer to the parent class.
 */
package com.ralbenia.rds.client.queryservice.providers;

import com.ralbenia.rds.client.config.PropertyCache;

import java.lang.reflect.Method;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;

import org.aopalliance.aop.AspectException;
import org.apache.log4j.Logger;
import org.springframework.ejb.access.SimpleRemoteStatelessSessionProxyFactoryBean;

public class RDSSimpleRemoteStatelessSessionProxyFactoryBean extends
    SimpleRemoteStatelessSessionProxyFactoryBean {

  private static final Logger logger = Logger.getLogger(RDSSimpleRemoteStatelessSessionProxyFactoryBean.class.getName());

  /**
   * Public key name under which the provider URL may be configured.
   */
  public final static String EJB_PROVIDER_URL_PROPERTY = "rds.client.ejbprovider.url";
  /**
   * System property whose value, when set, replaces the URL from the property cache.
   */
  private final static String EJB_URL_SYSTEM_PROPERTY = "rds.ejburl";

  private PropertyCache configProps;
  private String urlPropertyName;

  /**
   * The retry settings are only stored and exposed as bean properties here.
   */
  private int lookupRetryTimes = 3;
  private int lookupRetryInterval = 1000;
  private int lookupRetryFactor = 10;

  public void setJndiEnvironment(Properties props) {
    // Throws NullPointerException if configProps or urlPropertyName has not been set yet.
    String url = configProps.getStringPropertyValue(urlPropertyName);
    // If the system property is set, its value wins and the cache value is ignored, so
    // "-Drds.ejburl=X" makes X the URL for every bean of this type.
    if (System.getProperty(EJB_URL_SYSTEM_PROPERTY) != null) {
      url = System.getProperty(EJB_URL_SYSTEM_PROPERTY);
    }
    logger.info("EJB Provider URL >> " + url);

    // The suffix only picks which log line is written; the URL is used the same way either way.
    if (urlPropertyName.trim().endsWith("exequeryurl")) {
      logger.info("executeQuery() EJB Provider URL >> " + url);
    } else if (urlPropertyName.trim().endsWith("getbykeyurl")) {
      logger.info("getByKey() EJB Provider URL >> " + url);
    }

    // Changes the caller's Properties in place and replaces any PROVIDER_URL it already held; a
    // null url would make Properties.put throw.
    props.put(Context.PROVIDER_URL, url);
    super.setJndiEnvironment(props);
  }

  public PropertyCache getConfigProps() {
    return configProps;
  }

  public void setConfigProps(PropertyCache configProps) {
    this.configProps = configProps;
  }

  protected Object lookup() throws NamingException {
    try {
      return super.lookup();
    } catch (Exception e) {

      throw e;
    }
  }

  protected Method getCreateMethod(Object homeObject)
      throws AspectException {
    try {
      return super.getCreateMethod(homeObject);
    } catch (Exception e) {
      throw e;
    }
  }

  public int getLookupRetryFactor() {
    return lookupRetryFactor;
  }

  public void setLookupRetryFactor(int lookupRetryFactor) {
    this.lookupRetryFactor = lookupRetryFactor;
  }

  public int getLookupRetryInterval() {
    return lookupRetryInterval;
  }

  public void setLookupRetryInterval(int lookupRetryInterval) {
    this.lookupRetryInterval = lookupRetryInterval;
  }

  public int getLookupRetryTimes() {
    return lookupRetryTimes;
  }

  public void setLookupRetryTimes(int lookupRetryTimes) {
    this.lookupRetryTimes = lookupRetryTimes;
  }

  public String getUrlPropertyName() {
    return urlPropertyName;
  }

  public void setUrlPropertyName(String urlPropertyName) {
    this.urlPropertyName = urlPropertyName;
  }
  
}
