// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (not served by any registry reached here).
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int error_code) {
		super("Google Play services not available (error " + error_code + ")");
		errorCode = error_code;
	}
}
