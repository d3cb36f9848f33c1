package com.gemstone.gemfire.cache;

/**
 * Stand-in for GemFire's region scopes, which can't be had.
 */
public enum Scope {
    DISTRIBUTED_ACK, LOCAL
}
