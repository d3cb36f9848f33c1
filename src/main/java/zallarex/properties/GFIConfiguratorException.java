/*
 * Checked exception that carries only a message text, with no constructor taking a cause.
 */
package zallarex.properties;

/**
 * <p>Exception class for GFIConfigurator</p>
 *
 */
public class GFIConfiguratorException extends Exception {
    static final long serialVersionUID = -6720232514031011257L;

    public GFIConfiguratorException(String message) {
        super(message);
    }
}
