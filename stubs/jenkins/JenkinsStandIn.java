/*
 * Stand-in for the Jenkins server at localhost:8080 that goolesearch drives, written from the ids and
 * names that goolesearch looks up: a login form, New Item (a copy of an existing job) and a job's
 * configure page. Jobs are HOME/jobs/NAME/config.xml (Properties as XML: description, remote).
 * Start: java JenkinsStandIn.java HOME USER PASSWORD
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

public class JenkinsStandIn {
	static Path jobs;
	/**
	 * One session id is made per process, and every successful login gets the same cookie, unlike
	 * Jenkins, which issues a new session for each login.
	 */
	static String user, password, session = UUID.randomUUID().toString();

	public static void main(String[] args) throws IOException {
		jobs = Path.of(args[0], "jobs");
		user = args[1];
		password = args[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/", x -> {
			try {
				handle(x);
			} finally {
				x.close();
			}
		});
		server.start();
	}

	static void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath(), cookie = x.getRequestHeaders().getFirst("Cookie");
		boolean post = x.getRequestMethod().equals("POST");
		Path config = path.matches("/job/[^/]+/configure") ? jobs.resolve(path.split("/")[2]).resolve("config.xml") : null;
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
		}
		if (path.equals("/login")) {
			if (post && user.equals(form.get("j_username")) && password.equals(form.get("j_password"))) {
				x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
				redirect(x, "/");
			} else
				page(x, post ? 401 : 200, (post ? "<p>Invalid username or password</p>" : "")
					+ "<form method=post><input id=j_username name=j_username><input type=password name=j_password>"
					+ "<button name=Submit>Sign in</button></form>");
		} else if (cookie == null || !cookie.contains("JSESSIONID=" + session)) {
			redirect(x, "/login");
		} else if (path.equals("/")) {
			StringBuilder list = new StringBuilder("<div id=tasks><div><span><a href=/view/all/newJob>New Item</a></span></div></div><ul>");
			try (DirectoryStream<Path> all = Files.newDirectoryStream(jobs)) {
				for (Path job : all)
					list.append("<li><a href='/job/" + job.getFileName() + "/configure'>" + html(job.getFileName().toString()) + "</a>");
			}
			page(x, 200, list + "</ul>");
		} else if (path.equals("/view/all/newJob") && post) {
			String name = form.getOrDefault("name", "");
			Path job = jobs.resolve(name), from = jobs.resolve(form.getOrDefault("from", "")).resolve("config.xml");
			if (name.isEmpty() || Files.exists(job) || !Files.isRegularFile(from))
				page(x, 400, "<p>No name, a name already taken, or no such job to copy from</p>");
			else {
				Files.createDirectories(job);
				Files.copy(from, job.resolve("config.xml"));
				redirect(x, "/job/" + name + "/configure");
			}
		} else if (path.equals("/view/all/newJob")) {
			page(x, 200, "<form method=post><input id=name name=name><div id=j-add-item-type-nested-projects><ul>"
				+ "<li>Folder</li><li>Multibranch Pipeline</li></ul></div><input id=from name=from><button id=ok-button>OK</button></form>");
		} else if (config != null && Files.isRegularFile(config)) {
			Properties job = new Properties();
			try (InputStream in = Files.newInputStream(config)) {
				// Job files are read as Properties XML holding only description and remote, unlike
				// Jenkins, whose config.xml is a full job definition.
				job.loadFromXML(in);
			}
			// A POST here is saved without any CSRF crumb, unlike Jenkins, which by default
			// rejects form POSTs that carry no crumb.
			if (post) {
				job.setProperty("description", form.getOrDefault("_.description", ""));
				job.setProperty("remote", form.getOrDefault("_.remote", ""));
				try (OutputStream out = Files.newOutputStream(config)) {
					job.storeToXML(out, null);
				}
			}
			page(x, 200, "<form method=post><textarea name=_.description>" + html(job.getProperty("description", ""))
				+ "</textarea><input name=_.remote value=\"" + html(job.getProperty("remote", ""))
				+ "\"><button id=yui-gen14-button>Save</button><button id=yui-gen17-button>Apply</button></form>");
		} else
			page(x, 404, "<p>Not found</p>");
	}

	static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void redirect(HttpExchange x, String to) throws IOException {
		x.getResponseHeaders().set("Location", to);
		x.sendResponseHeaders(302, -1);
	}

	static void page(HttpExchange x, int status, String body) throws IOException {
		byte[] bytes = ("<!DOCTYPE html><html><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		x.sendResponseHeaders(status, bytes.length);
		x.getResponseBody().write(bytes);
	}
}
