/*
 * 授权与升级服务器的替身（stand-in）。
 *
 * A stand-in for the outside licence and upgrade server ("soft dog") that the user centre reaches
 * at public.config.softDog.base.url (http://127.0.0.1:8558). The real server can't be had here.
 * JDK 17 only, no build: run as `java stubs/softdog/SoftDogServer.java` (stubs/softdog/start.sh
 * does this in the background). Listens on 127.0.0.1:8558.
 *
 *   POST /soft-dog/rest/check/update/version   form: schoolCode, systemCode, systemVersion
 *        Looks in the packages folder for files named <systemCode>-<version>.zip. When one has a
 *        version greater than systemVersion (compared numerically part by part), answers
 *        {"resultCode":"200","resultMsg":"<download URL of the greatest such package>"};
 *        otherwise a non-200 resultCode with a message.
 *   GET  /soft-dog/packages/<file>               serves a file from the packages folder.
 *   POST /soft-dog/rest/auth/check               form: schoolCode, serverMac
 *        Always refuses: {"resultCode":"403","resultMsg":"<reason>"}. It never issues a licence
 *        or key.
 *   anything else                               404.
 *
 * Packages folder: system property softdog.packages, else env SOFTDOG_PACKAGES, else
 * stubs/softdog/packages/ under the working directory.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SoftDogServer {
	static final String HOST = "127.0.0.1";
	static final int PORT = 8558;
	static final String UPDATE_PATH = "/soft-dog/rest/check/update/version";
	static final String AUTH_PATH = "/soft-dog/rest/auth/check";
	static final String PACKAGE_PATH = "/soft-dog/packages/";

	static Path packagesDir;

	public static void main(String[] args) throws IOException {
		String dir = System.getProperty("softdog.packages");
		if (dir == null || dir.isEmpty()) {
			dir = System.getenv("SOFTDOG_PACKAGES");
		}
		if (dir == null || dir.isEmpty()) {
			dir = "stubs/softdog/packages";
		}
		packagesDir = Path.of(dir).toAbsolutePath().normalize();

		HttpServer server = HttpServer.create(new InetSocketAddress(HOST, PORT), 0);
		server.createContext("/", SoftDogServer::handle);
		server.start();
		System.out.println("soft-dog stand-in listening on http://" + HOST + ":" + PORT + ", packages folder " + packagesDir);
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			log(method + " " + ex.getRequestURI());
			if (UPDATE_PATH.equals(path)) {
				if (!"POST".equals(method)) {
					sendJson(ex, 405, "405", "只支持POST");
					return;
				}
				checkUpdate(ex, readParams(ex));
			} else if (AUTH_PATH.equals(path)) {
				if (!"POST".equals(method)) {
					sendJson(ex, 405, "405", "只支持POST");
					return;
				}
				refuseLicence(ex, readParams(ex));
			} else if (path.startsWith(PACKAGE_PATH) && ("GET".equals(method) || "HEAD".equals(method))) {
				servePackage(ex, path.substring(PACKAGE_PATH.length()));
			} else {
				sendJson(ex, 404, "404", "not found: " + path);
			}
		} catch (Exception e) {
			log("error: " + e);
			sendJson(ex, 500, "500", "error: " + e.getMessage());
		} finally {
			ex.close();
		}
	}

	/** 升级检查：从上传的参数和安装包目录得出答复。 */
	static void checkUpdate(HttpExchange ex, Map<String, String> params) throws IOException {
		String schoolCode = params.getOrDefault("schoolCode", "");
		String systemCode = params.getOrDefault("systemCode", "");
		String systemVersion = params.getOrDefault("systemVersion", "");
		if (schoolCode.isEmpty() || systemCode.isEmpty() || systemVersion.isEmpty()) {
			sendJson(ex, 200, "400", "缺少参数 schoolCode[" + schoolCode + "] systemCode[" + systemCode + "] systemVersion[" + systemVersion + "]");
			return;
		}
		List<BigInteger> current = versionParts(systemVersion);
		if (current.isEmpty()) {
			sendJson(ex, 200, "400", "无法识别的版本号 systemVersion[" + systemVersion + "]");
			return;
		}
		Pattern namePattern = Pattern.compile(Pattern.quote(systemCode) + "-(.+)\\.zip");
		String bestFile = null;
		List<BigInteger> bestVersion = current;
		if (Files.isDirectory(packagesDir)) {
			try (DirectoryStream<Path> files = Files.newDirectoryStream(packagesDir)) {
				for (Path file : files) {
					if (!Files.isRegularFile(file)) {
						continue;
					}
					Matcher m = namePattern.matcher(file.getFileName().toString());
					if (!m.matches()) {
						continue;
					}
					List<BigInteger> version = versionParts(m.group(1));
					if (!version.isEmpty() && compare(version, bestVersion) > 0) {
						bestVersion = version;
						bestFile = file.getFileName().toString();
					}
				}
			}
		}
		if (bestFile == null) {
			sendJson(ex, 200, "204", "没有新版本 schoolCode[" + schoolCode + "] systemCode[" + systemCode + "] systemVersion[" + systemVersion + "]");
			return;
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		if (host == null || host.isEmpty()) {
			host = HOST + ":" + PORT;
		}
		String url = "http://" + host + PACKAGE_PATH + URLEncoder.encode(bestFile, StandardCharsets.UTF_8).replace("+", "%20");
		sendJson(ex, 200, "200", url);
	}

	/** 授权检查：替身总是拒绝，从不签发授权或密钥。 */
	static void refuseLicence(HttpExchange ex, Map<String, String> params) throws IOException {
		String schoolCode = params.getOrDefault("schoolCode", "");
		String serverMac = params.getOrDefault("serverMac", "");
		sendJson(ex, 200, "403", "授权被拒绝：替身授权服务器不签发授权。schoolCode[" + schoolCode + "] serverMac[" + serverMac + "]");
	}

	static void servePackage(HttpExchange ex, String rawName) throws IOException {
		String name = URLDecoder.decode(rawName, StandardCharsets.UTF_8);
		Path file = packagesDir.resolve(name).normalize();
		if (name.isEmpty() || name.contains("/") || name.contains("\\") || !file.getParent().equals(packagesDir) || !Files.isRegularFile(file)) {
			sendJson(ex, 404, "404", "no such package: " + name);
			return;
		}
		long size = Files.size(file);
		ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
		ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name.replace("\"", "") + "\"");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(size));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		ex.sendResponseHeaders(200, size);
		try (OutputStream out = ex.getResponseBody()) {
			Files.copy(file, out);
		}
	}

	/** 版本号按数字分段："V1.10.2" -> [1, 10, 2]。 */
	static List<BigInteger> versionParts(String version) {
		List<BigInteger> parts = new ArrayList<>();
		for (String part : version.split("[^0-9]+")) {
			if (!part.isEmpty()) {
				parts.add(new BigInteger(part));
			}
		}
		return parts;
	}

	/** 逐段比较，缺少的段按 0 计。 */
	static int compare(List<BigInteger> a, List<BigInteger> b) {
		for (int i = 0; i < Math.max(a.size(), b.size()); i++) {
			BigInteger x = i < a.size() ? a.get(i) : BigInteger.ZERO;
			BigInteger y = i < b.size() ? b.get(i) : BigInteger.ZERO;
			if (x.compareTo(y) != 0) {
				return x.compareTo(y);
			}
		}
		return 0;
	}

	/** 表单参数：查询串和 application/x-www-form-urlencoded 请求体。 */
	static Map<String, String> readParams(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), params);
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		parseForm(body, params);
		return params;
	}

	static void parseForm(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			params.put(key, value.trim());
		}
	}

	static void sendJson(HttpExchange ex, int status, String resultCode, String resultMsg) throws IOException {
		String json = "{\"resultCode\":\"" + escape(resultCode) + "\",\"resultMsg\":\"" + escape(resultMsg) + "\"}";
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
		log("-> " + status + " " + json);
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				default:
					if (c < 0x20) {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
			}
		}
		return sb.toString();
	}

	static void log(String line) {
		System.out.println(java.time.LocalDateTime.now() + " " + line);
	}
}
