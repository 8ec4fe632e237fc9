/*
 * Read-only Jackson model for forgot-password settings. It holds two boolean switches and a web
 * URL string, with toString for logging.
 */
package core2.maz.com.core2.data.api.responsemodel;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Model class to handle reset password data configuration
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResetPasswordResponse {

    /**
     * Both boolean flags are false when their keys are missing.
     */
    @JsonProperty("showMultipleForgotPassword")
    private boolean showMultipleForgotPassword;
    /**
     * Null when the key is absent.
     */
    @JsonProperty("extForgotPasswordWebUrl")
    private String extForgotPasswordWebUrl;
    @JsonProperty("extForgotPasswordAPI")
    private boolean extForgotPasswordAPI;

    public boolean isShowMultipleForgotPassword() {
        return showMultipleForgotPassword;
    }

    public String getExtForgotPasswordWebUrl() {
        return extForgotPasswordWebUrl;
    }

    public boolean isExtForgotPasswordAPI() {
        return extForgotPasswordAPI;
    }

    /**
     * The URL is wrapped in single quotes, so a missing URL prints as 'null'.
     */
    @Override
    public String toString() {
        return "ResetPasswordResponse{" +
                "showMultipleForgotPassword=" + showMultipleForgotPassword +
                ", extForgotPasswordWebUrl='" + extForgotPasswordWebUrl + '\'' +
                ", extForgotPasswordAPI=" + extForgotPasswordAPI +
                '}';
    }
}
