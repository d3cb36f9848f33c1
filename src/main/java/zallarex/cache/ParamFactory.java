/*
 * Builds Param objects for query values, either from typed values or by parsing strings.
 * convertImplicit parses a raw string with the wrapper-class constructors, which accept only plain
 * literals. convertExplicit takes a Param that already holds a string, parses it with a shared
 * NumberFormat and then narrows the result to the target type. Both paths pick the target through
 * DataTypes checks in a fixed order, and both map a null input to the shared NULL_PARAM.
 */
package zallarex.cache;

import java.text.NumberFormat;

//--------------------------------------------------------------------------------
abstract class ParamFactory
{

    /**
     * Default-locale number format; parse reads from the start of the string, ignores trailing
     * text and throws ParseException when no number leads.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getInstance();

    /**
     * Single shared null parameter; convertExplicit recognises it by identity, so a separately
     * built Param holding null is not treated the same way.
     */
    private static final Param NULL_PARAM = new Param (null);

    //--------------------------------------------------------------------------------
    final static Param nullParam()
    {
        return ParamFactory.NULL_PARAM;
    }

    //--------------------------------------------------------------------------------
    final static Param parseCharParam (final String val) throws Exception
    {
        char[] arr = val.toCharArray();
        // Exactly one character is accepted; an empty or longer string throws.
        if (arr.length != 1)
        {
            throw new Exception ("Not A Charcter");
        }

        return charParam (new Character (arr[0]));
    }

    //--------------------------------------------------------------------------------
    final static Param charParam (final Character val)
    {
        return new Param (val);
    }

    //--------------------------------------------------------------------------------
    final static Param parseIntParam (final String val) throws Exception
    {
        return intParam (new Integer (val));
    }

    //--------------------------------------------------------------------------------
    final static Param intParam (final Integer val)
    {
        return new Param (val);
    }

    //--------------------------------------------------------------------------------
    final static Param parseLongParam (final String val) throws Exception
    {
       return longParam (new Long (val));
    }

    //--------------------------------------------------------------------------------
    final static Param longParam (final Long val)
    {
        return new Param (val);
    }

    //--------------------------------------------------------------------------------
    final static Param parseShortParam (final String val) throws Exception
    {
        return shortParam (new Short (val));
    }

    //--------------------------------------------------------------------------------
    final static Param shortParam (final Short val)
    {
        return new Param (val);
    }

    //--------------------------------------------------------------------------------
    final static Param parseDoubleParam (final String val) throws Exception
    {
        return doubleParam (new Double (val));
    }

    //--------------------------------------------------------------------------------
    final static Param doubleParam (final Double val)
    {
        return new Param (val);
    }

    //--------------------------------------------------------------------------------
    final static Param parseFloatParam (final String val) throws Exception
    {
        return floatParam (new Float (val));
    }

    //--------------------------------------------------------------------------------
    final static Param floatParam (final Float val)
    {
        return new Param (val);
    }

    //--------------------------------------------------------------------------------
    public static Param stringParam (final String val)
    {
        return new Param (val);
    }

    //--------------------------------------------------------------------------------
    public static Param paramParam (final String name)
    {
        // Named parameter with no value yet; its value is supplied later through
        // ParamParam.setValue.
        return new ParamParam (name);
    }

    //--------------------------------------------------------------------------------
    public static Param convertExplicit (final Class to,
                                         final Param param) throws Exception
    {
        // The shared null parameter passes through unchanged for any target type.
        if (param == NULL_PARAM)
        {
            return NULL_PARAM;
        }

        // For String targets the same Param object is returned unchanged.
        if (DataTypes.isString (to))
        {
            return param;
        }
        else if (DataTypes.isInt (to))
        {
            // Parsing goes through a Number and then narrows, so fractions truncate and large
            // values wrap: in a comma-grouping locale "1,234.9" becomes 1234 as an int, and 70000
            // becomes 4464 as a short. The Param must hold a String, or getStringValue throws
            // ClassCastException.
            final Number n = NUMBER_FORMAT.parse (param.getStringValue());
            final Integer value = new Integer (n.intValue());

            return ParamFactory.intParam (value);
        }
        else if (DataTypes.isLong (to))
        {
            final Number n = NUMBER_FORMAT.parse (param.getStringValue());
            final Long value = new Long (n.longValue());

            return ParamFactory.longParam (value);
        }
        else if (DataTypes.isShort (to))
        {
            final Number n = NUMBER_FORMAT.parse (param.getStringValue());
            final Short value = new Short (n.shortValue());

            return ParamFactory.shortParam (value);
        }
        else if (DataTypes.isDouble (to))
        {
            final Number n = NUMBER_FORMAT.parse (param.getStringValue());
            final Double value = new Double (n.doubleValue());

            return ParamFactory.doubleParam (value);
        }
        else if (DataTypes.isFloat (to))
        {
            final Number n = NUMBER_FORMAT.parse (param.getStringValue());
            final Float value = new Float (n.floatValue());

            return ParamFactory.floatParam (value);
        }
        else if (DataTypes.isChar (to))
        {
            // Char targets use the one-character rule of parseCharParam.
            return ParamFactory.parseCharParam (param.getStringValue());
        }
        else
        {
            // Any other target class is rejected with a generic Exception.
            throw new Exception ("Unable to Convert " + param.getStringValue() + " to a " + to);
        }
    }

    //--------------------------------------------------------------------------------
    public static Param convertImplicit (final Class to,
                                         final String value) throws Exception
    {
        // A null string maps to the shared null parameter, which convertExplicit later passes
        // through by identity.
        if (value == null)
        {
            return NULL_PARAM;
        }

        // The wrapper constructors parse strictly: "1,234" or "12.5" for an int throws
        // NumberFormatException, unlike the NumberFormat path in convertExplicit.
        if (DataTypes.isString (to))
            return ParamFactory.stringParam (value);
        else if (DataTypes.isInt (to))
            return ParamFactory.parseIntParam (value);
        else if (DataTypes.isLong (to))
            return ParamFactory.parseLongParam (value);
        else if (DataTypes.isShort (to))
            return ParamFactory.parseShortParam (value);
        else if (DataTypes.isDouble (to))
            return ParamFactory.parseDoubleParam (value);
        else if (DataTypes.isFloat (to))
            return ParamFactory.parseFloatParam (value);
        else if (DataTypes.isChar (to))
            return ParamFactory.parseCharParam (value);
        else
            throw new Exception ("Unable to Convert " + value +
                                " to a " + to);
    }
}
//--------------------------------------------------------------------------------
