/*
 * Maps the connection codes OFF, GSM and WIFI to connection states, and toString returns the code.
 */
package co.taltevio.weltalia.enums;

import android.support.annotation.NonNull;

public enum ConnectionType {
	NO_CONNECTION("OFF"),
	MOBILE_DATA("GSM"),
	WIFI("WIFI");

	private String mKey;

	ConnectionType(final String text) {
		mKey = text;
	}

	/**
	 * A null or unrecognized code resolves to NO_CONNECTION. Matching ignores case, so "gsm" gives
	 * MOBILE_DATA.
	 */
	public static ConnectionType fromKey(String key) {
		if (key != null) {
			for (ConnectionType t : ConnectionType.values()) {
				if(key.equalsIgnoreCase(t.mKey)) {
					return t;
				}
			}
		}

		return NO_CONNECTION;
	}

	@NonNull
	public String getKey() {
		return mKey;
	}

	@Override
	public String toString() {
		return mKey;
	}
}
