/*
 * Named parameter placeholder whose value starts as null and is filled in later through setValue.
 */
package zallarex.cache;

//--------------------------------------------------------------------------------
class ParamParam extends Param
{
    private String name;

    //--------------------------------------------------------------------------------
    ParamParam (final String name)
    {
        super (null);
        this.name = name;
    }

    //--------------------------------------------------------------------------------
    final void setValue (final Object value)
    {
        this.value = value;
    }

    //--------------------------------------------------------------------------------
    final String getName()
    {
        return name;
    }
    //--------------------------------------------------------------------------------
    public final Object clone()
    {
        // The clone copies only the name, so its value stays null until it is set again.
        return new ParamParam (name);
    }
}
//--------------------------------------------------------------------------------
