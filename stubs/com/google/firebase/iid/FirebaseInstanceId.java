// Stand-in for Firebase's instance id (not served by any registry reached here): only the members this project calls.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId s_instance = new FirebaseInstanceId();
	/** The current token: a random one made on first use, unless a test set it. */
	public static volatile String s_token;

	public static FirebaseInstanceId getInstance() { return s_instance; }

	/**
	 * Never null, unlike Firebase's.
	 */
	public synchronized String getToken() {
		if (s_token == null) s_token = UUID.randomUUID().toString();
		return s_token;
	}
}
