package zallarex.util;

import java.util.StringTokenizer;

/**
 * Class GFIStringUtils encapsulates a variety of methods for handling the following:
 * <LI>String manipulation</LI>
 *
 */
public class GFIStringUtils
{

    /**
     * Returns true if the string is null or white-space, false otherwise.
     *
     * @param	str	The text to be examined.
     * @return 	boolean	Result of determination
     */
    public static boolean isEmpty(String str)
    {
        boolean empty = false;

        // trim() drops leading and trailing characters up to and including space, so "  \t" counts
        // as empty.
        if( (str == null) ||
             (str.trim().equals("")) )
        {
            empty = true;
        }

        return empty;
    }

    /**
     * Returns the String passed unless it is null or empty, in which case the
     * replacement String is returned if it is not null.
     *
     * @param	originalString		The text to be examined.
     * @param	replacementString	The text to be returned if originalString is null or empty
     * @return 	String the originalString or replacementString if the originalString is empty
     */
    public static String getString(String originalString, String replacementString)
    {
        String returningString = originalString;

        // A null replacement means the original is returned even when blank.
        if(( replacementString != null ) && (isEmpty(originalString)))
        {
            returningString = replacementString;
        }

        return returningString;
    }

    /**
     * Shorten a string to have only "len" characters ending with "...".
     * <code>len</code> must be greater than 3.
     */
    public static String shorten(String str, int len)
    {
	if (str.length() <= len) {
  	    return str;
        }

	// The result is exactly len characters: "abcdefghij" with len 8 gives "abcde...". A len below
	// 3 makes substring throw.
	return str.substring(0, len-3)+ "...";
    }

    /**
     * finds occurrences of <code>from</code> in <code>original</code> and
     * replaces them with <code>to</code>
     *
     * @param original original String
     * @param from String to replace
     * @param to String to replace it with
     * @return replaced String
     */
    public static String replace(String original, String from, String to)
    {
	int s = 0;

	int e = 0;

	StringBuffer result = new StringBuffer();

	// Matches are replaced left to right without overlap: replace("aaa", "aa", "b") gives "ba".
	// An empty from matches nothing, so the original comes back.
	while (from.length() > 0 && (e = original.indexOf(from, s)) >= 0) {

	    result.append(original.substring(s, e));	

	    result.append(to);

	    s = e+from.length();
	}

	result.append(original.substring(s));

	return result.toString();
    }

    /**
     * Remove occurrences of a String in another String
     *
     * @param original the String where removals occur
     * @param search the String to search for
     * @return resulting String
     */
    static String remove(String original, String search)
    {
	return replace(original, search, "");
    }

    /**
     * return String surrounded by <code>leading</code> and
     * <code>trailing</code>. If these do not both exist at least once
     * null is returned.
     *
     * @param string the enclosing string
     * @param leading the string to be found before
     * @param trailing the string to be found after
     * @return the String that was recovered (excluding the
     * <code>leading</code> and <code>trailing</code> tags. If the
     * <code>leading</code> and <code>trailing</code>
     * tags cannot be found, then null is returned.
     */
    static String getSandwichedString(String string, String leading, String trailing) {

	int i_start = string.indexOf(leading);

	if (i_start < 0) {

	    return null;
	}				    

	i_start += leading.length();

	// The trailing tag is searched only after the leading one. For example, "<a>x</a>" with "<a>"
	// and "</a>" gives "x", and adjacent tags give "".
	int i_end = string.indexOf(trailing, i_start);

	if (i_end < 0) {

	    return null;
	}

	return string.substring(i_start, i_end);
    }

    /**
     * concat
     *
     * @param objects Object[]
     * @return String
     */
    public static String concat(Object[] objects) {

	StringBuffer buffer = new StringBuffer();

	for (int i = 0; i < objects.length; i++) {

	    // Every element must be non-null, or toString() throws NullPointerException.
	    buffer.append(objects[i].toString());
	}

	return buffer.toString();
    }

    /**
     * fill
     *
     * @param c char
     * @param length int
     * @return String
     */
    public static String fill(char c, int length) {

	// A zero or negative length yields "" instead of a failed array allocation.
	if (length <= 0) {

	    return "";
	}

	char[] chars = new char[length];

	for (int i = 0; i < length; i++) {

	    chars[i] = c;
	}

	return new String(chars);
    }

    /**
     * contains
     *
     * @param string String
     * @param find String
     * @return boolean
     */
    static boolean contains(String string, String find) {

	return string.indexOf(find) >= 0;
    }

	/**
	 *
	 * @param string String
	 * @return String
     */
    public static String reverse(String string)	{

	return new StringBuffer(string).reverse().toString();
    }

    /**
     * convert an integer to a String
     * @param i int
     * @return String
     */
    public static String intToString(int i)
    {
        return Integer.toString(i);             
    }

    /**
     * count a character in a string
     *
     * @param aString string to count the char
     * @param characterToCount character
     *
     * @return count of the character on string
     **/
    public static int count(String aString, char characterToCount)
    {
        char[] charArray = aString.toCharArray();

        int count = 0;

        for (int i = 0; i < charArray.length; i++)
        {
            if (charArray[i] == characterToCount)
            {
                count  += 1;
            }
        }
        return count;
    }

    /**
     * return the number of elements from the left of the parameter string
     *
     * @param aString string to return n element
     * @param index number of first elements
     *
     * @return String first n element of string
     **/
    public static String returnFirstNElements(String aString, int index)
    {
        // Null or blank input gives null. Otherwise index must lie between 0 and the length, or
        // substring throws.
        if (isEmpty(aString))
            return null;
        return aString.substring(0, index);         

    }

    /**
     * return the last 5 element of the string
     *
     * @param aString string to return last 5 element
     *
     * @return last 5 element of string
     **/
    public static String returnLastFive(String aString) 
    {
        // Blank input gives null, not the input itself.
        if (isEmpty(aString))
            return null;

        if (aString.length() <= 5)
        {
            return aString;
        }

        // "abcdefg" has length 7, so the index is 2 and the result is "cdefg".
        int index = aString.length() - 5;

        return aString.substring(index);
    }

    /**
     * return the last n element of the string
     *
     * @param aString string to return last n element
     * @param lastNumber number of last elements
     *
     * @return last n element of string
     **/
    public static String returnLastN(String aString, int lastNumber) 
    {
        if (isEmpty(aString))
            return null;

        if (aString.length() <= lastNumber)
        {
            return aString;
        }

        int index = aString.length() - lastNumber;

        return aString.substring(index);
    }

    /**
     * convert string to integer
     *
     * @param s string to return integer
     *
     * @return integer
     **/
    public static int stringToInt(String s)
    {
        int returningInteger = 0;
        // Null, empty and unparseable input all give 0, so 0 cannot be told apart from "0".
        // parseInt does not trim, so " 5" also gives 0.
        if (!((s == null) || (s.equals(""))))
        {
            try
            {
                returningInteger = (Integer.parseInt(s));
            }
            catch (NumberFormatException ex) {}
            
        }
        return returningInteger;
    }
    
    /**
     * truncate String inString to the length of len. If
     * inString length is greater than len, then the
     * last 3 characters of truncated string are "...".
     *
     * @param inString String to truncate.
     * @param len Length to truncate to.
     * @return truncated String.
     */
    public static String truncateString(String inString, int len) 
    {
        return truncateString(inString,len,true);
    }
    
    /**
     * truncate the String strStringToTruncate to the length
     * of <code>intLength</code>. If the strStringToTruncate length is
     * greater than <code>intLength</code> and <code>switchDots</code>
     * is true, then the last 3 characters of truncated string
     * are "...".
     *
     * @param strStringToTruncate String to truncate.
     * @param intLength Length to truncate to.
     * @param switchDots Whether to add dots to the truncated String.
     * @return truncated String.
     */
    public static String truncateString(String strStringToTruncate,
                                            int intLength,
                                            boolean switchDots)
    {
        String strTemp = strStringToTruncate;
                
        if((strStringToTruncate != null) && 
                            (strStringToTruncate.length() > intLength))
        {
            // With dots the result still has intLength characters: "abcdefgh" with 6 gives
            // "abc...". An intLength below 3 makes substring throw.
            if(switchDots)
            {
                strTemp = strStringToTruncate.substring(0, intLength - 3);
                strTemp = strTemp + "...";
            }
            else
            {
                strTemp = strStringToTruncate.substring(0, intLength);
            }
        }
        return strTemp;
    }
    
    /**
     * Strips a char from a given string.
     * @param value   Incoming String
     * @param character String to Strip from String
     *
     * @return a String with all the found occurrence of
     * character removed
     */
    public static String stripCharfromStrings(String value, String character) 
    throws IndexOutOfBoundsException
    {
        try {
            if (value == null) {
                return null;
            }
            value.trim();

            String result = new String("");

            for (int i= 0; i < value.length(); i++) {
                // Each single character is compared with the whole of character. A longer
                // character never matches, so the value comes back unchanged, and "a-b-c" with "-"
                // gives "abc".
                if (!value.substring(i, i+1).equals(character)) {
                    result = result + value.substring(i, i+1);
                }
            }
            return result;
        } 
        catch(Exception e) 
        {
            // Any exception during stripping yields null.
            return null;
        }
    }
    
    /**
     * Checks whether the sourceString contains the provided subString
     * @param sourceString   Incoming String
     * @param subString String to Search from String
     *
     * @return boolean true/false
     */
    public static boolean isContainingSubstring(String sourceString, String subString)
    {
        boolean  found = true;
        
        // An empty subString is always found, since indexOf("") is 0.
        if(sourceString.indexOf(subString) == -1)
        {
            found = false;
        }    
        
        return found;
    }

    /**
     * Returns an array of tokens for the supplied token and list
     *
     * @param qs a list of tokens as a string separated by anything delimited
     *					by the the token. e.g. "Jane, John, Martha" separated
     *					by "," or "Jane -> John -> Martha" separated by " -> "
     * @param token the delimiter - e.g. " " or " -> "
     * @return an array containing the tokens, or null if qs is null or
     *         contains no tokens
     */
    public static String[] getTokenizedList(String qs, String token)
    {
        if (qs == null) return null;

        // StringTokenizer treats each character of token as a separate delimiter, not the token as
        // one sequence. So " -> " splits on space, '-' and '>'. Runs of delimiters collapse, and
        // tokens are not trimmed: "Jane, John" with "," gives "Jane" and " John".
        StringTokenizer toks = new StringTokenizer(qs, token, false);
	    int notok = toks.countTokens();
        // A string made only of delimiters has no tokens and yields null, not an empty array.
        if (notok == 0) return null;
        String[] querySubjects = new String[notok];
        
        int i = 0;
        while (toks.hasMoreTokens()) {
            querySubjects[i] = toks.nextToken();
            i++;

	    }	     
        return querySubjects;
    }
}
