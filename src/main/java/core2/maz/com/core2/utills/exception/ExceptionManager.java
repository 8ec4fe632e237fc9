/*
 * Always throws: a CoreException is rethrown as is, and anything else becomes a new CoreException
 * built from the message and details alone.
 */
package core2.maz.com.core2.utills.exception;

public class ExceptionManager {
    public static void dispatchExceptionDetails(String errorMessage, String errorDetails, Exception e) throws CoreException {
        if (e instanceof CoreException) {
            throw ((CoreException) e);
        } else {
            throw new CoreException(errorMessage, errorDetails);
        }
    }
}
