/*
 * Stand-in for the Facebook login SDK's FacebookException: the error a login screen reports.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
