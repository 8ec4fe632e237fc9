package core2.maz.com.core2.utills.exception;

/**
 * Checked exception of the app: a code (e.g. "2008" for a login error) and the message shown to
 * the user.
 */
public class CoreException extends Exception {
    private String exceptionCode;
    private String exceptionMessage;

    /**
     * Leaves both the code and the message null.
     */
    public CoreException() {
        super();
    }

    /**
     * Leaves the code null; only the two-argument form sets one.
     */
    public CoreException(String message) {
        super(message);
        this.exceptionMessage = message;
    }

    /**
     * The message is both the Throwable message and getExceptionMessage.
     */
    public CoreException(String exceptionCode, String exceptionMessage) {
        super(exceptionMessage);
        this.exceptionCode = exceptionCode;
        this.exceptionMessage = exceptionMessage;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }
}
