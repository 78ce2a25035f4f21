// Stand-in for the Facebook Audience Network SDK (not served by any registry reached here): only the members this project calls, under the obfuscated names it calls.
package com.facebook.ads;

public final class AdError {
    static final int NO_FILL = 1001;
    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The error code. */
    public int a() { return code; }

    /** The error message. */
    public String b() { return message; }
}
