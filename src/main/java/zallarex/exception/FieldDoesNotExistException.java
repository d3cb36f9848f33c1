package zallarex.exception;

/**
 * Использовать в случае когда необходимо обработать исключение запроса
 * несуществующего(отсутствующего) поля у Row
 */
public class FieldDoesNotExistException extends RuntimeException {

    /**
     * Unchecked, so callers are not forced to declare or catch it.
     */
    public FieldDoesNotExistException(String msg) {
        super(msg);
    }

    public FieldDoesNotExistException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
