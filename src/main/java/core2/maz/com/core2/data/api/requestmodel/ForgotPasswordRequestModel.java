/*
 * Forgot-password request body that adds no fields of its own and reuses MasterLoginRequestModel
 * unchanged.
 */
package core2.maz.com.core2.data.api.requestmodel;

public class ForgotPasswordRequestModel extends MasterLoginRequestModel {
}
