/*
 * Checks the auto-configuration behind the oauthclient properties in the same way as the cmccsi
 * variant, with client app one, plus a check on expires_in and a test for a separate token URL.
 * Each test builds a fresh context from the shared runner and calls the OauthClientTemplate it
 * yields. The expected strings fix the exact encoding of the URLs and of the Basic header.
 */
package xyz.talremex.oauthclient.starter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatIllegalArgumentException;
import static org.mockito.Mockito.mock;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.mock.web.MockHttpServletResponse;

import xyz.talremex.TokenServer;
import xyz.talremex.oauthclient.starter.common.TokenEntity;

class OauthClientAutoConfigureTest {

	/**
	 * Expected token query for code c 1: the space is form-encoded as +, and the callback is
	 * percent-encoded without its trailing slash.
	 */
	private static final String CODE_QUERY =
			"code=c+1&grant_type=authorization_code&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fcallback";

	@EnableAutoConfiguration
	static class App {
	}

	/**
	 * Base settings shared by all tests; withPropertyValues in a test returns a new runner, so
	 * these stay unchanged, and a repeated key overrides them.
	 */
	private final ApplicationContextRunner runner = new ApplicationContextRunner()
			.withUserConfiguration(App.class)
			.withPropertyValues("oauthclient.oauthserver-url=http://localhost:9000/", "oauthclient.client-id=app one",
					"oauthclient.client-secret=s3cret", "oauthclient.callback-uri=http://localhost:8080/callback/");

	@Test
	void enabledTemplateRedirectsToAuthorizePage() {
		runner.withPropertyValues("oauthclient.enabled=true").run(context -> {
			MockHttpServletResponse response = new MockHttpServletResponse();
			context.getBean(OauthClientTemplate.class).redirectToOauthServer(response);
			assertThat(response.getRedirectedUrl()).isEqualTo("http://localhost:9000/oauth/authorize?response_type=code"
					+ "&client_id=app+one&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fcallback&scope=read");
		});
	}

	@Test
	void noTemplateWithoutFlagNorBesideTheApplicationsOwn() {
		// No template without oauthclient.enabled=true, and an application's own bean, here a
		// Mockito mock, must win over the starter's.
		runner.run(context -> assertThat(context).doesNotHaveBean(OauthClientTemplate.class));
		OauthClientTemplate own = mock(OauthClientTemplate.class);
		runner.withPropertyValues("oauthclient.enabled=true").withBean(OauthClientTemplate.class, () -> own)
				.run(context -> assertThat(context).getBean(OauthClientTemplate.class).isSameAs(own));
	}

	@Test
	void blankClientIdFailsStartup() {
		// An empty client id is expected to stop the context from starting, with the checked
		// message as the root cause.
		runner.withPropertyValues("oauthclient.enabled=true", "oauthclient.client-id=")
				.run(context -> assertThat(context).getFailure().hasRootCauseMessage("clientId 不能为空"));
	}

	@Test
	void blankCallbackIsRefused() {
		// An empty callback still lets the context start; building the authorize URL and
		// exchanging a code must then both throw.
		runner.withPropertyValues("oauthclient.enabled=true", "oauthclient.callback-uri=").run(context -> {
			OauthClientTemplate template = context.getBean(OauthClientTemplate.class);
			assertThatIllegalArgumentException().isThrownBy(template::buildOauthUrl).withMessage("Oauth 回调地址不能为空");
			assertThatIllegalArgumentException().isThrownBy(() -> template.getAccessToken("c"))
					.withMessage("Oauth 回调地址不能为空");
		});
	}

	@Test
	void exchangesCodeForToken() throws Exception {
		try (TokenServer server = new TokenServer()) {
			runner.withPropertyValues("oauthclient.enabled=true", "oauthclient.oauthserver-url=" + server.url() + "/")
					.run(context -> {
						TokenEntity token = context.getBean(OauthClientTemplate.class).getAccessToken("c 1");
						assertThat(token.getAccessToken()).isEqualTo("t-1");
						// expires_in 3600 in the JSON body must bind to the Long field as 3600L.
						assertThat(token.getExpiresIn()).isEqualTo(3600L);
						server.assertTokenRequest(CODE_QUERY, "app one:s3cret");
					});
		}
	}

	@Test
	void tokenUrlSettingTakesPrecedence() throws Exception {
		try (TokenServer server = new TokenServer()) {
			// oauthserver-url still names port 9000, so the request is recorded here only if
			// oauth-token-url, not the base URL, decides where the token request goes.
			runner.withPropertyValues("oauthclient.enabled=true", "oauthclient.oauth-token-url=" + server.url())
					.run(context -> {
						assertThat(context.getBean(OauthClientTemplate.class).getAccessToken("c 1").getTokenType())
								.isEqualTo("bearer");
						server.assertTokenRequest(CODE_QUERY, "app one:s3cret");
					});
		}
	}

}
