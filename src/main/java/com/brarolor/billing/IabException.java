package com.brarolor.billing;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated BillingResult (an error).
 * To get the billing result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    private static final long serialVersionUID = -8097910850848197762L;
    BillingResult mResult;

    public IabException(int response, String message) {
        this(new BillingResult(response, message));
    }

    public IabException(int response, String message, Exception cause) {
        this(new BillingResult(response, message), cause);
    }

    /** Create a new IabException from a failure result. */
    public IabException(BillingResult r) {
        this(r, null);
    }

    /** Create a new IabException from a failure result and an underlying cause. */
    public IabException(BillingResult r, Exception cause) {
        // r must be non-null. The exception message is the result's message, so getMessage()
        // matches getResult().getMessage(). A null cause means none was recorded.
        super(r.getMessage(), cause);
        mResult = r;
    }

    /**
     * Returns the billing result (error) that this exception signals.
     */
    public BillingResult getResult() {
        return mResult;
    }
}
