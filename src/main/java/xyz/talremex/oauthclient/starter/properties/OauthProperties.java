/*
 * Binds settings under the oauthclient prefix; Lombok's @Data generates the accessors the template
 * reads. When oauthTokenUrl is set, it replaces the server URL for token requests.
 */
package xyz.talremex.oauthclient.starter.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

import xyz.talremex.oauthclient.starter.common.Constants;

@ConfigurationProperties(prefix = Constants.OAUTH_CLIENT_PREFIX)
@Data
public class OauthProperties {

	private String oauthserverUrl;

	private String clientId;

	private String clientSecret;

	private String callbackUri;

	private String oauthTokenUrl;

}
