package example;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import xyz.talremex.oauthclient.starter.OauthClientTemplate;
import xyz.talremex.oauthclient.starter.common.TokenEntity;

/**
 * Signs the user in through the starter: /login goes to the authorization server, which sends the
 * user back to /callback with a code; the page shows the token the code is exchanged for. Uses
 * whichever version of the starter is enabled.
 */
@SpringBootApplication
@RestController
public class ExampleApplication {

	private final ObjectProvider<OauthClientTemplate> template;

	private final ObjectProvider<xyz.talremex.oauth.clientstarter.OauthClientTemplate> cmccsiTemplate;

	public ExampleApplication(ObjectProvider<OauthClientTemplate> template,
			ObjectProvider<xyz.talremex.oauth.clientstarter.OauthClientTemplate> cmccsiTemplate) {
		this.template = template;
		this.cmccsiTemplate = cmccsiTemplate;
	}

	@GetMapping("/login")
	public void login(HttpServletResponse response) throws IOException {
		if (template.getIfAvailable() != null) {
			template.getObject().redirectToOauthServer(response);
		} else {
			cmccsiTemplate.getObject().redirectToOauthServer(response);
		}
	}

	@GetMapping("/callback")
	public TokenEntity callback(@RequestParam String code) {
		return template.getIfAvailable() != null
				? template.getObject().getAccessToken(code)
				: cmccsiTemplate.getObject().getAccessToken(code);
	}

	public static void main(String[] args) {
		SpringApplication.run(ExampleApplication.class, args);
	}

}
