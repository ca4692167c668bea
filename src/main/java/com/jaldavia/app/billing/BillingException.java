/*
 * Checked exception holding a billing response code; code 7 gives the message "Response code = 7".
 */
package com.jaldavia.app.billing;

public class BillingException extends Exception {
    private final int responseCode;

    public BillingException(final int responseCode) {
        super("Response code = " + responseCode);
        this.responseCode = responseCode;
    }
}
