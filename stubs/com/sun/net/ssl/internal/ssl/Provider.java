package com.sun.net.ssl.internal.ssl;

/**
 * Stand-in for the JSSE provider class of old JDKs (gone from JDK 17), which BBAdminWSProxy
 * installs. It carries the name of the JDK's own JSSE provider, which is installed already, so
 * Security.addProvider leaves the JDK's provider in place.
 */
public final class Provider extends java.security.Provider {

    private static final long serialVersionUID = 1L;

    public Provider() {
        super("SunJSSE", "17", "Stand-in for com.sun.net.ssl.internal.ssl.Provider");
    }
}
