package com.lorretor.android.powerinflater.exception;

/**
 * Thrown by Bundler when a @PIArg(nonNull = true) argument is in the Bundle as null (constraints on).
 */
public class ArgumentNonNullException extends RuntimeException {

    /**
     * Unchecked, so Bundler throws it without declaring it.
     */
    public ArgumentNonNullException(String message) {
        super(message);
    }
}
