/*
 * A VolleyError for authentication failures that can carry an Intent; when an Intent is present,
 * getMessage returns a fixed credentials prompt instead of the inherited message.
 */
package com.draralor.volley;

import android.content.Intent;

public class AuthError extends VolleyError {
	/** An intent to resolve the authentication error. */
    private Intent intent;

    public AuthError(Intent intent) {
        this.intent = intent;
    }

    public AuthError(NetworkResponse response) {
        super(response);
    }
    public AuthError() { super(); }
    public AuthError(String exceptionMessage) { super(exceptionMessage); }
    public AuthError(String exceptionMessage, Exception reason) {
        super(exceptionMessage, reason);
    }

    /** Returns the associated intent, or null if none.*/
    public Intent getIntent() {
        return intent;
    }

    @Override
    public String getMessage() {
        // Only the Intent constructor sets intent, so errors from the other constructors report
        // the superclass message.
        if (intent != null) {
            return "User needs to (re)enter credentials.";
        }
        return super.getMessage();
    }
}
