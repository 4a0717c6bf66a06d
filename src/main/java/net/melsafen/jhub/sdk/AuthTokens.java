/*
 * Stores the auth token as one string in PrefsStore; a token never set reads back as null.
 */
package net.melsafen.jhub.sdk;

public class AuthTokens {
	public static String getAuthToken() {
		return PrefsStore.readString("PREFS_AUTH_TOKEN");
	}

	public static void setAuthToken(String token) {
		PrefsStore.writeString("PREFS_AUTH_TOKEN", token);
	}

}
