/*
 * Index key whose equality and hash use only keyValue; entityId takes no part.
 */
package com.ralbenia.rds.client.cache;

public class RDSIndex extends Index {

    protected String entityId = null;

    protected String keyValue = null;

    public RDSIndex(String keyValue) {
        if (keyValue != null) {
            this.keyValue = keyValue;
        }
    }

    /**
     * Key and value are joined with no separator, so ("ab","c") equals ("a","bc"). A null key
     * leaves keyValue null.
     */
    public RDSIndex(String key, String value) {
        if (key != null) {
            this.keyValue = key + value;
        }
    }

    public boolean equals(Object obj) {
        return obj instanceof RDSIndex && java.util.Objects.equals(this.keyValue, ((RDSIndex) obj).keyValue);
    }

    public int hashCode() {
        if (keyValue != null) {
            return this.keyValue.hashCode();
        } else {
            // Instances with a null keyValue share this hash and are also equal to each other.
            return -1;
        }
    }

    public static void main(String[] args) {

    }
}
