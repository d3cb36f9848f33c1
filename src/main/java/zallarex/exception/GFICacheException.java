package zallarex.exception;

/**
 * Неизвестное исключение в кеше
 */
public class GFICacheException extends RuntimeException {
    public GFICacheException(String s) {
        super(s);
    }

    public GFICacheException(Exception ex) {
        // Keeps only the message; the original exception and its stack trace are dropped.
        super(ex.getMessage());
    }
}
