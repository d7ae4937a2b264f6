package com.lorretor.android.volley;

import com.android.volley.DefaultRetryPolicy;

/**
 * Default retry policy for requests. Defaults to one retry and no exponential backoff.
 */
public class FuzzDefaultRetryPolicy extends DefaultRetryPolicy {

    /**
     * Kept here as well as in the superclass, which only exposes the current timeout and retry
     * count.
     */
    private int initialTimeoutMs;

    private int maxNumRetries;

    private float backoffMultiplier;

    /** The initial timeout for the policy. */
    public static final int DEFAULT_TIMEOUT_MS = 2500;

    /** The default number of retries. */
    public static final int DEFAULT_MAX_RETRIES = 1;

    /** The default backoff multiplier. */
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    /**
     * Constructs a new retry policy using the default timeouts.
     */
    public FuzzDefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    /**
     * Constructs a new retry policy.
     * @param initialTimeoutMs The initial timeout for the policy.
     * @param maxNumRetries The maximum number of retries.
     * @param backoffMultiplier Backoff multiplier for the policy.
     */
    public FuzzDefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        // The values go both to DefaultRetryPolicy and to these fields, so the getters below can
        // report the configured values and the policy can be copied.
        super(initialTimeoutMs, maxNumRetries, backoffMultiplier);
        this.initialTimeoutMs = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    /**
     * Returns the Timeout.
     */
    public int getInitialTimeoutMs(){
        return initialTimeoutMs;
    }

    /**
     * Returns the Max Number of retries.
     */
    public int getMaxNumRetries(){
        return maxNumRetries;
    }

    /**
     * Returns the backoff Multiplier.
     */
    @Override
    public float getBackoffMultiplier(){
        // Returns the stored multiplier; the other getters are read by VolleyExecutor to build a
        // fresh policy for each request.
        return backoffMultiplier;
    }

}
