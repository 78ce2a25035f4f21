// Stand-in for the Crashlytics kit (not served by any registry reached here): only the members this project calls (it installs no crash handler).
package com.crashlytics.android;

public class Crashlytics {
}
