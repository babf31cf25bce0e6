/*
 * Stand-in for an Audience Network error: the only one this stand-in ever reports is "no fill",
 * because no ad is ever served.
 */
package com.facebook.ads;

public class AdError {

    static final int NO_FILL_ERROR_CODE = 1001;

    /** What every load answers: the service has no ad to serve. */
    static final AdError NO_FILL = new AdError(NO_FILL_ERROR_CODE, "No fill");

    private final int mErrorCode;
    private final String mErrorMessage;

    AdError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
