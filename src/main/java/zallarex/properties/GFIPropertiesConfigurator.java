package zallarex.properties;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Configures objects from a Properties set using dotted namespaces. Each key directly in a
 * namespace names an attribute, and each token of its value is either a literal value for that
 * attribute or a child name. A token is a child name when "<key>.<token>" also has a value, and
 * that value is the child's class name. Example: "srv.listener = a" with "srv.listener.a = x.Foo"
 * builds an x.Foo and sets it as that key's attribute.
 */
public class GFIPropertiesConfigurator implements GFIConfigurator {

    //--
    //-- Constructors, etc
    //--
    public GFIPropertiesConfigurator() {

        this( null, null );
    }

    public GFIPropertiesConfigurator( Properties properties ) {

        this( properties, null );
    }

    public GFIPropertiesConfigurator( String namespace ) {

        this( null, namespace );
    }

    /**
     * Either field may stay null. The forms that take no Properties then need setProperties to be
     * called first.
     */
    public GFIPropertiesConfigurator( Properties properties, String namespace ) {
        setProperties( properties );
        setNamespace( namespace );
    }

    //--
    //-- Private methods
    //--


    private Object convertArg(
        Method method, String value
    ) throws GFIConfiguratorException {


        // Check value type to see what conversions can be done - if any...

        Class argType = method.getParameterTypes()[0];
        // Primitive parameters report names such as "int", so the checks compare against those
        // names, not wrapper names. A value that doesn't parse as a number throws an unwrapped
        // NumberFormatException. "boolean" gives false for anything but a case-insensitive "true",
        // and "char" keeps only the first character.
        String className = argType.getName();


        // If the arg is a string then we're o.k.

        if ( className.equals( "java.lang.String" ) )
            return value;

        // So if arg of type Object, give them String - they can figure it out

        if ( className.equals( "java.lang.Object" ) )
            return value;

        // If the arg if an int, then convert it

        if ( className.equals( "int" ) )
            return new Integer( value );

        // Boolean

        if ( className.equals( "boolean" ) )
            return new Boolean( value );

        // Long

        if ( className.equals( "long" ) )
            return new Long( value );

        // Short

        if ( className.equals( "short" ) )
            return new Short( value );

        // Byte

        if ( className.equals( "byte" ) )
            return new Byte( value );

        // Float

        if ( className.equals( "float" ) )
            return new Float( value );

        // Double

        if ( className.equals( "double" ) )
            return new Double( value );

        // Character

        if ( className.equals( "char" ) )
            return new Character( value.charAt( 0 ) );

        // Try a general object if possible - use string constructors...

        // Any other type needs a public constructor taking one String; for example, a java.io.File
        // parameter gets new File(value).
        Class objClass = null;
        Constructor constructor = null;

        try {

            Class[] constArgs = { Class.forName( "java.lang.String" ) };

            objClass = Class.forName( className );
            constructor = objClass.getConstructor( constArgs );

            Object[] args = { value };

            return constructor.newInstance( args );

        } catch ( ClassNotFoundException cnfe ) {
            throw new GFIConfiguratorException(
                "No such class: java.lang.String: " + cnfe.getMessage()
            );
        } catch ( NoSuchMethodException nsme ) {
            throw new GFIConfiguratorException(
                "No constructor found: " + objClass.getName() + "(String): "
                    + nsme.getMessage()
            );
        } catch ( IllegalAccessException iae ) {
            throw new GFIConfiguratorException(
                "IllegalAccessException: " + iae.getMessage()
            );
        } catch ( InstantiationException ie ) {
            throw new GFIConfiguratorException(
                "Unable to instantiate object: " + objClass.getName() + ": "
                    + ie.getMessage()
            );
        } catch ( InvocationTargetException ite ) {
            throw new GFIConfiguratorException(
                "Unable to invoke constructor: " + objClass.getName() + ": "
                    + ite.getMessage()
            );
        }
    }


    // preSetAttribute()
    // Get method to perform the set and the conversions for the argument.

    private Method preSetAttribute(
        Object object, String attribute, Object value
    ) throws GFIConfiguratorException, NoSuchMethodException {


        // We do this here so that it can be called by:
        //
        //		setAttribute( Object, String, String )
        // or
        //		setAttribute( Object, String, Object )

        PropertyDescriptor des = null;
        // PropertyDescriptor(name, class) needs both a getter (get/is) and a setter. A write-only
        // attribute therefore falls through to the add method lookup.
        Method m = null;
        try {
            des = new PropertyDescriptor( attribute, object.getClass() );
            m = des.getWriteMethod();
        } catch ( IntrospectionException e ) {

            // No bean property found - fall back to an add* method

            m = getAddMethod( object,attribute,value );
        }

        // A NoSuchMethodException from the add lookup propagates to setAttribute, which logs it
        // and ignores the attribute.
        return m;
    }


    // postSetAttribute()
    // Make the method call.

    private void postSetAttribute(
        Object object, Method method, Object value
    ) throws GFIConfiguratorException {


        // We do this here so that it can be called by:
        //
        //      setAttribute( Object, String, String )
        // or
        //      setAttribute( Object, String, Object )
        //
        // value should be an Object - be it a string or otherwise.
        //

        // Let loose the method...

        Object[] args = new Object[1];
        // Only one argument is ever passed, so only one-parameter setters or add methods can be
        // called.
        args[0] = value;

        try {
            method.invoke( object, args );
        } catch ( IllegalAccessException iae ) {
            throw new GFIConfiguratorException(
                "IllegalAccessException: " + iae.getMessage()
            );
        } catch ( InvocationTargetException ite ) {
            throw new GFIConfiguratorException(
                "Unable to invoke method: " + method.getName() + " on "
                    + object.getClass().getName()
                    + " = " + object
            );
        }
    }


    /**
     * setAttribute()
     * - Magically set the named attribute on specified object to value.
     *
     * - value supplied as an object
     */

    private void setAttribute(
        Object object, String attribute, Object value
    ) throws GFIConfiguratorException {

        log.debug(
            "Setting attribute: " + object.getClass().getName() + "."
            + attribute + " = (Object)" + value
        );

        try {
            // The value is passed unconverted, so the setter's parameter must accept the child
            // object's class.
            Method method = preSetAttribute( object, attribute, value );
            postSetAttribute( object, method, value );
        } catch ( NoSuchMethodException nsme ) {
            // Unknown attributes are logged and skipped rather than failing, so a mistyped key has
            // no effect.
            log.warn(
                "Class " + object.getClass().getName() + " - unknown "
                + "attribute: " + attribute + " - ignoring"
            );
        }
        return;
    }


    /**
     * setAttribute()
     * - Magically set the named attribute on specified object to value.
     *
     * - value supplied as a string
     */

    private void setAttribute(
        Object object, String attribute, String value
    ) throws GFIConfiguratorException {

        log.debug(
            "Setting attribute: " + object.getClass().getName() + "."
            + attribute + " = (String)" + value
        );

        try {
            Method method = preSetAttribute( object, attribute, value );
            // Conversion uses the found method's first parameter type, so it must follow the
            // lookup. For add methods that type is String or a supertype of it, since the lookup
            // used the value's class.
            Object arg = convertArg( method, value );
            postSetAttribute( object, method, arg );
        } catch ( NoSuchMethodException nsme ) {
            log.warn(
                "Class " + object.getClass().getName() + " - unknown "
                + "attribute: " + attribute + " - ignoring"
            );
        }
        return;
    }


    // ucFirst()
    // Toupify the first character of a string.

    private String ucFirst( String s ) {
        // An empty string throws StringIndexOutOfBoundsException, so attribute names must be
        // non-empty.
        StringBuffer buf = new StringBuffer( s );
        buf.setCharAt( 0, Character.toUpperCase( buf.charAt( 0 ) ) );
        return buf.toString();
    }


    // getAddMethod()
    // Look for, and return, the method associated with the add method.

    private Method getAddMethod(
        Object object, String attribute, Object value
    ) throws GFIConfiguratorException, NoSuchMethodException {

        // Ok, so what we'll do is look to see if there's an add method. This
        // would be of the the form "addFoo()".

        String methodName = "add" + ucFirst( attribute );

        // Get the class name of the value. We'll use this as the argument
        // to the add method.

        Class myClass = value.getClass();
        // Any public one-parameter add method whose parameter type the value's class is
        // assignable to, so addFoo(Object) or addFoo(SomeInterface) match too. value must be
        // non-null.

        // Now, get the add method.

        Method[] methods = object.getClass().getMethods();
        for ( int i = 0; i < methods.length; i++ ) {
            Class[] args = methods[i].getParameterTypes();
            if ( methods[i].getName().equals( methodName ) && args.length == 1 && args[0].isAssignableFrom( myClass ) )
                return methods[i];
        }
        throw new NoSuchMethodException( methodName );
    }

    //--
    //-- Public interface methods - supplied by interface
    //--

    public Object configureObject( Object object )
        throws GFIConfiguratorException {
        // Returns the object it was given so calls can be chained.
        configureObject( object, getProperties(), getNamespace() );
        return object;
    }

    public Object configureObject( Object object, String namespace )
        throws GFIConfiguratorException {
        configureObject( object, getProperties(), namespace );
        return object;
    }

    public void configureObject(
        Object object, Properties properties, String namespace
    ) throws GFIConfiguratorException {

        // Get a sorted set of all the property keys...

        SortedSet set = new TreeSet();

        // Keys go into a TreeSet so keys sharing a namespace prefix sit together, and tailSet can
        // start the walk at the namespace. Keys must be Strings, since TreeSet compares them to
        // each other.
        Enumeration e = properties.keys();
        while ( e.hasMoreElements() ) {
            set.add( e.nextElement() );
        }


        // Now, create sorted subset based on namespace...
        //
        // Note: If no namespace, then use "" - Java sorts empty string first.

        set = set.tailSet( (namespace == null) ? "" : namespace );

        // And let loose the configurator...

        configureObject( object, properties, namespace, set );
        return;
    }

    private boolean configureObject(
        Object object, Properties properties, String namespace, SortedSet set
    ) throws GFIConfiguratorException {

        // Walks the sorted view from its first element. Only keys whose own namespace equals this
        // namespace are applied; deeper keys are left to the recursive createObject calls. Keys
        // that are neither the namespace nor under its prefix are passed over: one such as
        // "ns-x.y" sorts between "ns" and the "ns." keys.
        log.debug( "Configure object from namespace: " + namespace );


        // Iterate through the properties.

        Iterator li = set.iterator();
        // Becomes true once any token is applied as a plain attribute; callers here ignore the
        // result.
        boolean hasChildProperties = false;

        // An empty view means nothing is set.
        if ( !li.hasNext() ) {
            return hasChildProperties;

        }

        String property = null;
        String value = null;

        while ( li.hasNext() ) {


            // Get the next property name...

            property = (String)li.next();

            // Is this yet another property in the current namespace? If no,
            // then skip it.

            if (
                ( !property.equals( namespace ) )
                && ( !property.startsWith(
                    GFIProperties.getNSFullPropertyName( namespace, "" )
                ) )
            )
                continue;


            // Is this a property in the current namespace, or is it
            // part of a child name space?

            String ns = GFIProperties.getNSNamespace( property );
            // Null-safe equality: a null ns matches only a null namespace.
            if ( (ns == null) ? (ns != namespace) : !ns.equals( namespace ) ) {


                // This in part of a subnamespace. So skip it. It will be
                // handled below.

                continue;
            }


            // Get the attribute value.

            value = properties.getProperty( property );


            // Break out the value into tokens. These should be either
            // attributes for the current object, or the name of a child
            // namespace.

            StringTokenizer tok = new StringTokenizer( value, ", " );
            // The value is split on commas and spaces, so "a, b" gives two tokens and an empty
            // value gives none. The setter or add method is called once per token.
            while ( tok.hasMoreTokens() ) {


                // Get the current token and see if we have a
                // relevant namespace definition...

                String token = tok.nextToken();
                // getProperty also consults the Properties defaults, so a class name can come from
                // the defaults even when that key is not in the sorted set.
                String className = properties.getProperty(
                    property + "." + token
                );


                // The class name should be the child property which defines
                // the classname of the child object. If no child class
                // is defined, then we'll assume that we have an attribute
                // on the current object and set it.

                if ( className != null ) {


                    // The full subnamespace follows

                    String attribute = GFIProperties.getNSPropertyName(
                        property
                    );
                    // This is the key used for the class-name lookup above, and it becomes the
                    // child's namespace.
                    String childProperty = property + "." + token;


                    // Create a tailset above the current child property to
                    // use in recursively getting child properties.

                    SortedSet s = new TreeSet( set.tailSet( childProperty ) );
                    // A copy, so the set walked here does not change. Adding the key makes sure
                    // the child's walk starts at its own namespace key, and it is a no-op when the
                    // key is already there (it is not when the class name comes from the defaults).
                    s.add( childProperty );


                    // Create the child object and set the attribute...

                    Object childObject = createObject(
                        properties, childProperty, s
                    );
                    // The child object is passed as is, with no String conversion.
                    setAttribute(
                        object,
                        attribute,
                        childObject
                    );

                } else {

                    hasChildProperties = true;

                    String attribute = GFIProperties.getNSPropertyName(
                        property
                    );

                    // Finally, set the named attribute on the object.
                    // setAttribute() will map the right attribute method
                    // to call.

                    setAttribute(
                        object, attribute, token
                    );
                }
            }
        }

        return hasChildProperties;
    }

    private Object createObject(
        Properties properties, String namespace, SortedSet set
    ) throws GFIConfiguratorException {

        // Namespace specifies the subnamespace of property to configure
        // the object. It must be present as a property in order to
        // supply the object type. Additional properties can be used
        // for initialization of the object.

        // Get the class name for the object. This is used to determine
        // which constructor to invoke for the object.

        String property = namespace;
        // The namespace key itself must hold the class name; a missing value is an error, never
        // defaulted.
        String value = properties.getProperty( property );


        // Is there an entry for the value? Critical properties must be
        // explicitly specified, not defaulted.

        if ( value == null ) {
            throw new GFIConfiguratorException(
                "Property \"" + property + "\" must be set to the class "
                + "name of the new object"
            );
        }


        // Create the child object.

        log.debug( "Creating object of type " + value );

        Object object = null;

        try {

            // Needs an accessible no-argument constructor. Attributes are set only after
            // construction.
            object = Class.forName( value ).newInstance();

        } catch ( ClassNotFoundException cnfe ) {
            throw new GFIConfiguratorException(
                "Class does not exist: " + value + ": " + cnfe.getMessage()
            );
        } catch ( InstantiationException ie ) {
            throw new GFIConfiguratorException(
                "Unable to instantiate object of class: " + value + ": "
                + ie.getMessage()
            );
        } catch ( IllegalAccessException iae ) {
            throw new GFIConfiguratorException(
                "IllegalAccessException: " + iae.getMessage()
            );
        }

        // Now, let loose the automatic setting of attributes within the
        // new object based on properties in childNamespace.

        configureObject( object, properties, namespace, set );
        return object;
    }

    public Object createObject() throws GFIConfiguratorException {
        // Uses the properties and namespace stored by the constructor or setters.
        return createObject( getProperties(), getNamespace() );
    }

    public Object createObject( String namespace ) throws GFIConfiguratorException {
        return createObject( getProperties(), namespace );
    }

    public Object createObject(
        Properties properties, String namespace
    ) throws GFIConfiguratorException {

        // Get a sorted set of properties (so that we can use tailSet())

        SortedSet set = new TreeSet();

        Enumeration e = properties.keys();
        while ( e.hasMoreElements() ) {
            set.add( e.nextElement() );
        }


        // And, create a tail set based on the supplied namespace.
        //
        // Note: If no namespace, then use "" - Java sorts empty string first.

        set = set.tailSet( (namespace == null) ? "" : namespace );
        // namespace must be non-null here: adding null to a TreeSet view throws
        // NullPointerException. If the key is not a property, createObject then reports the
        // missing class name.
        set.add( namespace );
        return createObject( properties, namespace, set );
    }






    //--
    //-- Properties and property accessor methods
    //--

    public void setProperties( Properties properties ) {
        _properties = properties;
    }

    public Properties getProperties() {
        return _properties;
    }

    public void setNamespace( String namespace ) {
        _namespace = namespace;
    }

    public String getNamespace() {
        return _namespace;
    }


    //--
    //-- Private properties
    //--

    private Properties _properties = null;
    private String _namespace = null;
    // Logger for this class
    private static Logger log =
        Logger.getLogger(GFIPropertiesConfigurator.class.getName());

}
