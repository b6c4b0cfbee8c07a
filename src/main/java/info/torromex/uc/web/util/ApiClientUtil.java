/*
 * Sends form-encoded parameters to one fixed URL by HTTP POST and returns the response body as
 * UTF-8 text. Each call opens its own connection with a 10-second connect and 30-second read
 * timeout and disconnects at the end, so one instance can post repeatedly.
 */
package info.torromex.uc.web.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP接口客户端：向一个地址POST表单参数，返回响应正文
 */
public class ApiClientUtil {

	private static final int CONNECT_TIMEOUT = 10000;

	private static final int READ_TIMEOUT = 30000;

	private final String url;

	public ApiClientUtil(String url) {
		this.url = url;
	}

	/**
	 * POST application/x-www-form-urlencoded（UTF-8）参数，返回响应正文；HTTP状态不是2xx时抛出IOException
	 */
	public String post(Map<String, String> params) throws IOException {
		StringBuilder form = new StringBuilder();
		// A null map sends an empty body, and null values are sent as empty strings. For example,
		// {a=1, b=x y} becomes a=1&b=x+y, with pairs in the map's iteration order.
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
			}
		}
		byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			// Fixed-length streaming sends the Content-Length up front instead of buffering the
			// whole body before sending.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				IOUtil.closeQuietly(out);
			}
			// getResponseCode completes the request; a non-2xx status throws before anything is
			// read, so error bodies are never returned.
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new IOException("POST " + url + " 返回HTTP " + status);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				int n;
				while ((n = in.read(b)) != -1) {
					buf.write(b, 0, n);
				}
				return new String(buf.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				IOUtil.closeQuietly(in);
			}
		} finally {
			conn.disconnect();
		}
	}
}
