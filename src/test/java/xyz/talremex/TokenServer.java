package xyz.talremex;

import static org.assertj.core.api.Assertions.assertThat;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

/**
 * A token endpoint on localhost for the tests: keeps the last request and answers one token.
 */
public class TokenServer implements AutoCloseable {

	private final HttpServer server;

	private String request;

	private Headers headers;

	public TokenServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			request = exchange.getRequestMethod() + " " + exchange.getRequestURI();
			headers = exchange.getRequestHeaders();
			byte[] body = "{\"access_token\":\"t-1\",\"token_type\":\"bearer\",\"expires_in\":3600,\"scope\":\"read\"}"
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
	}

	public String url() {
		return "http://localhost:" + server.getAddress().getPort();
	}

	/**
	 * Checks the last request: a POST with the code and callback in the query, Basic credentials and JSON asked for.
	 */
	public void assertTokenRequest(String query, String credentials) {
		assertThat(request).isEqualTo("POST /oauth/token?" + query);
		assertThat(headers.getFirst("Authorization"))
				.isEqualTo("Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		assertThat(headers.getFirst("Accept")).contains("application/json");
	}

	@Override
	public void close() {
		server.stop(0);
	}

}
