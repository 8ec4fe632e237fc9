/*
 * Pairs a validity flag with an integer code describing how a web request ended; the constants
 * hold the codes, with zero for success, one for a requested retry and negative values for
 * failures.
 */
package com.torlelor.bbwa.webservices;

public class WebResponseResult
{
    protected boolean isValid = true;
    /**
     * The only constructor overwrites both fields, so these initial values never survive
     * construction.
     */
    protected int errorType = ERROR_OK;

    public static final int ERROR_OK = 0;
    public static final int ERROR_RETRY = 1;
    public static final int ERROR_NO_CONNECTION = -2001;
    public static final int ERROR_NETWORK_ISSUE = -2002;
    public static final int ERROR_SERVER_FAILURE = -2003;
    public static final int ERROR_INVALID_RESPONSE = -2004;
    public static final int ERROR_CAN_NOT_VALIDATE = -2005;
    public static final int ERROR_MISC = -2006;
    public static final int ERROR_NO_SUBSCRIPTION = -2007;

    public WebResponseResult(boolean isValid, int errorType)
    {
        this.isValid = isValid;
        this.errorType = errorType;
    }

    public boolean isValid()
    {
        return this.isValid;
    }

    public int getErrorType()
    {
        return this.errorType;
    }
}
