/*
 * Stand-in for Facebook Login's FacebookException (com.facebook.FacebookException).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
