// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): only the members this project calls.
package com.facebook.ads;

public final class AdError {
    static final int NO_FILL = 1001;
    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() { return code; }

    public String getErrorMessage() { return message; }
}
