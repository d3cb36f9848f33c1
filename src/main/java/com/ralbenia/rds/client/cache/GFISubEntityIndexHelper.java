package com.ralbenia.rds.client.cache;

/**
 * Column getter of the local cache for an indexed field: reads the entity's get&lt;field&gt;(), as
 * a String. Used when no entity-to-method mapping is configured.
 */
public class GFISubEntityIndexHelper extends GFIReflectionIndexHelper {

    /**
     * @param field the field, e.g. "CUSP" for getCUSP()
     */
    public GFISubEntityIndexHelper(String field) {
        super(null, "get" + field);
    }
}
