package zallarex.exception;

/**
 * Базовое исключение при возникновении системной ошибки,в результате которой
 * поток должен быть прерван
 */
public class GFISystemException extends GFIException {
    private static final long serialVersionUID = -2360125801173302043L;

    // Constructor ------------------------------------------------------------

    /**
     * Конструктор исключения.
     *
     * @param iErrorCode     код ошибки
     * @param iErrorDesc     соответствующее ошибке сообщение
     * @param iErrorSeverity серьезность ошибки
     */
    public GFISystemException(int iErrorCode, String iErrorDesc, int iErrorSeverity, boolean iIsLogged) {
        super(iErrorCode, iErrorDesc, iErrorSeverity, iIsLogged);
    }

    public GFISystemException(int iErrorCode, int iErrorSeverity, boolean iIsLogged) {
        // The description is looked up from GFIExceptionCodes by the error code.
        this(iErrorCode, GFIExceptionCodes.getErrorMsg(iErrorCode), iErrorSeverity, iIsLogged);
    }

    public GFISystemException(String errorMessage) {
        // Message-only form: code 0, fatal severity, marked as not yet logged.
        this(0, errorMessage, GFIException.GFISEVERITY_FATAL, false);
    }

}
