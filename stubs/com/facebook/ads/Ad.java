// Stand-in for the Facebook Audience Network SDK (not served by any registry reached here): only the members this project calls, under the obfuscated names it calls.
package com.facebook.ads;

public interface Ad {
    /** The placement id. */
    String a();
}
