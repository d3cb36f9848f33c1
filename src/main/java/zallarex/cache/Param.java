/*
 * Wraps one query value as an Object. getStringValue casts it and throws ClassCastException for
 * non-String values, and clone builds a new Param that shares the same value object.
 */
package zallarex.cache;

//--------------------------------------------------------------------------------
class Param
{
    /**
     * Protected so the named subclass can fill it in after construction.
     */
    protected Object value;

    //--------------------------------------------------------------------------------
    Param (final Object value)
    {
        this.value = value;
    }
    //--------------------------------------------------------------------------------
    final String getStringValue()
    {
        return (String)value;
    }
    //--------------------------------------------------------------------------------
    final Object getValue()
    {
        return value;
    }

    //--------------------------------------------------------------------------------
    public Object clone()
    {
        return new Param (value);
    }
}
//################################################################################
