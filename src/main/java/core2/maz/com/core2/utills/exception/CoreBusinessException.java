/*
 * Business-rule subtype of CoreException; each constructor passes its arguments unchanged to the
 * matching CoreException constructor, adding nothing.
 */
package core2.maz.com.core2.utills.exception;

public class CoreBusinessException extends CoreException {

    public CoreBusinessException() {
        super();
    }

    public CoreBusinessException(String message) {
        super(message);
    }

    public CoreBusinessException(String errorMessage, String message) {
        super(errorMessage, message);
    }
}
