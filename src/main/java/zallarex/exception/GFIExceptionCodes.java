package zallarex.exception;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Descriptions of the numbered GFI error codes, read once from the classpath resource
 * GFIExceptionCodes.properties next to this class, one "code=description" a line. A code with no
 * description gives null, which GFIException shows as "NA".
 */
public class GFIExceptionCodes {

    private static final Properties messages = new Properties();

    static {
        try (InputStream in = GFIExceptionCodes.class.getResourceAsStream("GFIExceptionCodes.properties")) {
            if (in != null)
                messages.load(in);
        } catch (IOException e) {
            // Left empty: every code then reads as "NA".
        }
    }

    /**
     * @param code error code
     * @return the description of the code, or null if it has none
     */
    public static String getErrorMsg(int code) {
        return messages.getProperty(Integer.toString(code));
    }
}
