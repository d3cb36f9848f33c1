package zallarex.properties;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * A listener with the property-name pattern it listens to. The pattern is matched against the whole
 * name; a simple pattern takes '*' as any run of characters.
 */
class PropertySubscriber {
    private final GFIPropertiesListener listener;
    private final String propertyPattern;
    private final RE re;

    PropertySubscriber(GFIPropertiesListener listener, String propertyPattern, boolean simpleRegExp)
            throws RESyntaxException {
        this.listener = listener;
        this.propertyPattern = propertyPattern;
        String full = simpleRegExp ? RE.simplePatternToFullRegularExpression(propertyPattern) : propertyPattern;
        this.re = new RE("^(" + full + ")$");
    }

    synchronized boolean matches(String property) {
        return re.match(property);
    }

    String getPropertyPattern() {
        return propertyPattern;
    }

    GFIPropertiesListener getListener() {
        return listener;
    }
}
