/*
 * Registers an OauthClientTemplate bean built from the bound OauthClientProperties, so
 * applications get a configured client without wiring it themselves. The whole configuration
 * applies only when OauthClientTemplate is on the classpath.
 */
package xyz.talremex.oauth.clientstarter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import xyz.talremex.oauth.clientstarter.common.Constants;
import xyz.talremex.oauth.clientstarter.properties.OauthClientProperties;

@Configuration
@ConditionalOnClass(OauthClientTemplate.class)
@EnableConfigurationProperties(OauthClientProperties.class)
public class OauthClientAutoConfigure {

    @Autowired
    private OauthClientProperties properties;

    /**
     * Created only when the enabled key under the client prefix is exactly true and no other
     * OauthClientTemplate bean exists. The server URL, client id and secret then go through the
     * template constructor's CommonAssert.hasText checks at startup.
     */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = Constants.OAUTH_CLIENT_PREFIX, value = "enabled", havingValue = "true")
    OauthClientTemplate oauthClientService() {
        return new OauthClientTemplate(
                properties.getOauthserverUrl(),
                properties.getClientId(),
                properties.getClientSecret(),
                properties.getCallbackUri()
        );
    }
}
