/*
 * Stand-in for the TinyWebDB-style web store that datastorage/WebDataAccess posts to: it keeps
 * tag to value in memory and answers /getvalue, /storeavalue and /deleteentry as that class reads
 * them. A tag never stored reads as "".
 * Run alone: java -cp target/classes webdb.WebDbServer [port], port 80 by default.
 */
package webdb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebDbServer {

	/**
	 * Held in memory only, so every entry is lost when the process ends, unlike the web store it
	 * imitates.
	 */
	private static final Map<String, String> STORE = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		System.out.println("web store stand-in listening on 127.0.0.1");
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", WebDbServer::answer);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange) throws IOException {
		Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String tag = form.getOrDefault("tag", "");
		String reply;
		switch (exchange.getRequestURI().getPath()) {
		case "/getvalue":
			reply = json("VALUE", tag, STORE.getOrDefault(tag, ""));
			break;
		case "/storeavalue":
			String value = form.getOrDefault("value", "");
			STORE.put(tag, value);
			reply = json("STORED", tag, value);
			break;
		case "/deleteentry":
			STORE.remove(tag);
			reply = json("DELETED", tag, "");
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String json(String... items) {
		StringBuilder sb = new StringBuilder("[");
		for (String item : items) {
			if (sb.length() > 1) {
				sb.append(',');
			}
			sb.append('"');
			for (char c : item.toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.append(']').toString();
	}
}
