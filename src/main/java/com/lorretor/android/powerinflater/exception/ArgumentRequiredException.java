package com.lorretor.android.powerinflater.exception;

/**
 * Thrown by Bundler when a @PIArg(required = true) argument is missing from the Bundle (constraints on).
 */
public class ArgumentRequiredException extends RuntimeException {

    /**
     * Unchecked, so Bundler throws it without declaring it.
     */
    public ArgumentRequiredException(String message) {
        super(message);
    }
}
