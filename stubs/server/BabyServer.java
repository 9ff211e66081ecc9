/*
 * Stand-in for the app's server (".../baby/", with the ".../star/" card host) and for the cloud
 * file store the app uploads to; neither can be had. JDK only, state in memory, on 127.0.0.1.
 * Every call posts the form field requestData (a JSON object); the answer is JSON with result 100
 * (ok), 101 (server error) or 103 (errorMessage for the user). Uploads come to /upload?key=K with
 * "Authorization: UpToken T", T a token that appInit/uploadToken issued; stored files are served
 * under /files/, the preUserUri prefix the answers carry.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;

public class BabyServer {

	/** A call the server answers with result 103 and this message for the user. */
	static class Refusal extends RuntimeException {
		Refusal(String errorMessage) {
			super(errorMessage);
		}
	}

	interface Endpoint {
		/** Reads the request, changes the state, and puts the answer's fields into answer. */
		void call(Request request, Map<String, Object> answer);
	}

	private final HttpServer http;
	private final String base;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Map<String, Family> families = new HashMap<>();
	private final Set<String> uploadTokens = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	private BabyServer(int port) throws IOException {
		System.setProperty("sun.net.httpserver.nodelay", "true");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		http.createContext("/baby/", this::api);
		http.createContext("/star/", this::dataFile);
		http.createContext("/upload", this::upload);
		http.createContext("/files/", this::file);
		endpoints.put("appInit/uploadToken", (request, answer) -> answer.put("uploadToken", issueUploadToken()));
		ProfileEndpoints.register(this);
		TodayEndpoints.register(this);
		TaskEndpoints.register(this);
		WealthEndpoints.register(this);
		PayEndpoints.register(this);
		QuanEndpoints.register(this);
		report("appRecord/startup", "lat", "lng", "type", "appType");
		report("appModularClike/modularClick", "type");
		report("appRecord/redPoint", "type");
		report("appPush/token", "str");
	}

	/** Starts on 127.0.0.1 at the port (0 = a free one). */
	public static BabyServer start(int port) throws IOException {
		BabyServer server = new BabyServer(port);
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** The address for the system property baby.url. */
	public String babyUrl() {
		return base + "baby/";
	}

	/** The address for the system property star.url. */
	public String starUrl() {
		return base + "star/";
	}

	/** The address for the system property upload.url. */
	public String uploadUrl() {
		return base + "upload";
	}

	String fileUrlPrefix() {
		return base + "files/";
	}

	String issueUploadToken() {
		String token = UUID.randomUUID().toString();
		uploadTokens.add(token);
		return token;
	}

	void register(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	/** The family of the user, made on first sight. */
	Family family(String userId) {
		return families.computeIfAbsent(userId, id -> new Family(id));
	}

	/** The family of the request's user, who must have set up the child's profile. */
	Family profile(Request request) {
		Family family = family(request.text("userId"));
		if (!family.hasProfile()) {
			throw new Refusal("请先完善宝宝资料");
		}
		return family;
	}

	/** Percent of the other children of the same class whom the child beats on the measure; alone, 0. */
	int percentBeaten(Family family, ToIntFunction<Family> measure) {
		String className = family.className(Family.today());
		int others = 0;
		int beaten = 0;
		int mine = measure.applyAsInt(family);
		for (Family other : families.values()) {
			if (other != family && other.hasProfile() && other.className(Family.today()).equals(className)) {
				others++;
				if (measure.applyAsInt(other) < mine) {
					beaten++;
				}
			}
		}
		return others == 0 ? 0 : 100 * beaten / others;
	}

	/** Stores what the app only reports, under the kind; answers how many of that kind the user sent. */
	void report(String path, String... fields) {
		endpoints.put(path, (request, answer) -> {
			Map<String, Object> report = new LinkedHashMap<>();
			report.put("time", Family.now().format(Family.TIME));
			for (String field : fields) {
				report.put(field, request.text(field));
			}
			List<Map<String, Object>> kind = family(request.text("userId")).reports
					.computeIfAbsent(path, p -> new ArrayList<>());
			kind.add(report);
			answer.put("count", kind.size());
		});
	}

	private void api(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/baby/".length());
		Endpoint endpoint = endpoints.get(path);
		if (endpoint == null) {
			dataFile(exchange);
			return;
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		try {
			String form = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
			Request request = new Request(formField(form, "requestData"));
			synchronized (this) {
				answer.put("result", 100);
				endpoint.call(request, answer);
			}
		} catch (Refusal refusal) {
			answer.clear();
			answer.put("result", 103);
			answer.put("errorMessage", refusal.getMessage());
		} catch (RuntimeException error) {
			answer.clear();
			answer.put("result", 101);
		}
		send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
	}

	/** The data files the replacement ships (the gallery lists and pictures), under the path asked for. */
	private void dataFile(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		InputStream in = BabyServer.class.getResourceAsStream(path.substring(1));
		if (in == null) {
			send(exchange, 404, "text/plain", "no such call".getBytes(StandardCharsets.UTF_8));
		} else {
			read(exchange.getRequestBody());
			send(exchange, 200, path.endsWith(".jpg") ? "image/jpeg" : "text/plain; charset=utf-8", read(in));
		}
	}

	private void upload(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		String query = exchange.getRequestURI().getRawQuery();
		String key = query == null ? null : formField(query, "key");
		byte[] body = read(exchange.getRequestBody());
		if (auth == null || !auth.startsWith("UpToken ") || !uploadTokens.contains(auth.substring(8))) {
			send(exchange, 401, "application/json", "{\"error\":\"bad token\"}".getBytes(StandardCharsets.UTF_8));
		} else if (key == null || key.isEmpty()) {
			send(exchange, 400, "application/json", "{\"error\":\"no key\"}".getBytes(StandardCharsets.UTF_8));
		} else {
			files.put(key, body);
			send(exchange, 200, "application/json", Json.write(Collections.singletonMap("key", key)).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void file(HttpExchange exchange) throws IOException {
		byte[] bytes = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
		if (bytes == null) {
			send(exchange, 404, "text/plain", new byte[0]);
		} else {
			send(exchange, 200, "image/jpeg", bytes);
		}
	}

	private static String formField(String form, String name) throws UnsupportedEncodingException {
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
