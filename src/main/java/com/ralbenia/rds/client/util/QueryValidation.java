/*
 * Checks parameter values and query text before use: each value must be a non-blank String, and a
 * query is valid when RDSQueryParser parses it without a ParseException.
 */
package com.ralbenia.rds.client.util;

import com.ralbenia.refservices.query.ParseException;
import com.ralbenia.refservices.query.RDSQueryParser;

import java.util.Iterator;
import java.util.Set;

public class QueryValidation
{
    /**
     * A null set gives false and an empty set gives true; otherwise every element must pass
     * checkValue.
     */
    public static boolean isValidValueSet(Set valuesSet)
    {
        if(valuesSet==null)
            return false;
        
        Iterator iter = valuesSet.iterator();
        
        if(iter.hasNext())
        {
            while(iter.hasNext())
            {
                if(!checkValue(iter.next()))
                    return false;
            }
            return true;
        }
        else
        {
            return true;
        }
    }
    
    public static boolean isValidValue(Object value)
    {
         return checkValue(value);
    }
    
    private static boolean checkValue(Object value)
    {
        // Only a String containing a non-whitespace character passes; null and every non-String
        // value fail.
        if(value instanceof String)
            if(((String)value).trim().length()==0)
                    return false;
                else
                    return true;

        return false;
    }
    
    public static boolean isValidQuery(String query)
    {
        try
        {
            RDSQueryParser queryParser = new RDSQueryParser();
            queryParser.init(query);
            queryParser.getRDSQuery();
            return true;
        }
        catch(ParseException e)
        {
            // Only ParseException maps to false; any other exception from the parser propagates.
            return false;
        }
    }
    
    public static void main(String[] args)
    {
        
    }
    
    
}
