// Stands in for the app's backend, which can't be had: the feedback and stats addresses that
// ApiClient posts forms to, and the update host that serves the update file and the APK.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form post (any path) is recorded with its fields, in memory and as one printed line; a GET
 * serves the file at that path under the folder, or 404.
 */
public final class BackendServer {
	/** Each recorded post: "path" and the form's fields, in order. */
	public static final List<Map<String, String>> posts = Collections.synchronizedList(new ArrayList<>());
	/** The paths of the files served. */
	public static final List<String> served = Collections.synchronizedList(new ArrayList<>());

	private static HttpServer server;

	/** Starts the server on 127.0.0.1:port, serving files from folder; clears the records. */
	public static synchronized void start(int port, File folder) throws IOException {
		stop();
		posts.clear();
		served.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> handle(exchange, folder));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		int status = 200;
		byte[] answer = "ok".getBytes(StandardCharsets.UTF_8);
		if ("POST".equals(exchange.getRequestMethod())) {
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "ISO-8859-1";
			Map<String, String> fields = new LinkedHashMap<>();
			fields.put("path", path);
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, eq), charset), URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
			posts.add(fields);
			System.out.println("[backend] POST " + fields);
		} else {
			File file = new File(folder, path).getCanonicalFile();
			if (file.isFile() && file.getPath().startsWith(folder.getCanonicalPath())) {
				answer = Files.readAllBytes(file.toPath());
				served.add(path);
			} else {
				status = 404;
			}
			System.out.println("[backend] GET " + path + " " + status);
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** Arguments: port (6080) and the folder served (the current one). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 6080;
		File folder = new File(args.length > 1 ? args[1] : ".");
		start(port, folder);
		System.out.println("[backend] on 127.0.0.1:" + port + ", serving " + folder.getAbsolutePath());
	}
}
