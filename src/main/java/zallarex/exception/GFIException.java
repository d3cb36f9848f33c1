package zallarex.exception;

/**
 * Базовое исключение в GFI, которые не приводят к сбою процессинга в целом
 */
public class GFIException extends GFIBaseException {
    static final long serialVersionUID = 1361450513811087292L;
    /**
     * Severity levels in rising order. The constructor accepts any int and does not check the
     * range.
     */
    public static final int GFISEVERITY_INFO = 0;
    public static final int GFISEVERITY_WARNING = 1;
    public static final int GFISEVERITY_CRITICAL = 2;
    public static final int GFISEVERITY_FATAL = 3;

    // Member variables ------------------------------------------------------------
    private int errorCode;
    private String errorDesc;
    private int errorSeverity;
    private boolean isLogged = false;

    // Constructor ------------------------------------------------	-----------------

    /**
     * Конструктор исключения
     *
     * @param iErrorCode     int код ошибки
     * @param iErrorDesc     String  соответстующее ошибке сообщение
     * @param iErrorSeverity int серьезность ошибки
     * @param iIsLogged      boolean признак того, что ошибка уже залогирована
     */
    public GFIException(int iErrorCode, String iErrorDesc, int iErrorSeverity, boolean iIsLogged) {
        // Example: code 7, a null description and severity 2 give "[ERR#7 ,NA, Severity: 2 ]".
        // getErrorDesc() still returns null.
        super("[ERR#" + iErrorCode + " ," + (iErrorDesc == null ? "NA" : iErrorDesc) + ", Severity: " + iErrorSeverity + " ]");
        this.errorCode = iErrorCode;
        this.errorDesc = iErrorDesc;
        this.errorSeverity = iErrorSeverity;
        // Only stored; this class never logs anything itself.
        this.isLogged = iIsLogged;
    }

    // Accessors and Mutators ------------------------------------------------------

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public int getErrorSeverity() {
        return errorSeverity;
    }

    public boolean isLogged() {
        return isLogged;
    }

}
