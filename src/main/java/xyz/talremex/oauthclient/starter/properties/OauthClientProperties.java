/*
 * Binds settings under the "oauthclient" prefix to four string fields; Lombok's @Data generates
 * the setters that Spring uses to fill them.
 */
package xyz.talremex.oauthclient.starter.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The configurable properties for this application
 */
@Data
@ConfigurationProperties(prefix = "oauthclient")
public class OauthClientProperties {
    /**
     * Spring's relaxed binding lets a key such as oauthclient.oauthserver-url fill this field; any
     * key left unset leaves it null.
     */
    private String oauthserverUrl;
    private String clientId;
    private String clientSecret;
    private String callbackUri;
}
