// Stand-in for the app's real backend, which can't be had here: one HTTP request as the stand-in
// server sees it (path, query, headers, JSON or multipart body) and the ways to answer it.
package stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

final class Exchange
{
	/** A non-2xx answer; the API sends it as {"message": ...}. */
	static final class ApiError extends Exception
	{
		final int code;

		ApiError(int code, String message)
		{
			super(message);
			this.code = code;
		}
	}

	/** One part of a multipart/form-data body. */
	static final class Part
	{
		String name = "";
		String filename;
		String contentType = "text/plain";
		byte[] data = new byte[0];

		String text()
		{
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	final HttpExchange http;
	final String method;
	/** The path below the prefix the handler serves ("/api/" or "/web/"), without a trailing slash. */
	final String path;
	final Map<String, String> query;
	private byte[] body;
	private JSONObject json;
	private Map<String, Part> parts;

	Exchange(HttpExchange http, String prefix) throws IOException
	{
		this.http = http;
		this.method = http.getRequestMethod().toUpperCase();
		String p = http.getRequestURI().getPath();
		p = p.length() > prefix.length() ? p.substring(prefix.length()) : "";
		while (p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		this.path = p;
		this.query = parseQuery(http.getRequestURI().getRawQuery());
		this.body = readAll(http.getRequestBody());
	}

	String header(String name)
	{
		return http.getRequestHeaders().getFirst(name);
	}

	String param(String name)
	{
		return query.get(name);
	}

	boolean isMultipart()
	{
		String type = header("Content-Type");
		return type != null && type.toLowerCase().startsWith("multipart/form-data");
	}

	/** The JSON object body; an empty body reads as {}. */
	JSONObject json() throws ApiError
	{
		if (json == null) {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			try {
				json = text.isEmpty() ? new JSONObject() : JSON.parseObject(text);
			} catch (RuntimeException e) {
				throw new ApiError(400, "The request body is not a JSON object.");
			}
			if (json == null) {
				json = new JSONObject();
			}
		}
		return json;
	}

	Map<String, Part> parts() throws ApiError
	{
		if (parts == null) {
			String type = header("Content-Type");
			int at = type == null ? -1 : type.indexOf("boundary=");
			if (at < 0) {
				throw new ApiError(400, "A multipart body needs a boundary.");
			}
			String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
			parts = parseMultipart(body, boundary);
		}
		return parts;
	}

	void send(int code, String contentType, byte[] bytes) throws IOException
	{
		http.getResponseHeaders().set("Content-Type", contentType);
		http.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = http.getResponseBody()) {
			out.write(bytes);
		}
	}

	void sendJson(int code, Object value) throws IOException
	{
		send(code, "application/json; charset=utf-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
	}

	void sendHtml(int code, String html) throws IOException
	{
		send(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject error(String message)
	{
		JSONObject json = new JSONObject();
		json.put("message", message);
		return json;
	}

	private static Map<String, String> parseQuery(String raw)
	{
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, Part> parseMultipart(byte[] body, String boundary)
	{
		Map<String, Part> parts = new LinkedHashMap<>();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" after the delimiter closes the body
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int next = indexOf(body, delimiter, start);
			int headerEnd = indexOf(body, blank, start);
			if (next < 0 || headerEnd < 0 || headerEnd > next) {
				break;
			}
			Part part = new Part();
			for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = attribute(line, "name");
					part.filename = attribute(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = line.substring(line.indexOf(':') + 1).trim();
				}
			}
			part.data = Arrays.copyOfRange(body, headerEnd + blank.length, Math.max(headerEnd + blank.length, next - 2));
			parts.put(part.name, part);
			pos = next;
		}
		return parts;
	}

	private static String attribute(String header, String name)
	{
		String key = "; " + name + "=\"";
		int at = header.indexOf(key);
		if (at < 0) {
			return null;
		}
		int from = at + key.length();
		return header.substring(from, header.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pattern, int from)
	{
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
