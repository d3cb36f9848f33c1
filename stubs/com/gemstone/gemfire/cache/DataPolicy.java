package com.gemstone.gemfire.cache;

/**
 * Stand-in for GemFire's data policies, which can't be had: NORMAL regions hold entries, EMPTY
 * ones none.
 */
public enum DataPolicy {
    NORMAL, EMPTY
}
