package com.torlelor.bbwa.ads;

/**
 * Turns a numeric DFP error code into a label.
 */
public class DfpErrorCodeFormator {
    /*
     * Maps DFP error codes to readable names:
     * 0 internal error, 1 invalid request, 2 network error, 3 no fill.
     */
    public static String format(int errCode) {
        // Codes outside 0 to 3 still yield a label with the number, never null.
        return ((errCode == 0) ? "ERROR_CODE_INTERNAL_ERROR(0)" :
                ((errCode == 1) ? "ERROR_CODE_INVALID_REQUEST(1)" :
                        ((errCode == 2) ? "ERROR_CODE_NETWORK_ERROR(2)" :
                                ((errCode == 3) ? "ERROR_CODE_NO_FILL(3)" :
                                        "ERROR_CODE_UNKNOWN(" + errCode + ")"))));
    }
}
