/*
 * Keeps name-value pairs in the inherited table. setProperty logs each real change and notifies
 * every subscriber whose pattern matches the name. load, poll and notifyEvent all call
 * reloadProperties on each registered source, in the order the sources were added. The static NS
 * helpers read dotted names such as "a.b.c", falling back through the parent namespaces until a
 * value is found. A poller thread is started only when the poll time is positive, and close stops
 * it.
 */
package zallarex.properties;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.regexp.RESyntaxException;

/** This is the properties persistence manager that reads or stores
 * property values as name-value pairs.
 */ 

public class GFIProperties extends Properties implements GFIPollable, GFIEventListener {
	static final long serialVersionUID = 5931479529726884283L;
	static Logger cat = Logger.getLogger(GFIProperties.class.getName());
	/**
	 * Stays null when the poll time is zero or less; close checks for that before terminating.
	 */
	private GFISimplePoller _thr = null;
	private ArrayList _listeners = null;
	/**
	 * Each entry pairs a listener with a name pattern; notifyAllListeners walks them in the order
	 * they were added.
	 */
	private ArrayList _subscribers = null;
	/**
	 * Sources are read in the order they were added, by both loadProperties and reloadProperties.
	 */
	private ArrayList _sources = null;
	private boolean _autoNotify = true;
	/**
	 * Gains every name passed to setProperty; removeProperty and clear do not take names out of
	 * it.
	 */
	private TreeSet _keys;

	/**
	 * A poll time of zero means no poller thread is created.
	 */
	public GFIProperties () {
		this(0);
	}
	
	public GFIProperties (int pollTime) {
		_listeners = new ArrayList();
		_subscribers = new ArrayList();
		_sources = new ArrayList();
		_keys = new TreeSet();
		
		// If polling time is zero or less,
		// do not start thread
		if (pollTime <= 0)
			return;
		
		// All lists are created before the poller starts, so a poll arriving straight away finds
		// them ready.
		_thr = new GFISimplePoller("GFIPropertiesPoller", this, pollTime);
		_thr.start();
	}

	/**
	 * Returns "" rather than null for a new name. Setting a new name to "" sends no notification;
	 * setting it to "x" compares "" with "x" and notifies with old value "". A null value makes
	 * Hashtable.put throw before anything is recorded.
	 */
	public synchronized Object setProperty (String property, String value) {
		String oldValue = null;
		oldValue = (String)super.put(property, value);
		_keys.add(property);
		
		if (oldValue == null)
			oldValue = "";

		// Listeners run while this instance is still locked, so they can call back into it but
		// other threads wait.
		if (getAutoNotify() && !oldValue.equals(value)) {
			cat.info("Property \"" + property + "\" value changed from \"" + oldValue + "\" to \"" + value + "\"");
			notifyAllListeners(property, oldValue, value);
		}
			
		return oldValue;
	}
	
	public synchronized String getProperty (String property) {
		return super.getProperty(property);
	}

	public synchronized void setAutoNotify (boolean activate) {
		_autoNotify = activate;
	}
	
	public synchronized boolean getAutoNotify () {
		return _autoNotify;
	}

	/**
	 * The default is returned only when the name is absent, not when it is set to "".
	 */
	public synchronized String getProperty (String property, String defaultValue) {
		String value = super.getProperty(property);
		if (value == null)
			value = defaultValue;
		return value;
	}
	public int getIntProperty (String property) {
		return getIntProperty(this, property);
	}
	/**
	 * Returns -1 both for a missing name and for a value that does not parse, so a stored "-1"
	 * cannot be told apart from either case.
	 */
	public static int getIntProperty (Properties properties, String property) {
		String valStr = properties.getProperty(property);
		int value = -1;
		
		if (valStr == null)
			return -1;
		
		try {
			value = Integer.parseInt(valStr);
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}
	
	public int getIntProperty (String property, int defaultValue) {
		return getIntProperty(this, property, defaultValue);
	}
	/**
	 * The default is turned into text and parsed back. A present but unparsable value gives -1,
	 * not the default: "abc" with default 5 returns -1.
	 */
	public static int getIntProperty (Properties properties, String property, int defaultValue) {
		String valStr = properties.getProperty(property);
		int value = -1;
		
		if (valStr == null)
			valStr = "" + defaultValue;
		
		try {
			value = Integer.parseInt(valStr);
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}
				
	public float getFloatProperty (String property) {
		String valStr = getProperty(property);
		float value = -1;
		
		if (valStr == null)
			return -1;
		
		try {
			value = (Float.valueOf(valStr)).floatValue();
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}

	/**
	 * Works like the int version, for example default 2.5f becomes "2.5" and parses back. An
	 * unparsable stored value gives -1.
	 */
	public float getFloatProperty (String property, float defaultValue) {
		String valStr = super.getProperty(property);
		float value = -1;
		
		if (valStr == null)
			valStr = "" + defaultValue;
		
		try {
			value = (Float.valueOf(valStr)).floatValue();
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}

	/**
	 * Only the table entry is dropped; no listener is notified.
	 */
	public synchronized String removeProperty (String property) {
		return (String)remove(property);
	}

	/**
	 * Goes through notifyEvent(null), which reloads every source with no event attached.
	 */
	public synchronized void load () {
		notifyEvent(null);
	}
	
	public synchronized void notifyListener 
		(GFIPropertiesListener listener, String property, String oldValue, String newValue) {
			
		listener.propertiesChanged (this, property, oldValue, newValue);	
	}
	
	/**
	 * A listener subscribed under two matching patterns is notified twice, once for each
	 * subscription.
	 */
	public synchronized void notifyAllListeners (String property, String oldValue, String newValue) {
		ListIterator li = _subscribers.listIterator();
		
		while (li.hasNext()) {
			PropertySubscriber listener = (PropertySubscriber)li.next();
			if (listener.matches(property)) {
				cat.info("Property \"" + property + "\" value changed from \"" + oldValue + "\" to \"" + newValue + "\". Notifying listener of \"" + listener.getPropertyPattern()  + "\"");
				notifyListener(listener.getListener(),
					property, oldValue, newValue);
			}
		}	
	}

	/**
	 * The GFIPollable callback; load acquires the lock itself.
	 */
	public void poll () {
		load();
	}
	
	
	/**
	 * Copies the names into a new Properties. The inner lock is reentrant, because this method
	 * already holds it.
	 */
	public synchronized Properties getProperties () {
		Properties props = new Properties();
		Enumeration e = null;
		
		synchronized (this) {
			e = propertyNames();
		}
		
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			props.put(key, getProperty(key));
			cat.debug(key + ":" + getProperty(key));
		}
		return props;
	}
	/**
	 * With namespace "a", the key "a.b.c" is copied as "b.c". Keys "a" and "ab.c" are skipped
	 * because they do not start with "a.".
	 */
	public synchronized Properties getNSProperties (String namespace) {
		if (namespace == null) {
			return getProperties();
		}
		Properties props = new Properties();
		Enumeration e = null;
		
		
		e = propertyNames();
		
		while (e.hasMoreElements()) {
			String key = (String)e.nextElement();
			
			if (!key.startsWith(namespace + ".")) {
				continue;
			}
			
			String newKey = key.substring(namespace.length() + 1);
			props.put(newKey, getProperty(key));
			cat.debug(newKey + ":" + getProperty(key));
		}
		return props;
	}

	public synchronized void close () {
		if (_thr != null)
			_thr.terminate();
	}

	public synchronized void addListener 
		(GFIPropertiesListener object, String propertyPattern) throws RESyntaxException {
		addListener(object, propertyPattern, true);
	}
	
	/**
	 * The subscriber is built before the lock is taken, so a bad pattern throws RESyntaxException
	 * and nothing is added. The two-argument form passes true.
	 */
	public synchronized void addListener
		(GFIPropertiesListener object, String propertyPattern, boolean simpleRegExp) throws RESyntaxException {
		PropertySubscriber sub = new PropertySubscriber(object, propertyPattern, simpleRegExp);
		
		synchronized (_subscribers) {
			cat.debug("Adding listener on subject " + propertyPattern);
			_subscribers.add(sub);
		}
	}
		
	public synchronized void removeListener (GFIPropertiesListener object) {
		synchronized(_listeners) {
			_listeners.remove(object);
		}
		// Listeners are registered through subscribers, so drop those too
		synchronized (_subscribers) {
			ListIterator li = _subscribers.listIterator();
			while (li.hasNext()) {
				PropertySubscriber sub = (PropertySubscriber)li.next();
				// Compares by identity, so every subscription of this exact listener object is
				// removed, whatever its pattern.
				if (sub.getListener() == object)
					li.remove();
			}
		}
	}

	/**
	 * "a.b.c" gives "a.b"; a name without a dot, such as "a", gives null.
	 */
	public static String getNSParentNamespace (String namespace) {
		if (namespace == null)
			return null;
		
		String parentSpace = null;
		int dotIndex = namespace.lastIndexOf('.');
		if (dotIndex != -1)
			parentSpace = namespace.substring(0, dotIndex);
		return parentSpace;
	}
	
	public static String getNSNamespace (String namespacedProperty) {
		return GFIProperties.getNSParentNamespace(namespacedProperty);
	}

	/**
	 * "a.b.c" gives "c"; a name without a dot is returned unchanged.
	 */
	public static String getNSPropertyName (String namespacedProperty) {
		if (namespacedProperty == null)
			return null;
		
		String propName = namespacedProperty;
		int dotIndex = namespacedProperty.lastIndexOf('.');
		if (dotIndex != -1)
			propName = namespacedProperty.substring(dotIndex + 1, namespacedProperty.length());
		return propName;
	}
	
	/**
	 * A null namespace gives "", so getNSFullPropertyName(null, "x") is just "x".
	 */
	public static String getNSPrefix (String namespace) {
		if (namespace == null) {
			return "";
		}
		return namespace + ".";
	}

	public static String getNSFullPropertyName (String namespace, String property) {
		return getNSPrefix(namespace) + property;
	}

	/**
	 * Recurses one level up per call. For "a.b.c" it tries "a.b.c", then "a.c", then "c". For "c"
	 * the namespace is null, so the lookup stops and returns null.
	 */
	public static String getNSProperty (Properties properties, String namespacedProperty) {
		String propName = GFIProperties.getNSPropertyName(namespacedProperty);
		String namespace = GFIProperties.getNSNamespace(namespacedProperty);
		String nsPropName = namespacedProperty;
		String propValue = null;
		
		cat.debug("Try property: " + namespacedProperty);
		
		// First, try the property in its own namespace
		synchronized (properties) {
			propValue = properties.getProperty(nsPropName);
		}

		if (propValue != null)
			return propValue;
		
		// Did not find property anywhere
		if (namespace == null) {
			// At this stage, we can't do much
			return null;
		}
		
		// The parent of a top-level namespace is null, and the null prefix is "", so the last
		// attempt uses the bare name.
		namespacedProperty = GFIProperties.getNSFullPropertyName (GFIProperties.getNSParentNamespace(namespace), propName);
		
		return getNSProperty(properties, namespacedProperty);
	}
		
	public static String getNSProperty (Properties properties, String namespacedProperty, String defaultValue) {
		String value = GFIProperties.getNSProperty(properties, namespacedProperty);
		if (value == null)
			value = defaultValue;
		return value;
	}
	public String getNSProperty (String namespacedProperty) {
		return GFIProperties.getNSProperty(this, namespacedProperty);
	}

	public String getNSProperty (String namespacedProperty, String defaultValue) {
		return GFIProperties.getNSProperty(this, namespacedProperty, defaultValue);
	}

	/**
	 * Throws instead of returning null. The message names the last segment and its immediate
	 * namespace.
	 */
	public static String getNSStringProperty (Properties properties, String namespacedProperty) throws GFIPropertiesException {
		String propStr = null;
		
		String property = GFIProperties.getNSPropertyName(namespacedProperty);
		String namespace = GFIProperties.getNSNamespace(namespacedProperty);

		propStr = GFIProperties.getNSProperty(properties, namespacedProperty);
		
		if (propStr == null) {
			cat.info("Property \"" + property +
				"\" is not set in namespace \"" + namespace + "\" or any of its ancestors");
			throw new GFIPropertiesException ("Property \"" + property +
				"\" is not set in namespace \"" + namespace + "\" or any of its ancestors");
		}
		return propStr;		
	}
	
	/**
	 * A missing value at every level gives defaultValue.
	 */
	public static String getNSStringProperty (Properties properties, String namespacedProperty, String defaultValue) {
		try {
			return GFIProperties.getNSStringProperty(properties, namespacedProperty);
		} catch (GFIPropertiesException e) {
			return defaultValue;
		}
	}
	
	public String getNSStringProperty (String namespacedProperty) throws GFIPropertiesException {
		return GFIProperties.getNSStringProperty(this, namespacedProperty);
	}
	
	public String getNSStringProperty (String namespacedProperty, String defaultValue) {
		return GFIProperties.getNSStringProperty(this, namespacedProperty, defaultValue);
	}
	
	/**
	 * Both a missing value and a non-integer value raise GFIPropertiesException, each logged with
	 * its namespace.
	 */
	public static int getNSIntProperty (Properties properties, String namespacedProperty) throws GFIPropertiesException {
		
		String property = GFIProperties.getNSPropertyName(namespacedProperty);
		String namespace = GFIProperties.getNSNamespace(namespacedProperty);

		String propStr = GFIProperties.getNSStringProperty(properties, namespacedProperty);
		
		int propVal = -1;
		
		try {
			propVal = Integer.parseInt(propStr);
		} catch (NumberFormatException e) {
			cat.info("Property \"" + property +
				"\" value \"" + propStr + "\" in namespace \"" +
				namespace + "\" is not a valid integer format");
			throw new GFIPropertiesException ("Property \"" + property +
				"\" value \"" + propStr + "\" in namespace \"" +
				namespace + "\" is not a valid integer format");
		}
		return propVal;		
	}
	
	/**
	 * Returns the default for a missing value and for an unparsable one. getIntProperty returns -1
	 * for an unparsable one instead.
	 */
	public static int getNSIntProperty (Properties properties, String namespacedProperty, int defaultValue) {
		try {
			return GFIProperties.getNSIntProperty(properties, namespacedProperty);
		} catch (GFIPropertiesException e) {
			return defaultValue;
		}
	}
	
	public int getNSIntProperty (String namespacedProperty) throws GFIPropertiesException {
		return GFIProperties.getNSIntProperty(this, namespacedProperty);
	}
	
	public int getNSIntProperty (String namespacedProperty, int defaultValue) {
		return GFIProperties.getNSIntProperty(this, namespacedProperty, defaultValue);
	}	
	
	/**
	 * Overridden so that clearing uses the same lock as the other accessors; _keys is left as it
	 * is.
	 */
	public synchronized void clear () {
		super.clear();
	}

	public synchronized Enumeration propertyNames () {
		return super.propertyNames();
	}
	public synchronized void addSource (GFIPropertiesSource source) {
		_sources.add(source);
	}
	
	/**
	 * The GFIEventListener callback; it reloads every source rather than loading them.
	 */
	public synchronized void notifyEvent (GFIEvent event) {
		reloadProperties(event);
	}

	public synchronized void loadProperties ()  {
		loadProperties(null);
	}

	/**
	 * Passes this instance and the event to each source, in registration order.
	 */
	public synchronized void loadProperties (GFIEvent event)  {
		ListIterator li = _sources.listIterator();
		while (li.hasNext()) {
			GFIPropertiesSource source = (GFIPropertiesSource)li.next();
			source.loadProperties(this, event);
		}
	}

	public synchronized void reloadProperties () {
		reloadProperties(null);
	}

	public synchronized void reloadProperties (GFIEvent event) {
		ListIterator li = _sources.listIterator();
		while (li.hasNext()) {
			GFIPropertiesSource source = (GFIPropertiesSource)li.next();
			source.reloadProperties(this, event);
		}
	}
	
	public Iterator keyIterator (String namespace) {
		return keyIterator(this, namespace);
	}
	
	/**
	 * "a" becomes the prefix "a.". A null or empty namespace keeps every key. The names go into a
	 * TreeSet, so they come back sorted and later changes do not show in the iterator.
	 */
	public static Iterator keyIterator (Properties properties, String namespace) {
		if (namespace == null) {
			namespace = "";
		}
		
		if (!namespace.equals("")) {
			namespace = namespace + ".";
		}
		
		SortedSet set = new TreeSet();
		Enumeration e = properties.keys();
		while (e.hasMoreElements()) {
			String propertyName = (String)e.nextElement();
			// Only keys held directly in the table are seen, because Hashtable.keys does not
			// include defaults.
			if (!namespace.equals("") && !propertyName.startsWith(namespace)) {
				continue;
			}
			set.add(propertyName); 
		}
		return set.iterator();
	}
	
	/**
	 * The configurator runs first, so any sources it adds are in place before loadProperties reads
	 * them.
	 */
	public void configure (String namespace) throws GFIConfiguratorException {
		GFIPropertiesConfigurator cfg = new GFIPropertiesConfigurator(this, namespace);
		cfg.configureObject(this);
		loadProperties();
	}

	/**
	 * This will load a Class of the specified name.
	 */
	static Class loadClass(String className)
	{
		// A missing class is rethrown as NoClassDefFoundError, which is unchecked, so callers need
		// no catch.
		try {
			return Class.forName(className);
		}
		catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
