// Stand-in for the microblog site's api.php, for tests and local runs: a small in-memory server on 127.0.0.1.
// This file is the HTTP side: a minimal HTTP/1.1 server on a plain socket (com.sun.net.httpserver refuses the raw UTF-8
// the app puts in URLs, e.g. user/show&nickname=张三), the query/urlencoded/multipart parameter parsing, and the routes
// besides api.php: pictures (/img/..., /images/...), the version check (/m_version.php) and the update file it names.
// Usage: java microblog.server.MicroblogServer [port (8080)] [data file]; MicroblogServer.start(0, file) in tests.
package microblog.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MicroblogServer {
	private static final java.nio.charset.Charset LATIN1 = StandardCharsets.ISO_8859_1;
	private static final java.nio.charset.Charset UTF8 = StandardCharsets.UTF_8;

	private final ServerSocket socket;
	private final ExecutorService pool;
	private final Store store;
	private final Api api;

	private MicroblogServer(int port, String dataFile) throws IOException {
		socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		store = new Store("http://127.0.0.1:" + socket.getLocalPort());
		if (dataFile != null) {
			store.load(dataFile);
		}
		api = new Api(store);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "microblog-server");
			t.setDaemon(true);
			return t;
		});
		pool.execute(this::acceptLoop);
	}

	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		MicroblogServer server = start(port, args.length > 1 ? args[1] : null);
		System.out.println(server.url());
		Thread.currentThread().join(); // the server threads are daemons: serve until killed
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free port), seeded from the data file when one is given. */
	public static MicroblogServer start(int port, String dataFile) throws IOException {
		return new MicroblogServer(port, dataFile);
	}

	/** The api.php address, the value for -Dapi.url. */
	public String url() {
		return store.base + "/api.php";
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		pool.shutdownNow();
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket s = socket.accept();
				pool.execute(() -> serve(s));
			} catch (IOException e) {
				return;
			}
		}
	}

	/** One request per connection: read it, answer it, close. */
	private void serve(Socket s) {
		try (Socket c = s) {
			c.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(c.getInputStream());
			OutputStream out = c.getOutputStream();
			String[] line = readLine(in).split(" ");
			if (line.length < 2) {
				return;
			}
			Map<String, String> headers = new HashMap<String, String>();
			for (String h = readLine(in); h.length() > 0; h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) {
					headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(LATIN1));
				out.flush();
			}
			byte[] body = readBody(in, headers);
			Req req = new Req(line[1], headers.get("content-type"), body);
			Reply reply;
			try {
				reply = route(req);
			} catch (RuntimeException e) {
				reply = Reply.json(Json.reply(500, "服务器内部错误"));
			}
			out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Not Found") + "\r\nContent-Type: "
					+ reply.type + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n").getBytes(LATIN1));
			out.write(reply.body);
			out.flush();
		} catch (IOException | RuntimeException e) {
			// the client went away or sent garbage: nothing to answer
		}
	}

	private Reply route(Req req) {
		String path = req.path;
		if (path.endsWith("/api.php")) {
			return Reply.json(api.handle(req));
		}
		if (path.endsWith("/m_version.php")) {
			return Reply.json(api.version(req));
		}
		if (path.equals(Store.UPDATE_PATH)) {
			return new Reply(200, "application/vnd.android.package-archive", store.updateFile());
		}
		Store.Image img;
		synchronized (store) {
			img = store.image(path);
		}
		if (img != null) {
			return new Reply(200, img.type, img.data);
		}
		return new Reply(404, "text/plain; charset=utf-8", "not found".getBytes(UTF8));
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				if (b.size() == 0) {
					throw new IOException("closed");
				}
				break;
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), LATIN1);
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			for (int n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16); n > 0; n = Integer
					.parseInt(readLine(in).split(";")[0].trim(), 16)) {
				b.write(in.readNBytes(n));
				readLine(in);
			}
		} else if (headers.containsKey("content-length")) {
			b.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
		}
		return b.toByteArray();
	}

	/** One answer: status, content type, bytes. */
	static final class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Reply json(String json) {
			return new Reply(200, "application/json; charset=utf-8", json.getBytes(UTF8));
		}
	}

	/**
	 * A parsed request. Parameters: the query first, then the body (urlencoded or multipart) over it; for a key that
	 * repeats, the last value wins (PHP semantics). Keys keep their brackets (%5B/%5D are decoded). Files of a multipart
	 * body are kept apart by field name.
	 */
	static final class Req {
		final String path;
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();

		Req(String target, String contentType, byte[] body) {
			int q = target.indexOf('?');
			String p = q < 0 ? target : target.substring(0, q);
			int scheme = p.indexOf("://");
			if (scheme >= 0) {
				int slash = p.indexOf('/', scheme + 3);
				p = slash < 0 ? "/" : p.substring(slash);
			}
			path = p;
			if (q >= 0) {
				parseForm(target.substring(q + 1));
			}
			String ct = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
			if (ct.startsWith("multipart/form-data")) {
				parseMultipart(contentType, new String(body, LATIN1));
			} else if (body.length > 0) {
				parseForm(new String(body, LATIN1));
			}
		}

		/** The parameter, or "" when absent. */
		String s(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		/** The parameter as an int, 0 when absent or not a number. */
		int i(String key) {
			try {
				return Integer.parseInt(s(key));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		/** Form text whose chars are the raw bytes (ISO-8859-1): split on & and =, then %XX/+ decode to UTF-8. */
		private void parseForm(String raw) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = decode(eq < 0 ? pair : pair.substring(0, eq));
				params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		private static String decode(String raw) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (int i = 0; i < raw.length(); i++) {
				char c = raw.charAt(i);
				if (c == '+') {
					b.write(' ');
				} else if (c == '%' && isHex(raw, i + 1) && isHex(raw, i + 2)) {
					b.write(Integer.parseInt(raw.substring(i + 1, i + 3), 16));
					i += 2;
				} else {
					b.write(c);
				}
			}
			return new String(b.toByteArray(), UTF8);
		}

		private static boolean isHex(String s, int i) {
			return i < s.length() && Character.digit(s.charAt(i), 16) >= 0;
		}

		/** Body chars are the raw bytes (ISO-8859-1), so file parts come back byte for byte. */
		private void parseMultipart(String contentType, String body) {
			String boundary = null;
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
					boundary = part.substring(9).replace("\"", "");
				}
			}
			if (boundary == null) {
				return;
			}
			for (String part : body.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String head = part.substring(0, split);
				String content = part.substring(split + 4);
				if (content.endsWith("\r\n")) {
					content = content.substring(0, content.length() - 2);
				}
				String name = attribute(head, "name");
				String filename = attribute(head, "filename");
				if (name == null) {
					continue;
				}
				if (filename != null) {
					if (!content.isEmpty()) {
						files.put(name, content.getBytes(LATIN1));
					}
				} else {
					params.put(name, new String(content.getBytes(LATIN1), UTF8));
				}
			}
		}

		private static String attribute(String head, String attr) {
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + attr + "=\"([^\"]*)\"").matcher(head);
			return m.find() ? m.group(1) : null;
		}
	}
}
