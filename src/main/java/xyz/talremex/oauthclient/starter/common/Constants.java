/*
 * Holds the property prefix shared by configuration binding and the enabled-flag condition.
 */
package xyz.talremex.oauthclient.starter.common;

public final class Constants {
	public static final String OAUTH_CLIENT_PREFIX = "oauthclient";

	private Constants() {
		throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
	}
}
