package zallarex.rules;

/**
 * Raised when a rule fails to parse, type-check, install or run. Checked, so callers catch it
 * apart from any other exception.
 */
public class GFIRuleException extends Exception {
    public GFIRuleException(String message) {
        super(message);
    }

    public GFIRuleException(Throwable cause) {
        super(cause);
    }
}
