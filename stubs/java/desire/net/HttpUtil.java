// Stand-in for the desire library, which can't be had: desire.net.HttpUtil, a static HTTP client (GET, urlencoded POST,
// multipart POST) over HttpURLConnection, with the members the app calls. Any network failure gives "600", never null.
package desire.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import desire.FileUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

public class HttpUtil {
	/** Response modes: 1 = the body as a String; 16 = the raw response goes to the registered onResponse. */
	private static final int MODE_STRING = 1;
	private static final int MODE_HANDLER = 16;
	private static final String NETWORK_ERROR = "600";
	private static final String BOUNDARY = "----desireFormBoundary7MA4YWxkTrZu0gW";

	/** Connect and read timeout, ms. */
	public static int TIME_OUT = 20000;
	private static String charset = "UTF-8";
	private static int responseMode = MODE_STRING;
	private static onResponse response;

	/** Handles the raw response in mode 16; its result is what the request returns. */
	public interface onResponse {
		String handleResponse(HttpResponse response);
	}

	public static void setCharset(String cs) {
		charset = cs;
	}

	public static void setResponseMode(int mode) {
		responseMode = mode;
	}

	public static void setResponse(onResponse r) {
		response = r;
	}

	public static String get(String url, Map<String, String> params) {
		try {
			String query = encode(params);
			if (query.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + query;
			}
			return execute(open(url, null), null);
		} catch (Exception e) {
			return NETWORK_ERROR;
		}
	}

	public static String post(String url, Map<String, String> params) {
		return post(url, params, null);
	}

	/** Urlencoded POST; a non-null handler answers this request instead of the registered one. */
	public static String post(String url, Map<String, String> params, onResponse handler) {
		try {
			HttpURLConnection conn = open(url, "application/x-www-form-urlencoded; charset=" + charset);
			OutputStream out = conn.getOutputStream();
			out.write(encode(params).getBytes(charset));
			out.close();
			return execute(conn, handler);
		} catch (Exception e) {
			return NETWORK_ERROR;
		}
	}

	/**
	 * Multipart POST: the entry "__file__" is a List<NameValuePair> of (field, local file path), uploaded as file
	 * parts; every other entry is a text part. A non-null handler answers this request instead of the registered one.
	 */
	public static String postData(String url, Map<String, Object> params, onResponse handler) {
		try {
			HttpURLConnection conn = open(url, "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					if (e.getValue() == null) {
						continue;
					}
					if ("__file__".equals(e.getKey())) {
						for (Object o : (List<?>) e.getValue()) {
							NameValuePair file = (NameValuePair) o;
							File f = new File(file.getValue());
							writeLine(out, "--" + BOUNDARY);
							writeLine(out, "Content-Disposition: form-data; name=\"" + file.getName() + "\"; filename=\""
									+ f.getName() + "\"");
							writeLine(out, "Content-Type: application/octet-stream");
							writeLine(out, "");
							InputStream in = new FileInputStream(f);
							try {
								copy(in, out);
							} finally {
								in.close();
							}
							writeLine(out, "");
						}
					} else {
						writeLine(out, "--" + BOUNDARY);
						writeLine(out, "Content-Disposition: form-data; name=\"" + e.getKey() + "\"");
						writeLine(out, "Content-Type: text/plain; charset=" + charset);
						writeLine(out, "");
						writeLine(out, String.valueOf(e.getValue()));
					}
				}
			}
			writeLine(out, "--" + BOUNDARY + "--");
			out.close();
			return execute(conn, handler);
		} catch (Exception e) {
			return NETWORK_ERROR;
		}
	}

	/** A connection with the timeouts set: a GET, or a POST of this content type when postType is not null. */
	static HttpURLConnection open(String url, String postType) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		if (postType != null) {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", postType);
		}
		return conn;
	}

	/** Reads the reply according to the response mode; the connection is closed afterwards. */
	private static String execute(HttpURLConnection conn, onResponse handler) throws Exception {
		try {
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (handler == null && responseMode == MODE_HANDLER) {
				handler = response;
			}
			if (handler != null) {
				BasicHttpResponse resp = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, conn.getResponseMessage());
				for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
					if (h.getKey() != null) {
						for (String v : h.getValue()) {
							resp.addHeader(h.getKey(), v);
						}
					}
				}
				BasicHttpEntity entity = new BasicHttpEntity();
				entity.setContent(in);
				entity.setContentLength(conn.getContentLengthLong());
				entity.setContentType(conn.getContentType());
				resp.setEntity(entity);
				return handler.handleResponse(resp);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (in != null) {
				FileUtil.copy(in, body);
			}
			return new String(body.toByteArray(), charset);
		} finally {
			conn.disconnect();
		}
	}

	private static String encode(Map<String, String> params) throws Exception {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() == null) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), charset)).append('=')
						.append(URLEncoder.encode(e.getValue(), charset));
			}
		}
		return sb.toString();
	}

	private static void writeLine(OutputStream out, String line) throws Exception {
		out.write(line.getBytes(charset));
		out.write("\r\n".getBytes(charset));
	}

	private static void copy(InputStream in, OutputStream out) throws Exception {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}
}
