package com.ralbenia.rds.client.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * String Utility class
 */
public class StringUtils {

    /**
     *  Method substituteEnvAppIdTitle
     * 
     * Replaces the ENVIRONMENT, LOCATION, APPID and APPTITLE placeholders
     * 
     * @param inputString	the string to substitute, null or blank gives null
     * @param env the environment used when rds.env is not set
     * @return String
     */
    public static String substituteEnvAppIdTitle(String inputString, String env) throws IllegalArgumentException {
        if (!isNullOrEmpty(inputString)) {
            String environment = System.getProperty("rds.env", env);
            String applicationId = "";
            String applicationTitle =  "";
            String location = SpringUtils.getLocation();
            
            if (isNullOrEmpty(environment)) {
                throw new IllegalArgumentException("Environment can not be NULL for substitution");
            }

            inputString = inputString.replaceAll("ENVIRONMENT", environment);
            inputString = inputString.replaceAll("LOCATION", location);
            inputString = inputString.replaceAll("APPID", applicationId);
            inputString = inputString.replaceAll("APPTITLE", applicationTitle);
            inputString = inputString.replaceAll("__", "_");
            inputString = inputString.replaceAll("__", "_");
            inputString = inputString.replaceAll("_.xml", ".xml");
            return inputString;
        }
        return null;
    }
    
    /**
     * Check if the String is null or has a zero length
     * @param inputString
     * @return true if null or blank
     */
    public static boolean isNullOrEmpty(String inputString) {
        if (inputString == null || inputString.trim().length() == 0) {
            return true;
        }
        return false;
    }
    
    /**
     * Parse the given string at the given delimiters
     * Null or blank input gives an empty list
     * @param inputString Input String
     * @param delimiters The delimiter characters
     */
    public static List parseString(String inputString, String delimiters) {
        List results = new ArrayList();
        if (!isNullOrEmpty(inputString)) {
            StringTokenizer st = new StringTokenizer(inputString, delimiters);
            while (st.hasMoreTokens()) {
                results.add(st.nextToken());
            }
        }
        return results;
    }
    
    /**
     * Join the values, each wrapped in wrapper, with separator
     * @param values
     * @param separator
     * @param wrapper
     * @return the joined string, empty for null or empty values
     */
    public static String convertSetToString(Collection values, String separator, String wrapper) {
        if ((values == null) || (values.size() == 0)) {
            return "";
        }
        String s = separator == null ? "" : separator;
        String w = wrapper == null ? "" : wrapper;
        StringBuffer sb = new StringBuffer();
        Iterator it = values.iterator();
        while (it.hasNext()) {
            sb.append(w).append(it.next()).append(w).append(s);
        }
        String result = sb.toString();
        return result.substring(0, result.length() - s.length());
    }
    
    /**
     * Join the values with separator
     * @param values
     * @param separator
     * @return the joined string
     */
    public static String convertSetToString(Collection values, String separator) {
        return convertSetToString(values, separator, "");
    }
    
    /**
     * convert the string to a set
     * @param content 
     * @param delimiter
     */
    public static Set convertStringToSet(String content, String delimiter) {
        Set rtn = new HashSet();
        StringTokenizer st = new StringTokenizer(content, delimiter);
        while (st.hasMoreTokens()) {
            rtn.add(st.nextToken());
        }
        return rtn;
    }
    
}
