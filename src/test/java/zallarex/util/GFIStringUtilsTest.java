/*
 * Checks the GFIStringUtils helpers by example, one assertion each; the five-second timeout turns
 * a helper that loops forever into a failure.
 */
package zallarex.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GFIStringUtilsTest {

    @Test(timeout = 5000)
    public void helpers() {
        assertTrue(GFIStringUtils.isEmpty(" \t"));
        assertFalse(GFIStringUtils.isEmpty("a"));
        assertEquals("r", GFIStringUtils.getString(" ", "r"));
        // The result keeps length 8: five characters plus three dots.
        assertEquals("abcde...", GFIStringUtils.shorten("abcdefghij", 8));
        // The first aa becomes b and the last a stays, giving ba.
        assertEquals("ba", GFIStringUtils.replace("aaa", "aa", "b"));
        assertEquals("abc", GFIStringUtils.remove("abc", ""));
        assertEquals("x", GFIStringUtils.getSandwichedString("<a>x</a>", "<a>", "</a>"));
        assertEquals("---", GFIStringUtils.fill('-', 3));
        assertEquals(2, GFIStringUtils.count("a-b-c", '-'));
        assertEquals("cdefg", GFIStringUtils.returnLastFive("abcdefg"));
        assertEquals("fg", GFIStringUtils.returnLastN("abcdefg", 2));
        assertEquals("ab", GFIStringUtils.returnFirstNElements("abc", 2));
        assertEquals(0, GFIStringUtils.stringToInt("x"));
        assertEquals(-7, GFIStringUtils.stringToInt("-7"));
        // Length 6 leaves three letters plus three dots; with false no dots are added.
        assertEquals("abc...", GFIStringUtils.truncateString("abcdefgh", 6));
        assertEquals("abcdef", GFIStringUtils.truncateString("abcdefgh", 6, false));
        assertEquals("abc", GFIStringUtils.stripCharfromStrings("a-b-c", "-"));
        // Tokens keep their spaces, so the second is " John".
        assertArrayEquals(new String[] {"Jane", " John"}, GFIStringUtils.getTokenizedList("Jane, John", ","));
        // Separators alone give no tokens, and the result is null, not an empty array.
        assertNull(GFIStringUtils.getTokenizedList(",,", ","));
    }
}
