/*
 * Keeps query parameters in insertion order and can hand them out as an array or deep-copy them.
 */
package zallarex.cache;

import java.util.ArrayList;

//--------------------------------------------------------------------------------
class ParamList
{
    private ArrayList values;

    //--------------------------------------------------------------------------------
    ParamList()
    {
        values = new ArrayList (0);
    }

    //--------------------------------------------------------------------------------
    final void add (final Param param)
    {
        values.add (param);
    }

    //--------------------------------------------------------------------------------
    Object[] values()
    {
        // Returns a fresh array on each call, but the Params in it are the same objects the list
        // holds.
        return values.toArray();
    }
    //--------------------------------------------------------------------------------
    public final Object clone()
    {
        // Clones each Param in order; a ParamParam clone keeps its name but not any value already
        // set.
        final ParamList p = new ParamList();
        for (int i = 0; i < values.size(); ++i)
        {
            p.add ((Param)(((Param)values.get (i)).clone()));
        }
        return p;
    }
}
//--------------------------------------------------------------------------------
