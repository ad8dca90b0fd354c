/*
 * Stand-in for the survey server GeoDriller exchanges data with, which can't be had here: a small
 * working replacement written from the app's calls (shared/JOBS.md, "The wire"). It listens on
 * 127.0.0.1, answers JSON-RPC 2.0 at /api/ and serves the ground pictures. Its dictionaries and
 * subjects are read from a data file at start; the drills the tablets send are kept in memory.
 * See README.md, "Stand-ins".
 */
package survey;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyServer {
	/** The dictionary and subject tables with the two digits that name each in a code. */
	private static final Map<String, String> TABLES = new HashMap<String, String>();

	static {
		TABLES.put("subjects", "01");
		TABLES.put("concentrations", "05");
		TABLES.put("grounds", "06");
		TABLES.put("humidities", "07");
		TABLES.put("main_colors", "08");
		TABLES.put("secondary_colors", "09");
	}

	private final File folder;
	private final JSONObject data;
	private final HttpServer http;
	/** Per tablet serial: its drills, and the tables marked synchronised. */
	private final Map<String, JSONArray> drills = new HashMap<String, JSONArray>();
	private final Map<String, Set<String>> synchronised = new HashMap<String, Set<String>>();
	private long nextDrillId = 1;
	private long nextStratumId = 1;

	public SurveyServer(File dataFile, int port) throws IOException, JSONException {
		folder = dataFile.getAbsoluteFile().getParentFile();
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The drills a tablet has sent, as get_drills gives them. */
	public synchronized JSONArray getDrills(String tabletSerial) {
		JSONArray held = drills.get(tabletSerial);
		return held == null ? new JSONArray() : held;
	}

	public synchronized boolean isSynchronised(String tabletSerial, String table) {
		return synchronised.containsKey(tabletSerial) && synchronised.get(tabletSerial).contains(table);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/api/") || path.equals("/api")) {
				String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				reply(exchange, 200, "application/json", rpc(request).toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			File file = new File(folder, path).getCanonicalFile();
			if (file.getPath().startsWith(folder.getCanonicalPath() + File.separator) && file.isFile()) {
				reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
			} else {
				reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject rpc(String requestText) {
		JSONObject response = new JSONObject();
		try {
			response.put("jsonrpc", "2.0");
			JSONObject request;
			try {
				request = new JSONObject(requestText);
			} catch (JSONException e) {
				return response.put("id", JSONObject.NULL).put("error", error(-32700, "Parse error"));
			}
			response.put("id", request.opt("id"));
			JSONObject params;
			try {
				params = new JSONObject(request.getJSONArray("params").getString(0));
			} catch (JSONException e) {
				return response.put("error", error(-32602, "Invalid params"));
			}
			Object result = call(request.optString("method"), params);
			if (result == null) {
				return response.put("error", error(-32601, "Method not found"));
			}
			return response.put("result", result);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject error(int code, String message) throws JSONException {
		return new JSONObject().put("code", code).put("message", message);
	}

	private static JSONObject code(String code) throws JSONException {
		return new JSONObject().put("code", code);
	}

	private synchronized Object call(String method, JSONObject params) throws JSONException {
		String tablet = params.optString("tablet_serial");
		if (method.equals("unset_static_all")) {
			synchronised.remove(tablet);
			return code("111299");
		}
		if (method.equals("add_drill")) {
			return addDrill(params);
		}
		if (method.equals("get_drills")) {
			JSONArray held = getDrills(tablet);
			return held.length() > 0 ? held : code("102298");
		}
		if (method.startsWith("get_") && TABLES.containsKey(method.substring(4))) {
			JSONArray records = data.optJSONArray(method.substring(4));
			if (records == null || records.length() == 0) {
				return new JSONArray().put(code("2" + TABLES.get(method.substring(4)) + "298"));
			}
			return records;
		}
		if (method.startsWith("synchronize_") && TABLES.containsKey(method.substring(12))) {
			String table = method.substring(12);
			if (!synchronised.containsKey(tablet)) {
				synchronised.put(tablet, new HashSet<String>());
			}
			synchronised.get(tablet).add(table);
			return code("1" + TABLES.get(table) + "299");
		}
		return null;
	}

	/** Keeps the drill under its tablet, replacing the one with the same hash, with server ids. */
	private JSONObject addDrill(JSONObject sent) throws JSONException {
		JSONObject drill = new JSONObject();
		JSONArray strata = new JSONArray();
		try {
			for (String field : new String[]{"subject_id", "title", "hash", "date_of_drill"}) {
				drill.put(field, sent.get(field));
			}
			drill.put("description", sent.optString("description"));
			JSONObject coordinate = sent.getJSONObject("coordinate");
			drill.put("coordinate", new JSONObject().put("x", coordinate.getDouble("x")).put("y", coordinate.getDouble("y"))
					.put("h", coordinate.getDouble("h")).put("km", coordinate.getDouble("km")));
			JSONArray sentStrata = sent.getJSONArray("strata");
			for (int i = 0; i < sentStrata.length(); i++) {
				JSONObject sentStratum = sentStrata.getJSONObject(i);
				JSONObject stratum = new JSONObject();
				for (String field : new String[]{"ground_id", "humidity_id", "concentration_id", "secondary_color_id",
						"mirror_drill", "mirror_stable", "depth", "hash", "date_of_stratum"}) {
					stratum.put(field, sentStratum.get(field));
				}
				stratum.put("description", sentStratum.optString("description"));
				stratum.put("probes", sentStratum.getJSONArray("probes"));
				strata.put(stratum);
			}
		} catch (JSONException e) {
			return code("302110");
		}
		if (!hasRecord("subjects", drill.getLong("subject_id"))) {
			return code("302152");
		}

		String tablet = sent.optString("tablet_serial");
		JSONArray held = getDrills(tablet);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < held.length(); i++) {
			if (held.getJSONObject(i).getLong("hash") != drill.getLong("hash")) {
				kept.put(held.getJSONObject(i));
			}
		}
		long drillId = nextDrillId++;
		drill.put("id", drillId);
		for (int i = 0; i < strata.length(); i++) {
			JSONObject stratum = strata.getJSONObject(i);
			long stratumId = nextStratumId++;
			stratum.put("id", stratumId).put("drill_id", drillId);
			JSONArray probes = new JSONArray();
			for (int j = 0; j < stratum.getJSONArray("probes").length(); j++) {
				JSONObject probe = stratum.getJSONArray("probes").getJSONObject(j);
				probes.put(new JSONObject().put("stratum_id", stratumId).put("nr", probe.getString("nr"))
						.put("depth", probe.getDouble("depth")).put("hash", probe.getLong("hash")));
			}
			stratum.put("probes", probes);
		}
		drill.put("strata", strata);
		drills.put(tablet, kept.put(drill));
		return code("102299");
	}

	private boolean hasRecord(String table, long id) throws JSONException {
		JSONArray records = data.optJSONArray(table);
		for (int i = 0; records != null && i < records.length(); i++) {
			if (records.getJSONObject(i).getLong("id") == id) {
				return true;
			}
		}
		return false;
	}

	/** Arguments: the port (0 for any free one) and the data file (data.json beside this file by default). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dataFile = new File(args.length > 1 ? args[1] : "stubs/server/data.json");
		SurveyServer server = new SurveyServer(dataFile, port);
		System.out.println("Survey server stand-in on http://127.0.0.1:" + server.getPort() + " (data: " + dataFile + ")");
	}
}
