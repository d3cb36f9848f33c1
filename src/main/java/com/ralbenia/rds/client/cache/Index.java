package com.ralbenia.rds.client.cache;

import java.io.Serializable;

/**
 * A key of a simple cache. Subclasses define equals and hashCode.
 */
public abstract class Index implements Serializable {

    public Index() {
    }
}
