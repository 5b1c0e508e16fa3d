/*
 * Stand-in for the Windows browser drivers chromedriver.exe and msedgedriver.exe that goolesearch
 * names. Selenium starts it with --port=N; it runs Debian's /usr/bin/chromedriver on a free port of
 * its own and passes every WebDriver request and answer through on port N unchanged, except the new
 * session, which asks for Chromium where Edge is asked and adds --no-sandbox (the browser runs as root).
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.regex.Pattern;

public class WebDriverStandIn {
	public static void main(String[] args) throws Exception {
		int port = 9515, own;
		for (String a : args)
			if (a.startsWith("--port=")) port = Integer.parseInt(a.substring(7));
		try (ServerSocket s = new ServerSocket(0)) { own = s.getLocalPort(); }
		Process chromedriver = new ProcessBuilder("/usr/bin/chromedriver", "--port=" + own).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(chromedriver::destroy));
		HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", x -> {
			byte[] body = x.getRequestBody().readAllBytes();
			if (x.getRequestMethod().equals("POST") && x.getRequestURI().getPath().equals("/session"))
				body = chromium(new String(body, "UTF-8")).getBytes("UTF-8");
			HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://localhost:" + own + x.getRequestURI()))
				.method(x.getRequestMethod(), HttpRequest.BodyPublishers.ofByteArray(body));
			x.getRequestHeaders().getOrDefault("Content-Type", List.of()).forEach(v -> request.header("Content-Type", v));
			try {
				HttpResponse<byte[]> answer = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
				answer.headers().firstValue("Content-Type").ifPresent(v -> x.getResponseHeaders().set("Content-Type", v));
				x.sendResponseHeaders(answer.statusCode(), answer.body().length == 0 ? -1 : answer.body().length);
				x.getResponseBody().write(answer.body());
			} catch (IOException | InterruptedException e) {
				x.sendResponseHeaders(502, -1); // chromedriver is not listening yet
			}
			x.close();
		});
		server.start();
	}

	static String chromium(String capabilities) {
		capabilities = capabilities.replaceAll("\"browserName\"\\s*:\\s*\"MicrosoftEdge\"", "\"browserName\": \"chrome\"")
			.replace("\"ms:edgeOptions\"", "\"goog:chromeOptions\"");
		return Pattern.compile("\"args\"\\s*:\\s*\\[(\\s*\\])?").matcher(capabilities)
			.replaceAll(m -> "\"args\": [\"--no-sandbox\"" + (m.group(1) == null ? "," : "]"));
	}
}
