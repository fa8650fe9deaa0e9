/*
 * Immutable pair of a response code and a message. isSuccess treats only 0 as success, so the
 * helper's negative codes and USER_CANCELED all count as failures.
 */
package com.brarolor.billing;

/**
 * Outcome of a billing operation: the store's response code (0 is success) and a message.
 */
public class BillingResult {
    final int response;
    final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response: " + response + ")";
    }
}
