package com.ralbenia.rds.client.util;

import org.apache.log4j.Logger;

/**
 * Class TimePrinter 
 * A wrapper to print timing of RDSClient method invocation
 */
public class TimePrinter {
    
    private static final String TIME_PRINT_FLAG_VAR = "rdsclient.printTiming";
    
    
    /**
     * Call info of a logger. Always check whether the print timing enabled before 
     * @param logger
     * @param inform
     */
    public static void info(Logger logger, Object inform) {
        if (Boolean.getBoolean(TIME_PRINT_FLAG_VAR) && logger != null) {
            logger.info(inform);
        }
    }
    
    /**
     * Call debug of a logger. Always check whether the print timing enabled before 
     * @param logger
     * @param inform
     */
    public static void debug(Logger logger, Object inform) {
        if (Boolean.getBoolean(TIME_PRINT_FLAG_VAR) && logger != null) {
            logger.debug(inform);
        }
    }
}
