package core2.maz.com.core2.managers;

import core2.maz.com.core2.exception.CoreException;

/**
 * Provides with the methods for raising the exception within the application.
 *
 */
public class ExceptionManager {

	/**
	 * Rethrows the given exception if it is a CoreException, otherwise throws a new CoreException built from the provided messages.
	 *
	 * @param eMessage the message for custom exception.
	 * @param exceptionMessage the second message for the custom exception.
     * @param ex  the exception object.
	 */
	public  static void dispatchExceptionDetails(String eMessage, String exceptionMessage, Exception ex) throws CoreException {
		// A CoreException passes through unchanged, so its original messages are kept. Any other
		// exception, including null, is replaced by a new CoreException that does not carry the
		// cause.
		if(ex instanceof CoreException) {
			throw (CoreException) ex;
		}
		throw new CoreException(eMessage, exceptionMessage);
	}
}
