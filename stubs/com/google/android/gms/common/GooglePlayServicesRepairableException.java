// Stand-in for Google Play services' GooglePlayServicesRepairableException (not served by any registry reached here).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(int error_code, String message) {
		super(message + " (error " + error_code + ")");
	}
}
