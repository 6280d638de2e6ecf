/*
 * Stand-in server: the app's backend, its upload server, the old volunteer server and the KMsg
 * message relay can't be had, so this one small program does their work in memory on loopback.
 * Contexts: /api/ the backend (Backend), /files/ the uploaded files, /volunteer/ the volunteer
 * server (Volunteer), /kmsg/ the message relay (Relay). Start it alone (after mvn test-compile) with
 *   java -cp target/test-classes:$HOME/.m2/repository/com/alibaba/fastjson/1.2.83/fastjson-1.2.83.jar standin.StandInServer [port]
 * (the port defaults to the one in Http_Server_API of src/main/assets/config.properties).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

	public final Store store = new Store();
	public final Relay relay = new Relay(store);
	private final HttpServer server;
	private final ExecutorService executor;

	private StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "standin");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		Volunteer.seed(store);
		server.createContext("/api/", guarded(new Backend(store, relay)));
		server.createContext("/kmsg/", relay);
		server.createContext("/volunteer/", guarded(new Volunteer(store)));
		server.createContext("/files/", guarded(ex -> {
			byte[] body;
			synchronized (store) {
				body = store.files.get(ex.getRequestURI().getPath().substring("/files/".length()));
			}
			if (body == null) {
				send(ex, 404, "text/plain; charset=utf-8", "没有这个文件".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, contentType(ex.getRequestURI().getPath()), body);
			}
		}));
		server.start();
	}

	/** Starts the server in this process (port 0 picks a free one). */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = 18181;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			Properties config = new Properties();
			try (InputStream in = new FileInputStream("src/main/assets/config.properties")) {
				config.load(in);
				port = URI.create(config.getProperty("Http_Server_API")).getPort();
			} catch (IOException e) {
				System.out.println("没有读到 config.properties，使用端口 " + port);
			}
		}
		StandInServer standIn = start(port);
		System.out.println("Stand-in server on http://127.0.0.1:" + standIn.getPort() + "/ (api/, files/, volunteer/, kmsg/)");
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop));
		// The worker threads are daemons: keep the program alive until it is stopped.
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** One uploaded part of a multipart body. */
	static class Part {
		String name;
		String fileName;
		byte[] body;
	}

	/** A request's query and form fields (a field in both: the body wins) and its file parts. */
	static class Request {
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final List<Part> files = new ArrayList<Part>();
		/** "http://host:port/" as the client reached us, for absolute URLs. */
		final String base;

		Request(HttpExchange ex) throws IOException {
			String host = ex.getRequestHeaders().getFirst("Host");
			base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
			parseForm(ex.getRequestURI().getRawQuery(), fields);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8), fields);
			}
		}

		String get(String name) {
			String value = fields.get(name);
			return value == null ? "" : value;
		}

		private void parseMultipart(byte[] body, String boundary) {
			byte[] mark = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
			while (start >= 0) {
				int headStart = start + boundary.length() + 2;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
				if (headEnd < 0) {
					return;
				}
				int end = indexOf(body, mark, headEnd);
				if (end < 0) {
					return;
				}
				String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
				Part part = new Part();
				part.name = headerValue(head, "name");
				part.fileName = headerValue(head, "filename");
				part.body = java.util.Arrays.copyOfRange(body, headEnd + 4, end);
				if (part.fileName == null) {
					fields.put(part.name, new String(part.body, StandardCharsets.UTF_8));
				} else {
					files.add(part);
				}
				start = end + 2;
			}
		}

		private static String headerValue(String head, String key) {
			int at = head.indexOf("; " + key + "=\"");
			if (at < 0) {
				return null;
			}
			int from = at + key.length() + 4;
			return head.substring(from, head.indexOf('"', from));
		}
	}

	static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int count; (count = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String contentType(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "png":
			return "image/png";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "gif":
			return "image/gif";
		case "mp4":
			return "video/mp4";
		case "3gp":
			return "video/3gpp";
		case "amr":
			return "audio/amr";
		default:
			return "application/octet-stream";
		}
	}

	/** Wraps a handler so that an unexpected error becomes a 500 reply instead of a dropped exchange. */
	static HttpHandler guarded(HttpHandler handler) {
		return ex -> {
			try {
				handler.handle(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} finally {
				ex.close();
			}
		};
	}
}
