/*
 * Application-level subtype of CoreException; each constructor passes its arguments unchanged to
 * the matching CoreException constructor.
 */
package core2.maz.com.core2.utills.exception;

public class CoreAppException extends CoreException {
    public CoreAppException() {
        super();
    }

    public CoreAppException(String message) {
        super(message);
    }

    public CoreAppException(String errorMessage, String message) {
        super(errorMessage, message);
    }
}
