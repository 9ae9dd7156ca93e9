// Stand-in for the app's backend server (not to be had here): a small working HTTP/HTTPS server
// over a data folder, written for the project's runs and tests with the JDK's com.sun.net.httpserver.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend server: answers on 127.0.0.1 over HTTP and, on request, HTTPS,
 * from a data folder. Nothing is built in; the data folder is the run's input.
 *
 * <p>API: {@link #start(File, int, int)} (port 0 = an ephemeral port, https port -1 = no HTTPS;
 * a busy port fails with an IOException naming it), {@link #httpPort()}, {@link #url(String)}
 * ("http://127.0.0.1:&lt;httpPort&gt;&lt;path&gt;") and {@link #stop()}.
 *
 * <p>Requests (every method is answered like GET; a request body is read and ignored; the host is
 * ignored; the query string is not part of the file name; a trailing '/' of the path is dropped):
 * <ul>
 * <li>The path names a file under the data folder, or, when there is none, the same path plus
 * ".json" (so {@code /ctl/feedList?storeId=S1} reads {@code ctl/feedList.json}). The file is served
 * as it is with a content type from its extension (text types in UTF-8). No file: 404.</li>
 * <li>JSON lists. When a .json file is asked for with a query string, its record array is the
 * shallowest array of objects in the document (the first one, in document order, at that depth),
 * e.g. {@code feeds} of {"responseMessage":..,"feeds":[..]}, {@code notices.notices}, {@code
 * msg.msgs}, {@code invoiceInfo.invoiceItems.invoiceItem}, or a plain top-level array. A query
 * parameter that names a field of any record keeps only the records whose field, as a string,
 * equals the value; then {@code idx} (start offset, default 0) and {@code len} (count, default
 * all) page what is left. {@code idx}, {@code len} and {@code createdStamp} (the app's load-more
 * cursor, which goes with idx) never filter, nor does a parameter with an empty value. The rest of
 * the document is returned as it is.</li>
 * <li>Single records, looked up in the list file of the same folder (file name as above, the
 * record array found as above) by the query parameter named in brackets; the answer is the list
 * file's top-level string/number/boolean members (e.g. responseMessage) plus the record under
 * the answer member:
 * <pre>
 *   request           list file            key               answer member
 *   basicAppInfo      basicAppInfo(.json)  storeId           appInfo
 *   getFeedRecordInfo feedList(.json)      feedRecordSeqId   feed
 *   itemDetail        itemList(.json)      itemId            item
 *   getInvoiceItemHeaderInfo storeItemOrderList(.json) invoiceId invoiceHeaderInfo
 * </pre>
 * e.g. {@code https://ca.example/ctl/basicAppInfo/?storeId=S1} answers {"appInfo":{..}} from
 * {@code ctl/basicAppInfo.json} holding {"appInfo":[{"storeId":"S1","appurl":..},..]} (a plain
 * array does too). No such record: basicAppInfo answers {"appInfo":null,"errorMessage":"AppInfo
 * failed"} (the mini-app looks for that text, the standalone app for the null appInfo), the
 * others 404. The request's last path part may carry ".json" (getFeedRecordInfo.json).</li>
 * <li>{@code <dir>/applicationInfo.jsp?templateId=T&themeId=X} answers the file
 * {@code <dir>/T/applicationInfo.X.xml}.</li>
 * </ul>
 *
 * <p>HTTPS uses the key pair in the keystore named by the system property {@code
 * stubserver.keystore} (default {@code target/stub-server.jks}, password {@code changeit} or
 * {@code stubserver.keystorePassword}), which the Maven build makes (stubs/server/keystore.sh):
 * a self-signed certificate for localhost and the app's host names, which the run's JVM trusts
 * through javax.net.ssl.trustStore. stubs/server/hosts maps those names to 127.0.0.1.
 */
public class StubServer {
	private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	// request name -> {list file, key parameter, answer member}
	private static final Map<String, String[]> RECORDS = Map.of(
			"basicAppInfo", new String[] {"basicAppInfo", "storeId", "appInfo"},
			"getFeedRecordInfo", new String[] {"feedList", "feedRecordSeqId", "feed"},
			"itemDetail", new String[] {"itemList", "itemId", "item"},
			"getInvoiceItemHeaderInfo", new String[] {"storeItemOrderList", "invoiceId", "invoiceHeaderInfo"});

	private final File dataDir;
	private final ExecutorService executor;
	private HttpServer http;
	private HttpsServer https;

	private StubServer(File dataDir) {
		this.dataDir = dataDir;
		this.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		});
	}

	public static StubServer start(File dataDir, int httpPort, int httpsPort) throws IOException {
		StubServer s = new StubServer(dataDir.getCanonicalFile());
		try {
			s.http = (HttpServer) s.bind(HttpServer.create(), httpPort, "HTTP");
			if (httpsPort >= 0) {
				s.https = (HttpsServer) s.bind(HttpsServer.create(), httpsPort, "HTTPS");
				s.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				s.https.start();
			}
			s.http.start();
		} catch (IOException | RuntimeException e) {
			// A bound server that never started keeps its port through stop(): start it first.
			if (s.http != null) {
				try {
					s.http.start();
				} catch (IllegalStateException started) {
				}
			}
			s.stop();
			throw e;
		}
		return s;
	}

	private HttpServer bind(HttpServer server, int port, String what) throws IOException {
		try {
			server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		} catch (BindException e) {
			throw new IOException("stub server: " + what + " port " + port + " on 127.0.0.1 is busy ("
					+ e.getMessage() + ")", e);
		}
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		return server;
	}

	private static SSLContext sslContext() throws IOException {
		String path = System.getProperty("stubserver.keystore", "target/stub-server.jks");
		char[] pass = System.getProperty("stubserver.keystorePassword", "changeit").toCharArray();
		try (InputStream in = new FileInputStream(path)) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, pass);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw new IOException("stub server: cannot read keystore " + new File(path).getAbsolutePath()
					+ " (the Maven build makes it): " + e.getMessage(), e);
		} catch (Exception e) {
			throw new IOException("stub server: keystore " + path + ": " + e, e);
		}
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + httpPort() + path;
	}

	public void stop() {
		if (http != null) http.stop(0);
		if (https != null) https.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try (InputStream body = ex.getRequestBody()) {
			body.readAllBytes();
		}
		try {
			String path = ex.getRequestURI().getPath();
			while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
			Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
			int slash = path.lastIndexOf('/');
			String dir = path.substring(0, slash + 1);
			String name = path.substring(slash + 1);
			String[] record = RECORDS.get(name.replaceFirst("\\.json$", ""));
			if (record != null) {
				answerRecord(ex, dir, record, query);
			} else if (name.equals("applicationInfo.jsp")) {
				File f = file(dir + query.get("templateId") + "/applicationInfo." + query.get("themeId") + ".xml");
				send(ex, f == null ? 404 : 200, f == null ? null : f.getName(), f == null ? notFound(path) : Files.readAllBytes(f.toPath()));
			} else {
				File f = file(path);
				if (f == null) {
					send(ex, 404, null, notFound(path));
				} else if (f.getName().endsWith(".json") && !query.isEmpty()) {
					JsonElement doc = JsonParser.parseString(Files.readString(f.toPath()));
					JsonArray records = recordArray(doc);
					if (records != null) page(records, query);
					send(ex, 200, f.getName(), GSON.toJson(doc).getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, f.getName(), Files.readAllBytes(f.toPath()));
				}
			}
		} catch (Exception e) {
			send(ex, 500, null, ("stub server: " + e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private void answerRecord(HttpExchange ex, String dir, String[] record, Map<String, String> query) throws IOException {
		File list = file(dir + record[0]);
		JsonElement doc = list == null ? null : JsonParser.parseString(Files.readString(list.toPath()));
		JsonArray records = doc == null ? null : recordArray(doc);
		String key = query.get(record[1]);
		if (records != null) {
			for (JsonElement r : records) {
				if (r.isJsonObject() && key != null && key.equals(string(r.getAsJsonObject().get(record[1])))) {
					JsonObject answer = new JsonObject();
					if (doc.isJsonObject()) {
						for (Map.Entry<String, JsonElement> m : doc.getAsJsonObject().entrySet()) {
							if (m.getValue().isJsonPrimitive()) answer.add(m.getKey(), m.getValue());
						}
					}
					answer.add(record[2], r);
					send(ex, 200, "a.json", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
		}
		if (record[0].equals("basicAppInfo")) {
			send(ex, 200, "a.json", "{\"appInfo\":null,\"errorMessage\":\"AppInfo failed\"}".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 404, null, ("stub server: no " + record[1] + "=" + key + " in " + dir + record[0]).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The file a path names under the data folder, or that path plus ".json"; null when neither. */
	private File file(String path) throws IOException {
		for (String p : new String[] {path, path + ".json"}) {
			File f = new File(dataDir, p).getCanonicalFile();
			if (f.isFile() && f.getPath().startsWith(dataDir.getPath() + File.separator)) return f;
		}
		return null;
	}

	/** The shallowest array of objects in the document (first in document order at that depth). */
	private static JsonArray recordArray(JsonElement doc) {
		Deque<JsonElement> queue = new ArrayDeque<>();
		queue.add(doc);
		while (!queue.isEmpty()) {
			JsonElement e = queue.poll();
			if (e.isJsonArray()) {
				for (JsonElement x : e.getAsJsonArray()) {
					if (x.isJsonObject()) return e.getAsJsonArray();
				}
			} else if (e.isJsonObject()) {
				for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) queue.add(m.getValue());
			}
		}
		return null;
	}

	/** Filters the records by the query parameters that name a record field, then pages them by idx/len. */
	private static void page(JsonArray records, Map<String, String> query) {
		Map<String, String> filters = new LinkedHashMap<>();
		for (JsonElement r : records) {
			for (Map.Entry<String, String> q : query.entrySet()) {
				String k = q.getKey();
				if (k.equals("idx") || k.equals("len") || k.equals("createdStamp") || q.getValue().isEmpty()) continue;
				if (r.isJsonObject() && r.getAsJsonObject().has(k)) filters.put(k, q.getValue());
			}
		}
		JsonArray kept = new JsonArray();
		for (JsonElement r : records) {
			boolean keep = true;
			for (Map.Entry<String, String> f : filters.entrySet()) {
				keep &= r.isJsonObject() && f.getValue().equals(string(r.getAsJsonObject().get(f.getKey())));
			}
			if (keep) kept.add(r);
		}
		int idx = Math.max(0, number(query.get("idx"), 0));
		int len = Math.max(0, number(query.get("len"), Integer.MAX_VALUE));
		while (records.size() > 0) records.remove(0);
		for (int i = idx; i < kept.size() && i - idx < len; i++) records.add(kept.get(i));
	}

	/** A JSON value as a string: a primitive's text, null for JSON null, objects and arrays. */
	private static String string(JsonElement e) {
		return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
	}

	private static int number(String s, int otherwise) {
		try {
			return s == null ? otherwise : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> query = new LinkedHashMap<>();
		if (raw == null) return query;
		for (String part : raw.split("&")) {
			if (part.isEmpty()) continue;
			int eq = part.indexOf('=');
			String k = eq < 0 ? part : part.substring(0, eq);
			String v = eq < 0 ? "" : part.substring(eq + 1);
			query.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return query;
	}

	private static byte[] notFound(String path) {
		return ("stub server: not found: " + path).getBytes(StandardCharsets.UTF_8);
	}

	private static void send(HttpExchange ex, int status, String fileName, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType(fileName));
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String contentType(String name) {
		String n = name == null ? "a.txt" : name.toLowerCase();
		String type = n.endsWith(".json") ? "application/json"
				: n.endsWith(".xml") ? "text/xml"
				: n.endsWith(".js") ? "application/javascript"
				: n.endsWith(".css") ? "text/css"
				: URLConnection.guessContentTypeFromName(n);
		if (type == null) return "application/octet-stream";
		return type.startsWith("text/") || type.startsWith("application/j") ? type + "; charset=utf-8" : type;
	}
}
