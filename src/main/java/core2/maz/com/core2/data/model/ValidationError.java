/*
 * Carries one validation failure as an int code plus a message string.
 */
package core2.maz.com.core2.data.model;

public class ValidationError {
    private int validationErrorCode;

    private String validationErrorMessage;


    /**
     * Message-only form: the code keeps its default of 0, so getValidationErrorCode returns 0 for
     * errors built this way.
     */
    public ValidationError(String  validationErrorMessage)
    {
        this.validationErrorMessage = validationErrorMessage;
    }

    public ValidationError(int validationErrorCode,String  validationErrorMessage)
    {
        this.validationErrorCode = validationErrorCode;
        this.validationErrorMessage = validationErrorMessage;
    }


    public int getValidationErrorCode()
    {
        return validationErrorCode;
    }

    /**
     * getValidationMessage and setErrorMessage both work on the same validationErrorMessage field
     * despite their differing names.
     */
    public String getValidationMessage()
    {
        return validationErrorMessage;
    }

    public void setErrorMessage(String validationMessage)
    {
        this.validationErrorMessage = validationMessage;
    }

    public void setValidationErrorCode(int validationErrorCode) {
        this.validationErrorCode = validationErrorCode;
    }
}
