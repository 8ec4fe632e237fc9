/*
 * Wraps one PrintSubCredentialModel under the credentials field; it stays null until
 * setCredentials is called.
 */
package core2.maz.com.core2.data.model;

/**
 * Body of the printsub_credentials call.
 */
public class GetPrintSubStatusRequestModel {
    private PrintSubCredentialModel credentials;

    public PrintSubCredentialModel getCredentials() {
        return credentials;
    }

    public void setCredentials(PrintSubCredentialModel credentials) {
        this.credentials = credentials;
    }

}
