/*
 * Answers query operators by scanning a candidate set instead of using an index. Each operator
 * walks searchIn and reads the column's value from each Key's entity through column.getValue. It
 * tests that value with the column's comparator, or with a regular expression for lk, and adds
 * passing Keys to the caller's results set. Both searchIn and column must be supplied, and the
 * cost grows linearly with the size of searchIn.
 */
package zallarex.cache;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;

import org.apache.log4j.Category;
import org.apache.regexp.RE;

class NoIndex implements ArithmeticOperations
{
    /**
     * Shared log4j logger; lk reports unusable patterns here instead of throwing.
     */
    static Category cat = Category.getInstance (NoIndex.class.getName());

    //--------------------------------------------------------------------------------
    public void eq (final Object value2,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        final Comparator c = column.getComparator();
        
        Iterator i = searchIn.iterator();
        while (i.hasNext())
        {
            Key key = (Key)i.next();
            Object value1 = column.getValue (key.e);
            // The entity's value is the comparator's left argument and the query constant the
            // right, so matching follows the column comparator's idea of equality rather than
            // equals.
            if (c.compare (value1, value2) == 0)
            {
                results.add (key);
            }
        }
    }
    //--------------------------------------------------------------------------------
    public void ne (final Object value2,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        final Comparator c = column.getComparator();
        
        Iterator i = searchIn.iterator();
        while (i.hasNext())
        {
            Key key = (Key)i.next();
            Object value1 = column.getValue (key.e);
            // Keys whose value compares unequal are kept.
            if (c.compare (value1, value2) != 0)
            {
                results.add (key);
            }
        }
    }
    //--------------------------------------------------------------------------------
    public void gt (final Object value2,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        final Comparator c = column.getComparator();
        
        Iterator i = searchIn.iterator();
        while (i.hasNext())
        {
            Key key = (Key)i.next();
            Object value1 = column.getValue (key.e);
            if (c.compare (value1, value2) > 0)
            {
                results.add (key);
            }
        }
    }
    //--------------------------------------------------------------------------------
    public void lt (final Object value2,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        final Comparator c = column.getComparator();
        
        Iterator i = searchIn.iterator();
        while (i.hasNext())
        {
            Key key = (Key)i.next();
            Object value1 = column.getValue (key.e);
            if (c.compare (value1, value2) < 0)
            {
                results.add (key);
            }
        }
    }
    //--------------------------------------------------------------------------------
    public void ge (final Object value2,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        final Comparator c = column.getComparator();
        
        Iterator i = searchIn.iterator();
        while (i.hasNext())
        {
            Key key = (Key)i.next();
            Object value1 = column.getValue (key.e);
            // Inclusive: a value that compares equal to value2 is kept.
            if (c.compare (value1, value2) >= 0)
            {
                results.add (key);
            }
        }
    }
    //--------------------------------------------------------------------------------
    public void le (final Object value2,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        final Comparator c = column.getComparator();
        
        Iterator i = searchIn.iterator();
        while (i.hasNext())
        {
            Key key = (Key)i.next();
            Object value1 = column.getValue (key.e);
            // Inclusive: a value that compares equal to value2 is kept.
            if (c.compare (value1, value2) <= 0)
            {
                results.add (key);
            }
        }
    }
    //--------------------------------------------------------------------------------
    public void lk (final Object value2,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        // sybToRegex yields a string array whose first element is used as the regular expression;
        // a null there means there is no pattern, so the method logs and adds nothing.
        String[] val = SecondaryIndex.sybToRegex ((String)value2);
        if (val[0] == null)
        {
            NoIndex.cat.error ("Cannot perform likes on null strings");
            return;
        }
        RE re;
        // A pattern that fails to compile is logged and yields no results rather than an exception
        // for the caller.
        try 
        {
            re = new RE (val[0]);
        }
        catch (Exception e)
        {
            NoIndex.cat.error ("Exception in creating Reg Exp ");
            return;
        }
        
        Iterator i = searchIn.iterator();
        while (i.hasNext())
        {
            Key key = (Key)i.next();
            // The column value must be a String, or the cast throws; a null value never matches.
            String value = (String)column.getValue (key.e);
            if (value != null && re.match (value))
            {
                results.add (key);
            }
        }
    }
    //--------------------------------------------------------------------------------
    public void bw (final Object[] values,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        final Comparator c = column.getComparator();
        
        final Object val1 = ((Param)values[0]).getValue();
        final Object val2 = ((Param)values[1]).getValue();

        // The bounds are first ordered by the comparator, so the range is inclusive at both ends
        // either way round. With 10 and 3, the else branch keeps values v where 3 <= v <= 10;
        // equal bounds also take the else branch and match only that value.
        int result = c.compare (val1, val2);
        
        if (result < 0)
        {
            Iterator i = searchIn.iterator();
            while (i.hasNext())
            {
                Key key = (Key)i.next();
                Object value = column.getValue (key.e);
                if (c.compare (val1, value) <= 0 && c.compare (val2, value) >= 0)
                {
                    results.add (key);
                }
            }
        }
        else
        {
            Iterator i = searchIn.iterator();
            while (i.hasNext())
            {
                Key key = (Key)i.next();
                Object value = column.getValue (key.e);
                if (c.compare (val2, value) <= 0 && c.compare (val1, value) >= 0)
                {
                    results.add (key);
                }
            }
        }
    }
    //--------------------------------------------------------------------------------
    public void in (final Object[] _values,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        final Comparator c = column.getComparator();
        
        Iterator i = searchIn.iterator();
        while (i.hasNext())
        {
            Key key = (Key)i.next();
            Object value = column.getValue (key.e);
            
            // The loop stops at the first matching parameter, so each Key is added at most once;
            // an empty parameter list adds nothing.
            for (int j = 0; j < _values.length; j ++)
            {
                if (c.compare (((Param)_values[j]).getValue(), value) == 0)
                {
                    results.add (key);
                    break;
                }
            }
        }
    }
    //--------------------------------------------------------------------------------
    public void nn (final Object[] _values,
                    final SortedSet results,
                    final Set searchIn,
                    final Column column)
    {
        final Comparator c = column.getComparator();
        
        Iterator i = searchIn.iterator();
        while (i.hasNext())
        {
            Key key = (Key)i.next();
            Object value = column.getValue (key.e);
            
            // A key is kept only when no parameter compares equal to its value; an empty list
            // keeps every key.
            boolean toAdd = true;
            for (int j = 0; j < _values.length; j ++)
            {
                if (c.compare (((Param)_values[j]).getValue(), value) == 0)
                {
                    toAdd = false;
                    break;
                }
            }

            if (toAdd)
            {
                results.add (key);
            }
        }
    }
}
//--------------------------------------------------------------------------------
