/*
 * Adds nothing to MasterLoginRequestModel; it only gives the forgot-password request its own type.
 */
package core2.maz.com.core2.requestmodel;

public class ForgotPasswordRequestModel extends MasterLoginRequestModel {
}
