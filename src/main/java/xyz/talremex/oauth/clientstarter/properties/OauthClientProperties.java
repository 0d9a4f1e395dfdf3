/*
 * Binds the client settings under the shared prefix. Lombok generates the getters that
 * OauthClientAutoConfigure reads to build OauthClientTemplate, and keys left unset stay null.
 */
package xyz.talremex.oauth.clientstarter.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

import xyz.talremex.oauth.clientstarter.common.Constants;

/**
 * @Description：Oauth Properties
 */
@Data
@ConfigurationProperties(prefix = Constants.OAUTH_CLIENT_PREFIX)
public class OauthClientProperties {

    private String oauthserverUrl;

    private String clientId;

    private String clientSecret;

    private String callbackUri;

}
