/*
 * Command-line check of cache health on a WebLogic server over JMX, configured by a
 * per-environment properties file. main picks the environment (INTG by default, otherwise the
 * first argument upper-cased), then init loads jmxchecking_<ENV>.properties, connects through JNDI
 * over t3 and keeps the MBeanServer. checkSize compares each listed cache's size with its
 * configured bounds, and checkStatus asks a monitor MBean for each cache's initialization status.
 * Both checks rely on the properties and server that init stores, so setEnv and init must run
 * first; each check visits every cache before returning one combined result.
 */
package com.ralbenia.rds.test;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;

import weblogic.management.MBeanHome;

public class JMXChecking
{
  private String uri;
  private String domain;
  private String caches;
  private String statusMonitor;
  private String perfMonitor;

  private String env;
  private MBeanServer server;
  private Properties props;

  public static void main(String args[]) throws Exception
  {
    String senv = "";
    if (args.length < 1) {
      System.out.println("env has not been set, use INTG as default env");
      senv = "INTG";
    }
    else
    {
      senv = args[0].toUpperCase();
    }

    JMXChecking jck = new JMXChecking();
    jck.setEnv(senv);

    // Both checks run even when the size check fails, so the summary reports on size and status
    // separately.
    jck.init();
    boolean sizepass = jck.checkSize();
    boolean statuspass = jck.checkStatus();
    System.out.println("\n\n RESULT:");
    if(sizepass)
    {
    	System.out.println("--PASSED--  Cache size checking passed");
    }
    else
    {
    	System.out.println("--FAIL--  Cache Size checking failed, please refer to the log");
    }
    if(statuspass)
    {
    	System.out.println("--PASSED--  Cache status checking passed");
    }
    else
    {
    	System.out.println("--FAIL--  Cache status checking failed, please refer to the log");
    }
  }

  /**
   * Returns whether base lies within [min, max] inclusive, where a negative bound turns that side
   * of the check off. For example base 5 with min 0 and max 3 fails on the upper bound, while base
   * 5 with min 0 and max -1 passes.
   */
  public static boolean checkingNormal(int base, int min, int max)
  {
    if ((min >= 0) && (base < min)) {
      return false;
    }

    if ((max >= 0) && (base > max)) {
      return false;
    }

    return true;
  }

  public void init() throws Exception
  {
    // The resource name is built from env, so setEnv must come first; env INTG reads
    // jmxchecking_INTG.properties.
    InputStream configIs = JMXChecking.class.getClassLoader().getResourceAsStream("jmxchecking_" + env + ".properties");

    this.props = new Properties();
    this.props.load(configIs);

    this.uri = this.props.getProperty("mbeanhost");
    this.domain = this.props.getProperty("domain");
    this.caches = this.props.getProperty("caches");
    this.statusMonitor = this.props.getProperty("statusMonitor");
    this.perfMonitor = this.props.getProperty("perfMonitor");

    System.out.println("uri=" + this.uri);
    System.out.println("domain=" + this.domain);
    System.out.println("caches=" + this.caches);
    System.out.println("\n");

    Hashtable env = new Hashtable();

    env.put("java.naming.factory.initial", "weblogic.jndi.WLInitialContextFactory");

    env.put("java.naming.provider.url", "t3://" + this.uri);
    InitialContext ctx = new InitialContext(env);

    MBeanHome bh = (MBeanHome)ctx.lookup("weblogic.management.home.localhome");

    this.server = bh.getMBeanServer();
  }

  public boolean checkSize() throws Exception
  {
    boolean sizepass = true;

    // The caches property is a colon-separated list, so a:b yields the cache names a and b.
    String[] cacheNames = this.caches.split("[:]");

    Map onMap = new HashMap();

    for (int i = 0; i < cacheNames.length; ++i) {
      ObjectName on = new ObjectName("Cache Names:name=" + cacheNames[i]);
      onMap.put(cacheNames[i], on);
    }

    for (int i = 0; i < cacheNames.length; ++i) {
      ObjectName on = (ObjectName)onMap.get(cacheNames[i]);

      // Calls the MBean's no-argument size operation; the result is cast, so it must be an
      // Integer.
      Integer isize = (Integer)this.server.invoke(on, "size", new Object[0], new String[0]);

      int size = isize.intValue();

      // A missing or non-numeric <cache>.minsize or <cache>.maxsize raises NumberFormatException;
      // a negative value disables that bound.
      int ckmin = new Integer(this.props.getProperty(cacheNames[i] + ".minsize")).intValue();
      int ckmax = new Integer(this.props.getProperty(cacheNames[i] + ".maxsize")).intValue();

      boolean isNormal = checkingNormal(size, ckmin, ckmax);
      // A failure only clears the flag, so the loop still prints a line for every cache.
      if (!isNormal) {
        sizepass = false;
      }
      System.out.println((isNormal ? "NORMAL" : "ABNORMAL") + " -> " + cacheNames[i] + " [" + size + "], " + (isNormal ? "IN [" : "NIN [") + ckmin + "," + ckmax + "]");
    }
    return sizepass;
  }

  public boolean checkStatus()
    throws Exception
  {
    boolean statuspass = true;
    String[] cacheNames = this.caches.split("[:]");

    System.out.println("\n\n\nChecking cache status...");
    // A single monitor MBean, named by the statusMonitor property, answers for all caches through
    // its getCacheInitStatus(String) operation.
    ObjectName statusMonitorON = new ObjectName("Monitor:name=" + this.statusMonitor);
    for (int i = 0; i < cacheNames.length; ++i)
    {
      String statusDesc = (String)this.server.invoke(statusMonitorON, "getCacheInitStatus", new Object[] { cacheNames[i] }, new String[] { "java.lang.String" });

      // NotInitialized must be tested before Initialized, because the text NotInitialized contains
      // Initialized and would otherwise count as normal.
      if ((statusDesc.indexOf("NotInitialized") >= 0) || (statusDesc.indexOf("Initializing") >= 0))
      {
        statuspass = false;
        System.out.println("ABNORMAL -> " + cacheNames[i] );
        System.out.println(statusDesc);
      }
      else if (statusDesc.indexOf("Initialized") >= 0)
      {
        System.out.println("NORMAL -> " + cacheNames[i] );
      }
      else {
        statuspass = false;
        System.out.println("ABNORMAL -> " + cacheNames[i] + " other abnormal");
        System.out.println(statusDesc);
      }
    }

    return statuspass;
  }

  public String getEnv()
  {
    return this.env;
  }

  public void setEnv(String env) {
    this.env = env;
  }
}
