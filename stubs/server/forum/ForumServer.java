/*
 * Stand-in for the forum server that the app talks to, which these machines lack: the JDK's
 * HttpServer on loopback, answering from a data file (see forum-sample.properties) and from the
 * sign-ins it has seen. Start: java stubs/server/forum/ForumServer.java PORT DATA_FILE
 *
 *   GET  /forum       the forum's flags
 *   POST /signin      name, password: the member, now online; no name: a guest, now online
 *   POST /signout     name: the member is no longer online
 *   GET  /statistics  figures computed from the data and the sign-ins, hidden ones left out
 *
 * Answers are JSON; an error answer has a status of 400 or more and a message.
 */
package forum;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public final class ForumServer {
	public final Properties data;
	private final Set<String> online = new HashSet<>();
	private int guests;
	private HttpServer server;

	public ForumServer(Properties data) {
		this.data = data;
	}

	public static void main(String[] args) throws IOException {
		Properties data = new Properties();
		try (Reader in = new FileReader(args[1], StandardCharsets.UTF_8)) {
			data.load(in);
		}
		int port = new ForumServer(data).start(Integer.parseInt(args[0]));
		System.out.println("Forum stand-in at http://127.0.0.1:" + port + "/");
	}

	/** Listens on loopback at this port (0: any free one) and gives the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
		}
		Map<String, Object> answer = new LinkedHashMap<>();
		int status = 200;
		String name = form.getOrDefault("name", "");
		switch (exchange.getRequestURI().getPath()) {
		case "/forum":
			answer.put("peopleFlag", data.getProperty("peopleFlag"));
			answer.put("signUpFlag", data.getProperty("signUpFlag"));
			answer.put("messages", Boolean.valueOf(data.getProperty("messages")));
			answer.put("conversations", Boolean.valueOf(data.getProperty("conversations")));
			break;
		case "/signin":
			if (name.isEmpty()) {
				guests++;
				answer.put("userId", 0);
				answer.put("userName", "Guest");
				answer.put("guest", true);
			} else if (members().contains(name) && form.getOrDefault("password", "")
					.equals(data.getProperty("member." + name + ".password"))) {
				online.add(name);
				answer.put("userId", members().indexOf(name) + 1);
				answer.put("userName", name);
				answer.put("avatarUrl", data.getProperty("member." + name + ".avatar"));
			} else {
				status = 403;
				answer.put("message", "Wrong user name or password");
			}
			break;
		case "/signout":
			online.remove(name);
			answer.put("signedOut", name);
			break;
		case "/statistics":
			int threads = 0;
			int posts = 0;
			Set<String> posters = new HashSet<>();
			for (String key : data.stringPropertyNames()) {
				if (key.startsWith("thread.")) {
					List<String> threadPosters = list(data.getProperty(key));
					threads++;
					posts += threadPosters.size();
					posters.addAll(threadPosters);
				}
			}
			posters.retainAll(members());
			answer.put("totalThreads", threads);
			answer.put("totalPosts", posts);
			answer.put("totalMembers", members().size());
			answer.put("activeMembers", posters.size());
			answer.put("totalOnline", online.size() + guests);
			answer.put("guestOnline", guests);
			answer.keySet().removeAll(list(data.getProperty("hidden", "")));
			break;
		default:
			status = 404;
			answer.put("message", "No such page");
		}
		byte[] body = json(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private List<String> members() {
		return list(data.getProperty("members", ""));
	}

	private static List<String> list(String commaSeparated) {
		return commaSeparated.isBlank() ? List.of() : Arrays.asList(commaSeparated.trim().split("\\s*,\\s*"));
	}

	private static String json(Map<String, Object> fields) {
		StringBuilder out = new StringBuilder("{");
		for (Map.Entry<String, Object> field : fields.entrySet()) {
			if (field.getValue() == null) {
				continue;
			}
			out.append(out.length() > 1 ? "," : "").append('"').append(field.getKey()).append("\":");
			if (field.getValue() instanceof String) {
				out.append('"').append(((String) field.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
			} else {
				out.append(field.getValue());
			}
		}
		return out.append('}').toString();
	}
}
