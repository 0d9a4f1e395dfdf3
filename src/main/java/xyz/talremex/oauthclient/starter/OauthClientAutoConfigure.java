/*
 * Auto-configuration that registers an OauthClientTemplate bean built from the bound
 * OauthProperties. It applies only when OauthClientTemplate is on the classpath.
 */
package xyz.talremex.oauthclient.starter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import xyz.talremex.oauthclient.starter.common.Constants;
import xyz.talremex.oauthclient.starter.properties.OauthProperties;

@Configuration
@ConditionalOnClass(OauthClientTemplate.class)
@EnableConfigurationProperties(OauthProperties.class)
public class OauthClientAutoConfigure {
	/**
	 * Holds the bound oauthclient settings, injected through the constructor and handed to the
	 * template when the bean is created.
	 */
	private final OauthProperties properties;


	/**
	 * The template is created only when oauthclient.enabled is exactly "true" and no other
	 * OauthClientTemplate bean is already defined, so an application can supply its own instead.
	 */
	@Bean
	@ConditionalOnMissingBean
	@ConditionalOnProperty(
			prefix = Constants.OAUTH_CLIENT_PREFIX,
			value = "enabled",
			havingValue = "true")
	OauthClientTemplate oauthClientService() {
		return new OauthClientTemplate(properties);
	}

	public OauthClientAutoConfigure(final OauthProperties oauthProperties) {
		this.properties = oauthProperties;
	}


}
