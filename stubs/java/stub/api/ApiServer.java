// Stand-in for the app's API server (https://formal.example, https://staging.example): a small working HTTP server
// on 127.0.0.1 that checks the app's signed requests and answers every call from the seed data in stubs/data.
package stub.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Transport side: reads the query, the form or multipart body, checks appid and signture the way HttpRequestUtil
 * makes them, applies HTTP_X_HTTP_METHOD_OVERRIDE and hands the call to {@link ApiStore}. Also serves uploaded
 * files under /files/ and the seed's html pages under /pages/.
 */
public class ApiServer {

	static final String APPID = "test";
	static final String APPKEY = "test";

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern PART_FILE = Pattern.compile("filename=\"([^\"]*)\"");

	private final HttpServer server;
	private final File dataDir;
	private final File filesDir;
	private final ApiStore store;
	private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	private ApiServer(int port) throws IOException {
		dataDir = new File(System.getProperty("stub.data", "stubs/data"));
		filesDir = Files.createTempDirectory("daoyou-files").toFile();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store = new ApiStore(dataDir, filesDir, baseUrl());
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts a server with fresh state from the seed files; port 0 picks a free port.
	 */
	public static ApiServer start(int port) {
		try {
			return new ApiServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		File[] files = filesDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		filesDir.delete();
	}

	/**
	 * Makes the version call offer an update to any app older than number; updateMust 1 forces it.
	 */
	public void setLatestVersion(String number, int updateMust) {
		store.setLatestVersion(number, updateMust);
	}

	public static void main(String[] args) {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println(server.baseUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") || path.startsWith("/pages/")) {
				serveFile(ex, new File(path.startsWith("/files/") ? filesDir : new File(dataDir, "pages"), path.substring(7)));
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			Map<String, ApiStore.Upload> files = new HashMap<String, ApiStore.Upload>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String method = ex.getRequestMethod();
			if ("POST".equals(method)) {
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				Matcher m = type == null ? null : BOUNDARY.matcher(type);
				if (m != null && type.startsWith("multipart/") && m.find()) {
					parseMultipart(body, m.group(1), params, files);
				} else {
					parseForm(new String(body, StandardCharsets.UTF_8), params);
				}
				if (params.containsKey("HTTP_X_HTTP_METHOD_OVERRIDE")) {
					method = params.get("HTTP_X_HTTP_METHOD_OVERRIDE").toUpperCase(Locale.ROOT);
				}
			}
			JsonObject reply;
			if (!APPID.equals(params.get("appid"))) {
				reply = ApiStore.fail("appid错误");
			} else if (!sign(path, params, StandardCharsets.UTF_8).equalsIgnoreCase(params.get("signture"))
					&& !sign(path, params, Charset.defaultCharset()).equalsIgnoreCase(params.get("signture"))) {
				reply = ApiStore.fail("签名错误");
			} else {
				reply = store.handle(method, path, params, files);
			}
			int code = 200;
			if (reply == null) {
				code = 404;
				reply = ApiStore.fail("接口不存在");
			}
			send(ex, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			byte[] body = gson.toJson(ApiStore.fail("服务器错误")).getBytes(StandardCharsets.UTF_8);
			send(ex, 500, "application/json; charset=utf-8", body);
		}
	}

	/**
	 * The signature HttpRequestUtil sends: the string params except appid and signture, plus _URI_ = the path,
	 * sorted, each as key=URLEncoder.encode(value), joined by "&", APPKEY appended, MD5 in hex. The app's
	 * one-argument encode uses the platform charset: UTF-8 on Android, the JVM's default under Robolectric, so the
	 * check accepts either.
	 */
	static String sign(String uri, Map<String, String> params, Charset charset) {
		List<String> keys = new ArrayList<String>(params.keySet());
		keys.remove("appid");
		keys.remove("signture");
		keys.add("_URI_");
		Collections.sort(keys);
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			String value = "_URI_".equals(key) ? uri : params.get(key);
			sb.append(key).append('=').append(URLEncoder.encode(value, charset)).append('&');
		}
		sb.deleteCharAt(sb.length() - 1);
		return md5(sb + APPKEY);
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * Parts with a filename are uploads; the others are string params (and so enter the signature). A body
	 * without the closing boundary ends with its last part.
	 */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
			Map<String, ApiStore.Upload> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0 && pos + delimiter.length + 2 <= body.length && body[pos + delimiter.length] != '-') {
			int start = pos + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int end = next < 0 ? body.length : next - 2;
			int headerEnd = indexOf(body, blank, start);
			if (headerEnd < 0 || headerEnd + 4 > end) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
			Matcher name = PART_NAME.matcher(headers);
			Matcher file = PART_FILE.matcher(headers);
			if (name.find()) {
				if (file.find()) {
					files.put(name.group(1), new ApiStore.Upload(file.group(1), content));
				} else {
					params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private void serveFile(HttpExchange ex, File file) throws IOException {
		if (!file.getName().matches("[\\w.-]+") || !file.isFile()) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String name = file.getName().toLowerCase(Locale.ROOT);
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=utf-8"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
		send(ex, 200, type, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
