/*
 * Builds OAuth authorization-code URLs and exchanges returned codes for tokens. The constructor
 * copies the settings from OauthProperties into mutable fields, and the setters can then override
 * the callback and server address for later calls. The redirect methods send the browser to the
 * URL from buildOauthUrl. After the server calls back, getAccessToken posts the code with HTTP
 * Basic client credentials and maps the JSON reply to a TokenEntity. The shorter overloads fall
 * back to the stored callbackUri.
 */
package xyz.talremex.oauthclient.starter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.servlet.http.HttpServletResponse;

import org.apache.tomcat.util.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestTemplate;

import xyz.talremex.common.core.CommonAssert;
import xyz.talremex.oauthclient.starter.common.TokenEntity;
import xyz.talremex.oauthclient.starter.properties.OauthProperties;

@Component
public class OauthClientTemplate {
	private static final Logger log = LoggerFactory.getLogger(OauthClientTemplate.class);


	private String oauthserverUrl;
	private String clientId;
	private String clientSecret;
	private String callbackUri;
	private OauthProperties properties;

	private static final String DEFAULT_SCOPE_TYPE = "read";

	/**
	 * The server URL, client id and secret are checked with CommonAssert.hasText, but callbackUri
	 * is copied unchecked. It may therefore be null until setCallbackUri is called or a callback
	 * is passed explicitly.
	 */
	public OauthClientTemplate(OauthProperties oauthProperties) {
		CommonAssert.notNull(oauthProperties, "oauth-starter 配置文件不能为空");
		CommonAssert.hasText(oauthProperties.getOauthserverUrl(), "授权服务器地址不能为空");
		CommonAssert.hasText(oauthProperties.getClientId(), "clientId 不能为空");
		CommonAssert.hasText(oauthProperties.getClientSecret(), "clientSecret 不能为空");

		this.properties = oauthProperties;
		this.oauthserverUrl = oauthProperties.getOauthserverUrl();
		this.clientId = oauthProperties.getClientId();
		this.clientSecret = oauthProperties.getClientSecret();
		this.callbackUri = oauthProperties.getCallbackUri();
	}


	/**
	 * 设置回调地址
	 *
	 * @param callbackUri
	 * @return
	 */
	public OauthClientTemplate setCallbackUri(String callbackUri) {
		this.callbackUri = callbackUri;
		return this;
	}

	/**
	 * 设置oauth 服务器地址
	 *
	 * @param oauthserverUrl
	 * @return
	 */
	public OauthClientTemplate setOauthserverUrl(String oauthserverUrl) {
		this.oauthserverUrl = oauthserverUrl;
		return this;
	}

	public void redirectToOauthServer(HttpServletResponse response) throws IOException {
		response.sendRedirect(buildOauthUrl());
	}

	public void redirectToOauthServer(HttpServletResponse response, String backUrl) throws IOException {
		response.sendRedirect(buildOauthUrl(backUrl));
	}

	public String buildOauthUrl(String callbackUri) {
		CommonAssert.hasText(callbackUri, "Oauth 回调地址不能为空");
		callbackUri = trimTrailingSlash(callbackUri);
		// Writes the trimmed value back to the field, so later calls see the server URL without
		// its trailing slash.
		this.oauthserverUrl = trimTrailingSlash(oauthserverUrl);

		// Only the client id and redirect URI are URL-encoded; the scope is always the fixed read
		// value.
		String authUrl = oauthserverUrl
				+ "/oauth/authorize?response_type=code"
				+ "&client_id=" + encodeParam(clientId)
				+ "&redirect_uri=" + encodeParam(callbackUri)
				+ "&scope=" + DEFAULT_SCOPE_TYPE;
		log.debug("Oauth url : {}", authUrl);
		return authUrl;
	}

	public String buildOauthUrl() {
		return buildOauthUrl(callbackUri);
	}

	public TokenEntity getAccessToken(String authCode, String callbackUrl) {
		String tokenUrl;
		// oauthTokenUrl is read from the properties on each call. When it is blank, the current
		// oauthserverUrl field is used, including any setter override.
		if (StringUtils.hasText(properties.getOauthTokenUrl())) {
			tokenUrl = properties.getOauthTokenUrl();
		} else {
			tokenUrl = oauthserverUrl;
		}
		return getAccessToken(authCode, callbackUrl, tokenUrl);
	}

	public TokenEntity getAccessToken(String authCode, String callbackUrl, String oauthserverUrl) {
		CommonAssert.hasText(callbackUrl, "Oauth 回调地址不能为空");
		callbackUrl = trimTrailingSlash(callbackUrl);

		RestTemplate restTemplate = new RestTemplate();

		// The Basic header carries the Base64 form of clientId:clientSecret; for example, id a and
		// secret b give "a:b", which encodes to YTpi.
		String credentials = clientId + ":" + clientSecret;
		String encodedCredentials = new String(Base64.encodeBase64(credentials.getBytes()));
		HttpHeaders headers = new HttpHeaders();
		headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON_UTF8));
		headers.add("Authorization", "Basic " + encodedCredentials);
		HttpEntity<String> request = new HttpEntity<>(headers);

		oauthserverUrl = trimTrailingSlash(oauthserverUrl);
		// The code and redirect URI travel as query parameters on a POST with no body. The
		// redirect URI is trimmed the same way as in buildOauthUrl so both requests send the same
		// value.
		String accessTokenUrl = oauthserverUrl
				+ "/oauth/token"
				+ "?code=" + encodeParam(authCode)
				+ "&grant_type=authorization_code"
				+ "&redirect_uri=" + encodeParam(callbackUrl);
		ResponseEntity<TokenEntity> exchange = restTemplate.exchange(
				URI.create(accessTokenUrl),
				HttpMethod.POST,
				request,
				TokenEntity.class);
		// A non-2xx reply makes RestTemplate's default error handler throw before this point;
		// otherwise the mapped body is returned.
		return exchange.getBody();
	}

	public String getOauthserverUrl() {
		return trimTrailingSlash(oauthserverUrl);
	}

	public TokenEntity getAccessToken(String authCode) {
		return getAccessToken(authCode, callbackUri);
	}


	/**
	 * Removes at most one trailing slash, so a value ending in // keeps one slash.
	 */
	private static String trimTrailingSlash(String value) {
		return value.endsWith("/") ? value.substring(0, value.length() - 1) : value;
	}

	/**
	 * Returns null for null input, which string concatenation then writes as the text null. Java
	 * always supports UTF-8, so the catch only wraps the checked exception.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

}
