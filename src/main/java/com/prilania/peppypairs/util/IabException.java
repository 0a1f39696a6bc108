package com.prilania.peppypairs.util;

/**
 * A billing call that failed, with its result.
 */
public class IabException extends Exception {
    public IabException(IabResult result) {
        super(result.toString());
    }
}
