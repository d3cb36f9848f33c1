/*
 * Unchecked cache exception built from a message or from another exception.
 */
package zallarex.cache;

/**
 * Неизвестное исключение в кеше
 */
public class GFICacheException extends RuntimeException {
    public GFICacheException(String s) {
        super(s);
    }

    public GFICacheException(Exception ex) {
        // Reuses the wrapped exception's message and keeps that exception as the cause.
        super(ex.getMessage(), ex);
    }
}
