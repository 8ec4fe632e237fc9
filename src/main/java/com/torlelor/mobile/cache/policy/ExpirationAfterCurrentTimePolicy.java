package com.torlelor.mobile.cache.policy;

/**
 * Explicit policy that sets the next validation to current time plus some relative time in
 * milliseconds.
 */
public class ExpirationAfterCurrentTimePolicy extends FixedExpirationPolicy {
    private static final long serialVersionUID = 5569487428114588285L;
    /**
     * The deadline is fixed at construction, so a TTL of 60000 built at time T expires after T +
     * 60000 regardless of later touches.
     */
    public ExpirationAfterCurrentTimePolicy(long ttlInMillisFromNow){
        super(System.currentTimeMillis() + ttlInMillisFromNow);
    }
}
