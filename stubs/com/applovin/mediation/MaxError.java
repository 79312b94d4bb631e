/*
 * Stand-in for the AppLovin MAX SDK's MaxError: a code and message; no mediated network was asked.
 */
package com.applovin.mediation;

public class MaxError {
    private final int code;
    private final String message;

    public MaxError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public int getMediatedNetworkErrorCode() {
        return 0;
    }

    public String getMediatedNetworkErrorMessage() {
        return "";
    }
}
