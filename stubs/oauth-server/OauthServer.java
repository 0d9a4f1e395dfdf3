/*
 * Stand-in for an OAuth 2 authorization server (a sign-in service, not rebuilt here), for trying
 * the starter by hand. It approves every authorize request at once, with no login page, for one
 * client, and prints each request it gets. Java 17 runs it without a build:
 *
 *   java stubs/oauth-server/OauthServer.java [port] [client-id] [client-secret]
 *
 * The defaults, 9000, example-client and example-secret, match example/'s settings.
 */

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Holds each issued code in a shared map from /oauth/authorize until /oauth/token removes it,
 * checking the Basic credentials and the same redirect URI before answering a bearer token.
 */
public class OauthServer {

	/** What a code was made for. */
	record Grant(String redirectUri, String scope) {
	}

	/** Codes not yet used. */
	private static final Map<String, Grant> CODES = new ConcurrentHashMap<>();

	private static final SecureRandom RANDOM = new SecureRandom();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
		String clientId = args.length > 1 ? args[1] : "example-client";
		String clientSecret = args.length > 2 ? args[2] : "example-secret";
		String credentials = "Basic " + Base64.getEncoder()
				.encodeToString((clientId + ":" + clientSecret).getBytes(StandardCharsets.UTF_8));

		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/oauth/authorize", exchange -> {
			Map<String, String> query = query(exchange);
			String redirectUri = query.get("redirect_uri");
			if (!clientId.equals(query.get("client_id")) || !"code".equals(query.get("response_type"))
					|| redirectUri == null) {
				answer(exchange, 400, "{\"error\":\"invalid_request\"}");
				return;
			}
			String code = random(12);
			CODES.put(code, new Grant(redirectUri, query.getOrDefault("scope", "")));
			// Any state parameter is dropped from this redirect, whereas RFC 6749 has the server
			// return it unchanged.
			exchange.getResponseHeaders().set("Location",
					redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code);
			answer(exchange, 302, "");
		});
		// Parameters are read only from the query string, for any method, whereas RFC 6749 has the
		// client POST them form-encoded in the body.
		server.createContext("/oauth/token", exchange -> {
			Map<String, String> query = query(exchange);
			if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				answer(exchange, 401, "{\"error\":\"invalid_client\"}");
				return;
			}
			String code = query.get("code");
			Grant grant = code == null ? null : CODES.remove(code);
			if (grant == null || !grant.redirectUri().equals(query.get("redirect_uri"))) {
				answer(exchange, 400, "{\"error\":\"invalid_grant\"}");
				return;
			}
			answer(exchange, 200, "{\"access_token\":\"" + random(24) + "\",\"token_type\":\"bearer\","
					+ "\"expires_in\":3600,\"scope\":\"" + grant.scope() + "\"}");
		});
		server.start();
		System.out.println("OAuth server stand-in on http://localhost:" + port + " for client " + clientId);
	}

	/** Prints the request and decodes its query string. */
	private static Map<String, String> query(HttpExchange exchange) {
		System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
		Map<String, String> values = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return values;
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		System.out.println("  -> " + status + " " + json);
		if (body.length > 0) {
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		}
		exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private static String random(int bytes) {
		byte[] value = new byte[bytes];
		RANDOM.nextBytes(value);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(value);
	}

}
