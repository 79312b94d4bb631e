/*
 * Stand-in for the Play in-app review API's ReviewException: a failed request's error code.
 */
package com.google.android.play.core.review;

public class ReviewException extends Exception {
    private final int errorCode;

    public ReviewException(int errorCode) {
        super("Review error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
