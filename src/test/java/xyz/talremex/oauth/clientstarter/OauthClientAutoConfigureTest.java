/*
 * Checks the auto-configuration behind the cmccsi.oauthclient properties: each test starts a
 * context from a shared runner, adds the enabled flag or an override, and drives the
 * OauthClientTemplate it gets. The expected URLs and request are exact encoded strings, so they
 * fix how the template joins the server URL, drops the callback's trailing slash and form-encodes
 * spaces.
 */
package xyz.talremex.oauth.clientstarter;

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
     * Lets the runner apply every auto-configuration found on the classpath, so the starter is
     * picked up as it would be in an application.
     */
    @EnableAutoConfiguration
    static class App {
    }

    /**
     * The runner is immutable: each withPropertyValues in a test returns a new one, and a repeated
     * key there replaces the base value, as client-id= and callback-uri= do.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner()
            .withUserConfiguration(App.class)
            .withPropertyValues("cmccsi.oauthclient.oauthserver-url=http://localhost:9000/",
                    "cmccsi.oauthclient.client-id=app two", "cmccsi.oauthclient.client-secret=s3cret",
                    "cmccsi.oauthclient.callback-uri=http://localhost:8080/callback/");

    @Test
    void enabledTemplateRedirectsToAuthorizePage() {
        runner.withPropertyValues("cmccsi.oauthclient.enabled=true").run(context -> {
            MockHttpServletResponse response = new MockHttpServletResponse();
            context.getBean(OauthClientTemplate.class).redirectToOauthServer(response);
            assertThat(response.getRedirectedUrl()).isEqualTo("http://localhost:9000/oauth/authorize?response_type=code"
                    + "&client_id=app+two&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fcallback&scope=read");
        });
    }

    @Test
    void noTemplateWithoutFlagNorBesideTheApplicationsOwn() {
        // Without cmccsi.oauthclient.enabled=true no template is registered; with it, an
        // application's own bean, here a mock, is kept in place of the starter's.
        runner.run(context -> assertThat(context).doesNotHaveBean(OauthClientTemplate.class));
        OauthClientTemplate own = mock(OauthClientTemplate.class);
        runner.withPropertyValues("cmccsi.oauthclient.enabled=true").withBean(OauthClientTemplate.class, () -> own)
                .run(context -> assertThat(context).getBean(OauthClientTemplate.class).isSameAs(own));
    }

    @Test
    void blankClientIdFailsStartup() {
        // An empty client id must abort context start, whereas the empty callback in the next test
        // only fails once the template is used.
        runner.withPropertyValues("cmccsi.oauthclient.enabled=true", "cmccsi.oauthclient.client-id=")
                .run(context -> assertThat(context).getFailure().hasRootCauseMessage("clientId 不能为空"));
    }

    @Test
    void blankCallbackIsRefused() {
        runner.withPropertyValues("cmccsi.oauthclient.enabled=true", "cmccsi.oauthclient.callback-uri=").run(context -> {
            OauthClientTemplate template = context.getBean(OauthClientTemplate.class);
            assertThatIllegalArgumentException().isThrownBy(template::buildOauthUrl).withMessage("Oauth 回调地址不能为空");
            assertThatIllegalArgumentException().isThrownBy(() -> template.getAccessToken("c"))
                    .withMessage("Oauth 回调地址不能为空");
        });
    }

    @Test
    void exchangesCodeForToken() throws Exception {
        try (TokenServer server = new TokenServer()) {
            runner.withPropertyValues("cmccsi.oauthclient.enabled=true",
                    "cmccsi.oauthclient.oauthserver-url=" + server.url() + "/").run(context -> {
                        // The code c 1 must reach the server as c+1, with app two:s3cret sent as
                        // Basic credentials.
                        TokenEntity token = context.getBean(OauthClientTemplate.class).getAccessToken("c 1");
                        assertThat(token.getAccessToken()).isEqualTo("t-1");
                        server.assertTokenRequest("code=c+1&grant_type=authorization_code"
                                + "&redirect_uri=http%3A%2F%2Flocalhost%3A8080%2Fcallback", "app two:s3cret");
                    });
        }
    }

}
