/*
 * Holds the property prefix that binds OauthClientProperties and gates the template bean.
 */
package xyz.talremex.oauth.clientstarter.common;

public final class Constants {

    public static final String OAUTH_CLIENT_PREFIX = "cmccsi.oauthclient";

    private Constants() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
