/*
 * Keeps one process-wide registry of GFIResource objects, found by name through a sorted map and
 * by position through a list. installResource adds each resource to both under the map's lock and
 * stores its list index in the resource with setLocation, so getResourceAt with that index returns
 * it again. The installConfiguredResources overloads all end in the Properties version, which
 * creates each configured class reflectively and installs it.
 */
package zallarex.rules;

import zallarex.properties.GFIProperties;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.TreeMap;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Category;
import org.apache.log4j.Priority;

public final class GFIResourceContainer {
    private static final Category cat =
    Category.getInstance(GFIResourceContainer.class.getName());

    static {        
        // Configure the logging classes
        if (! Category.getRoot().getAllAppenders().hasMoreElements()) {
            // Sets up console logging only when the root category has no appenders yet, then
            // raises the root threshold to WARN, which hides the debug message logged by
            // installResource.
            BasicConfigurator.configure();
            cat.getRoot().setPriority(Priority.WARN);
        }
    }
    
    /**
     * Both collections are created in the last static block; static blocks run in textual order,
     * so the logging setup above runs first.
     */
    private static final TreeMap installedResources;
    private static final ArrayList resourcesList;
    private GFIResourceContainer() { }

    /**
     * Reads the map under its lock. An unknown name gives a NullPointerException, which is rethrown
     * as a GFIRuleException.
     */
    public static final Object executeResource(String resourceHandlerName, ParamListHolder pH) throws GFIRuleException {
        try {
            GFIResource resource;
            synchronized(installedResources) {
                resource = (GFIResource)installedResources.get(resourceHandlerName);
            }
            // The resource runs outside the lock, so installs can proceed while it executes.
            return resource.execute(pH);
        } catch (GFIRuleException ex1) {
            throw ex1;
        } catch (Exception ex2) {
            // Other failures are printed to standard output and rewrapped with only their message,
            // so the new exception does not carry the original stack trace.
            ex2.printStackTrace(System.out);
            throw new GFIRuleException(ex2.getMessage());
        }
    }

    public static final ParamListHolder createParamListHolder(String resourceHandlerName) throws GFIRuleException {
        GFIResource resource = getResource(resourceHandlerName);
        return resource.createParamListHolder();
    }

    /**
     * The index is the one setLocation stored at install time; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    static final GFIResource getResourceAt(int index) {
        return (GFIResource)resourcesList.get(index);
    }

    static final GFIResource getResource(String resourceHandlerName) throws GFIRuleException {
        GFIResource resource;
        synchronized(installedResources) {
            resource = (GFIResource)installedResources.get(resourceHandlerName);
        }
        if(resource == null) throw new GFIRuleException("No such resource "+resourceHandlerName);
        return resource;
    }

    public static void installResource(GFIResource newResource) throws GFIRuleException {
        try {
            synchronized(installedResources) {
                // Duplicate names are rejected before any change, leaving the map and the list
                // untouched.
                if(installedResources.containsKey(newResource.getName())) {
                    throw new GFIRuleException("Resource Handler already Exists: "+newResource.getName());
                }
                cat.debug("Installing Resource "+newResource.getName());
                installedResources.put(newResource.getName(), newResource);
                resourcesList.add(newResource);
                // Set after the add, so the first resource installed gets 0, the second 1, and so
                // on.
                newResource.setLocation(resourcesList.size() - 1);
            }
        } catch (GFIRuleException rEx) {
            rEx.printStackTrace(System.out);
            throw rEx;
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
            // Anything else, such as a null resource, is reported with a fixed message.
            throw new GFIRuleException("Unknown Exception while registering Resource handler");
        }
    }

    public static final boolean resourceExists(String resourceHandlerName) {
        boolean retValue = false;
        try {
            synchronized (installedResources) {
                retValue = installedResources.containsKey(resourceHandlerName);
            }
        } catch (Exception ex) {
            // A failure, such as a null name, which a naturally ordered TreeMap rejects, leaves
            // the result false.
            ex.printStackTrace(System.out);
        }
        return retValue;
    }

    public static final void installConfiguredResources(String propFileName) throws GFIRuleException {
        // getBundle throws MissingResourceException for an unknown base name, and it is not
        // wrapped here.
        ResourceBundle resourceConfig =
            (PropertyResourceBundle)PropertyResourceBundle.getBundle(propFileName);
        Properties p = new Properties();
        for (Enumeration e = resourceConfig.getKeys() ; e.hasMoreElements() ;) {
            String resourceKey = (String)e.nextElement();
            p.put(resourceKey, (String)resourceConfig.getObject(resourceKey));
        }
        installConfiguredResources(p);
    }

    public static final void installConfiguredResources(GFIProperties prop) throws GFIRuleException {
        Properties p = prop.getProperties();
        installConfiguredResources(p);
    }

    public static final void installConfiguredResources(Properties p) throws GFIRuleException {
        try {
            Enumeration e = p.propertyNames();
            while (e.hasMoreElements() == true) {
                String resourceKey = (String)e.nextElement();
                if(resourceKey!=null && resourceKey.startsWith("GFIResourceObj.")) {
                    String resourceClassName = p.getProperty(resourceKey);
                    // Each value must name a GFIResource subclass with an accessible no-argument
                    // constructor.
                    GFIResource newResource = (GFIResource)Class.forName(resourceClassName).newInstance();
                    installResource(newResource);
                }
            }
        } catch (Exception ex) {
            // Resources installed before the failure stay installed. Property enumeration order is
            // unspecified, so the assigned locations need not follow the order in the file.
            throw new GFIRuleException(ex);
        }
    }

    static {
        installedResources = new TreeMap();
        resourcesList = new ArrayList(0);
    }

}
