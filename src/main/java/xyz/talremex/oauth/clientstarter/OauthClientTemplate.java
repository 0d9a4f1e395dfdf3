/*
 * Acts as the client side of an OAuth authorization-code flow. buildOauthUrl and
 * redirectToOauthServer send the user to the server's /oauth/authorize endpoint. getAccessToken
 * later posts the returned code to /oauth/token with HTTP Basic client credentials and reads the
 * JSON reply into a TokenEntity. The overloads without a callback argument fall back to the
 * callbackUri field, which the four-argument constructor or setCallbackUri must supply first.
 */
package xyz.talremex.oauth.clientstarter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;

import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;
import org.apache.tomcat.util.codec.binary.Base64;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

import xyz.talremex.common.core.CommonAssert;
import xyz.talremex.oauthclient.starter.common.TokenEntity;

/**
 * @Description：Oauth 客户端
 */
@Slf4j
@Component
public class OauthClientTemplate {

    private String oauthserverUrl;

    private String clientId;

    private String clientSecret;

    /**
     * Default redirect target for the no-argument overloads; it stays null after the
     * three-argument constructor until setCallbackUri is called.
     */
    private String callbackUri;

    /**
     * Appended without encoding to every authorize URL.
     */
    private static final String DEFAULT_SCOPE_TYPE = "read";

    public OauthClientTemplate(String oauthserverUrl, String clientId, String clientSecret) {
        CommonAssert.hasText(oauthserverUrl ,"授权服务器地址不能为空");
        CommonAssert.hasText(clientId ,"clientId 不能为空");
        CommonAssert.hasText(clientSecret ,"clientSecret 不能为空");
        this.oauthserverUrl = oauthserverUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public OauthClientTemplate(String oauthserverUrl, String clientId, String clientSecret, String callbackUri) {
        this(oauthserverUrl, clientId, clientSecret);
        this.callbackUri = callbackUri;
    }

    public void setCallbackUri(String callbackUri) {
        this.callbackUri = callbackUri;
    }

    public void redirectToOauthServer(HttpServletResponse response) throws IOException {
        response.sendRedirect(buildOauthUrl());
    }

    public void redirectToOauthServer(HttpServletResponse response, String callbackUri) throws IOException {
        response.sendRedirect(buildOauthUrl(callbackUri));
    }

    public String buildOauthUrl(String callbackUri) {
        CommonAssert.hasText(callbackUri, "Oauth 回调地址不能为空");
        callbackUri = trimTrailingSlash(callbackUri);
        // Writes the trimmed server URL back into the shared field, so later calls see it without
        // the slash.
        oauthserverUrl = trimTrailingSlash(oauthserverUrl);
        String authUrl = new StringBuilder()
                .append(oauthserverUrl)
                .append("/oauth/authorize?response_type=code")
                .append("&client_id=")
                .append(urlEncode(this.clientId))
                .append("&redirect_uri=")
                .append(urlEncode(callbackUri))
                .append("&scope=")
                .append(DEFAULT_SCOPE_TYPE)
                .toString();
        log.debug("Oauth url : {}", authUrl);
        return authUrl;
    }

    public String buildOauthUrl() {
        return buildOauthUrl(callbackUri);
    }

    public TokenEntity getAccessToken(String authCode, String callbackUrl) {
        CommonAssert.hasText(callbackUrl, "Oauth 回调地址不能为空");
        // Trimmed the same way as in buildOauthUrl, so the token request repeats the redirect_uri
        // value sent in the authorize URL.
        callbackUrl = trimTrailingSlash(callbackUrl);
        RestTemplate restTemplate = new RestTemplate();
        // The client id and secret are joined with a colon and Base64-encoded to form the Basic
        // Authorization header value. getBytes uses the platform default charset.
        String credentials = this.clientId + ":" + this.clientSecret;
        String encodedCredentials = new String(Base64.encodeBase64(credentials.getBytes()));
        HttpHeaders headers = new HttpHeaders();
        headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON_UTF8));
        headers.add("Authorization", "Basic " + encodedCredentials);
        // The request carries headers only; the code, grant type and redirect URI travel as query
        // parameters of the POST URL.
        HttpEntity<String> request = new HttpEntity<>(headers);
        oauthserverUrl = trimTrailingSlash(oauthserverUrl);
        String accessTokenUrl = new StringBuilder()
                .append(oauthserverUrl)
                .append("/oauth/token")
                .append("?code=")
                .append(urlEncode(authCode))
                .append("&grant_type=authorization_code")
                .append("&redirect_uri=")
                .append(urlEncode(callbackUrl))
                .toString();
        // URI.create keeps the already percent-encoded query as built. RestTemplate's default
        // error handler throws on 4xx and 5xx replies, and the body is null when the server sends
        // none.
        ResponseEntity<TokenEntity> exchange = restTemplate.exchange(URI.create(accessTokenUrl),
                HttpMethod.POST,
                request,
                TokenEntity.class);
        return exchange.getBody();
    }

    /**
     * Returns the URL without a trailing slash whether or not a build or token call has already
     * trimmed the field.
     */
    public String getOauthserverUrl() {
        return trimTrailingSlash(oauthserverUrl);
    }

    public TokenEntity getAccessToken(String authCode) {
        return getAccessToken(authCode, this.callbackUri);
    }

    private static String trimTrailingSlash(String str) {
        return str.endsWith("/") ? str.substring(0, str.length() - 1) : str;
    }

    /**
     * Spaces become plus signs. UTF-8 is a charset every Java platform must support, so the
     * checked exception is not expected and is wrapped unchecked.
     */
    private static String urlEncode(String value) {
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
