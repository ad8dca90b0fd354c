/*
 * Stand-in for the JSON-RPC client library that GeoDriller imports (org.alexd.jsonrpc), which no
 * package registry serves. Written from the app's calls; see README.md, "Stand-ins".
 */
package org.alexd.jsonrpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON-RPC 2.0 over HTTP POST: each call sends {"jsonrpc":"2.0","id":N,"method":M,"params":[...]}
 * and reads the "result" of the reply, or throws its "error".
 */
public class JSONRPCClient {
	private static final AtomicInteger nextId = new AtomicInteger(1);

	private final String uri;
	private int connectionTimeout;
	private int soTimeout;

	private JSONRPCClient(String uri) {
		this.uri = uri;
	}

	/**
	 * The version argument is ignored and every request goes out as JSON-RPC 2.0, whereas the
	 * library's create keeps the version it is given and lets the client speak VERSION_1 as well.
	 */
	public static JSONRPCClient create(String uri, JSONRPCParams.Versions version) {
		return new JSONRPCClient(uri);
	}

	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public JSONObject callJSONObject(String method, Object... params) throws JSONRPCException {
		Object result = call(method, params);
		if (!(result instanceof JSONObject)) {
			throw new JSONRPCException("Wynik " + method + " nie jest obiektem JSON: " + result);
		}
		return (JSONObject) result;
	}

	public JSONArray callJSONArray(String method, Object... params) throws JSONRPCException {
		Object result = call(method, params);
		if (!(result instanceof JSONArray)) {
			throw new JSONRPCException("Wynik " + method + " nie jest tablicą JSON: " + result);
		}
		return (JSONArray) result;
	}

	public String callString(String method, Object... params) throws JSONRPCException {
		return String.valueOf(call(method, params));
	}

	private Object call(String method, Object[] params) throws JSONRPCException {
		try {
			JSONObject request = new JSONObject();
			request.put("jsonrpc", "2.0");
			request.put("id", nextId.getAndIncrement());
			request.put("method", method);
			JSONArray paramsArray = new JSONArray();
			for (Object param : params) {
				paramsArray.put(param);
			}
			request.put("params", paramsArray);

			JSONObject reply = new JSONObject(post(request.toString()));
			if (reply.has("error") && !reply.isNull("error")) {
				throw new JSONRPCException(reply.get("error").toString());
			}
			if (!reply.has("result")) {
				throw new JSONRPCException("Odpowiedź bez wyniku: " + reply);
			}
			return reply.get("result");
		} catch (JSONException e) {
			throw new JSONRPCException("Niepoprawny JSON w odpowiedzi na " + method, e);
		} catch (IOException e) {
			throw new JSONRPCException("Brak połączenia z " + uri, e);
		}
	}

	private String post(String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
		try {
			connection.setConnectTimeout(connectionTimeout);
			connection.setReadTimeout(soTimeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			try (InputStream stream = in) {
				return IOUtils.toString(stream, StandardCharsets.UTF_8);
			}
		} finally {
			connection.disconnect();
		}
	}
}
