package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend, which can't be had. It answers every host the app names (the
 * project's hosts file maps them to 127.0.0.1) on port 80, and routes by the endpoint's own path
 * (user/login.do, green/greenlist.action ...) whatever the host and path prefix. It keeps its data in
 * memory, seeded from data.json beside it; uploaded files are kept under a temporary folder and
 * served back under /files/. Each part of the app registers its endpoints from its own *Routes class.
 *
 * Run alone: java -Djdk.net.hosts.file=hosts -cp target/test-classes:... standin.BackendServer
 */
public class BackendServer implements HttpHandler {

	/** What a route answers. */
	public interface Route {
		Object answer(Request request) throws Exception;
	}

	/** A reply with its own status, content type or bytes; any other route result is sent as JSON or text. */
	public static class Reply {
		final int status;
		final String type;
		final byte[] body;

		public Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		public static Reply html(String page) {
			return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply status(int status, Object body) {
			return new Reply(status, "application/json; charset=utf-8",
					JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** One request: its path, its query, form and multipart fields, and its uploaded files. */
	public static class Request {
		public final String method;
		public final String host;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, File> files = new LinkedHashMap<String, File>();

		Request(String method, String host, String path) {
			this.method = method;
			this.host = host;
			this.path = path;
		}

		/** The parameter's value, or "" when the request has none. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** Path prefixes the app puts before an endpoint, longest first. */
	private static final String[] PREFIXES = { "/szcgServices/service/", "/services/service/",
			"/cityServices/service/", "/appServices/service/", "/SzHuanWeiService/", "/service/", "/" };
	private static final String SERVER_KEY = "standin.httpserver";

	public static final String DATA_FILE = "stubs/server/data.json";
	public static final String HOST = "http://cityservice.example";

	private final Map<String, Route> routes = new HashMap<String, Route>();
	public final JSONObject data;
	public final File fileDir;
	/** Every request answered, in order, for tests and the log. */
	public final List<Request> requests = new ArrayList<Request>();
	/** Names kept files; uploads are read on the server's threads before the answer is made under the lock. */
	private final AtomicInteger fileCount = new AtomicInteger();

	public BackendServer() throws IOException {
		String text = new String(Files.readAllBytes(new File(DATA_FILE).toPath()), StandardCharsets.UTF_8);
		data = JSON.parseObject(text, Feature.OrderedField);
		fileDir = Files.createTempDirectory("standin-files").toFile();
		File seedFiles = new File(new File(DATA_FILE).getParentFile(), "files");
		File[] seeds = seedFiles.listFiles();
		if (seeds != null) {
			for (File seed : seeds) {
				Files.copy(seed.toPath(), new File(fileDir, seed.getName()).toPath());
			}
		}
		Routes.registerAll(this);
	}

	/**
	 * Starts a stand-in with fresh data on 127.0.0.1:80. One HTTP server serves the whole JVM (it is
	 * kept in the system properties, which every class loader shares); a later start hands it to the
	 * new stand-in.
	 */
	public static BackendServer start() throws IOException {
		BackendServer server = new BackendServer();
		HttpServer http = (HttpServer) System.getProperties().get(SERVER_KEY);
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			System.getProperties().put(SERVER_KEY, http);
		} else {
			http.removeContext("/");
		}
		http.createContext("/", server);
		return server;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend stand-in listening on 127.0.0.1:80");
	}

	public void route(String endpoint, Route route) {
		routes.put(endpoint, route);
	}

	/** The list of that name in the data. */
	public JSONArray list(String name) {
		JSONArray list = data.getJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			data.put(name, list);
		}
		return list;
	}

	/** The first item of the list whose field has that value, or null. */
	public JSONObject find(String listName, String field, String value) {
		for (Object item : list(listName)) {
			JSONObject object = (JSONObject) item;
			if (value.equals(object.getString(field))) {
				return object;
			}
		}
		return null;
	}

	/** Keeps an uploaded file and gives the URL it is served back at. */
	public String keepFile(File upload, String name) throws IOException {
		File kept = new File(fileDir, fileCount.incrementAndGet() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_"));
		Files.copy(upload.toPath(), kept.toPath());
		return HOST + "/files/" + kept.getName();
	}

	/** The URL a seed file of the data is served at. */
	public static String fileUrl(String name) {
		return HOST + "/files/" + name;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			Request request = read(exchange);
			Reply reply;
			synchronized (this) {
				requests.add(request);
				reply = answer(request);
			}
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(reply.body);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			byte[] body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}
	}

	private Reply answer(Request request) throws Exception {
		if (request.path.startsWith("/files/")) {
			File file = new File(fileDir, request.path.substring("/files/".length()));
			if (!file.isFile()) {
				return Reply.status(404, new JSONObject());
			}
			String type = Files.probeContentType(file.toPath());
			return new Reply(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
		}
		for (String prefix : PREFIXES) {
			if (request.path.startsWith(prefix)) {
				Route route = routes.get(request.path.substring(prefix.length()));
				if (route != null) {
					Object result = route.answer(request);
					if (result instanceof Reply) {
						return (Reply) result;
					}
					String body = result instanceof String ? (String) result : JSON.toJSONString(result);
					return new Reply(200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
				}
			}
		}
		JSONObject page = data.getJSONObject("pages").getJSONObject(request.path.replaceAll("/+", "/"));
		if (page != null) {
			return Reply.html("<html><head><meta charset=\"utf-8\"><title>" + page.getString("title")
					+ "</title></head><body><h1>" + page.getString("title") + "</h1>" + page.getString("body")
					+ "</body></html>");
		}
		return Reply.status(404, new JSONObject());
	}

	private Request read(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host");
		Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath());
		addForm(request, exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			// httpmime puts "; charset=..." after the boundary
			readMultipart(request, body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
		} else if (body.length > 0) {
			addForm(request, new String(body, StandardCharsets.UTF_8));
		}
		return request;
	}

	private static void addForm(Request request, String form) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				// A repeated name (the app sends "client" twice) keeps its first value.
				String name = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
				if (!request.params.containsKey(name)) {
					request.params.put(name, URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
	}

	private void readMultipart(Request request, byte[] body, String boundary) throws IOException {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String[] parts = text.split("--" + java.util.regex.Pattern.quote(boundary));
		for (String part : parts) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (name == null) {
				continue;
			}
			if (fileName != null) {
				File file = new File(fileDir, fileCount.incrementAndGet() + ".upload");
				Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
				request.files.put(name, file);
				request.params.put(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else if (!request.params.containsKey(name)) {
				request.params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String headerValue(String headers, String key) {
		int at = headers.indexOf(" " + key + "=\"");
		if (at < 0) {
			at = headers.indexOf(";" + key + "=\"");
		}
		if (at < 0) {
			return null;
		}
		int start = at + key.length() + 3;
		return headers.substring(start, headers.indexOf('"', start));
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
