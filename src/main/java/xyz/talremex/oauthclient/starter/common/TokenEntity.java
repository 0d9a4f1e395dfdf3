package xyz.talremex.oauthclient.starter.common;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

/**
 * The body of an OAuth 2 token answer from /oauth/token.
 */
@Data
public class TokenEntity {

	@JsonProperty("access_token")
	private String accessToken;

	@JsonProperty("token_type")
	private String tokenType;

	@JsonProperty("refresh_token")
	private String refreshToken;

	@JsonProperty("expires_in")
	private Long expiresIn;

	private String scope;

}
