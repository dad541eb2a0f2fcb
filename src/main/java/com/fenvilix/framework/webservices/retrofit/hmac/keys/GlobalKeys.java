package com.fenvilix.framework.webservices.retrofit.hmac.keys;

/**
 * The app's own key pair, for calls made before the device or a user has keys of its own
 * (creating the device, creating or signing in a user, licence look-ups).
 */
public class GlobalKeys implements IHmac {
	public static final String KEY = "android-app";
	public static final String SECRET = "android-app-global-secret";

	@Override
	public String getKey() {
		return KEY;
	}

	@Override
	public String getSecret() {
		return SECRET;
	}
}
