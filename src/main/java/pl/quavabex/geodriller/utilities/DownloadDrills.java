package pl.quavabex.geodriller.utilities;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.GeoDriller;
import pl.quavabex.geodriller.R;
import pl.quavabex.geodriller.models.Drill;
import pl.quavabex.geodriller.models.Probe;
import pl.quavabex.geodriller.models.Stratum;

/*
 * Wykonuje komplet wewnętrznych operacji aby pobrać wiercenia następnie wszystkie
 * warstwy i próbki do nich przynależne
 */

public class DownloadDrills {

	public final static String MARKER = "DownloadDrills";
	/**
	 * The client is taken once per instance, when the object is created.
	 */
	private JSONRPCClient client = JsonClient.getClient();
	private Context context;

	public DownloadDrills(Context context) {
		this.context = context;
	}

/*
 * Czyści tabelę z wierceniami i tworzy nowe wiercenia pobrane z serwera.
 */
	public Result getDrillsFromServer() throws JSONRPCException, JSONException {
		Result result;
		JSONArray jsonDrills = new JSONArray();
		JSONObject jsonCode;
		ParamsGenerator params;
		
		params = new ParamsGenerator();
		params.addParam("tablet_serial", GeoDriller.getSerialNumber());
		
/*
 * Gdy serwer nie zwraca tablicy wierceń, klient json_rpc rzuca wyjątek;
 * wtedy odpowiedź pobierana jest ponownie jako obiekt z kodem.
 */
		try {
			// A failure here triggers a second get_drills request in the catch block. A
			// JSONRPCException from that second call is not caught and reaches the caller.
			jsonDrills = client.callJSONArray("get_drills",
					params.getParams());
		}
/*
 * W tym miejscu obsługa błędu. Ujmuję kod z serwera do JSONObject i przesyłam do arbitra.
 * Arbiter tłumaczy kod i decyduje czy zwrócić błąd, ostrzeżenie, czy powiodło się.
 * Jeśli serwer zgłosił powodzenie, zwracam komunikat o braku rekordów, w pozostałych
 * przypadkach przesyłam wiadomość otrzymaną w odpowiedzi z serwera. 
 */
		catch (JSONRPCException e) {
			jsonCode = client.callJSONObject("get_drills",
					params.getParams());

			result = prepareResultFromJsonCode(jsonCode);

			return result;
		}

		// An empty array keeps the existing local drills and returns a failure with the no-records
		// message.
		if (jsonDrills.length() > 0) {
			// Local drills are deleted before any insert, and the deletion is not undone. A
			// JSONException later on leaves only the drills saved up to that point.
			removeAllDrills();
			JSONObject jsonDrill;
			for (int i = 0; i < jsonDrills.length(); i++) {
				jsonDrill = jsonDrills.getJSONObject(i);
				// getJSONArray throws JSONException when "strata" is missing, which ends the whole
				// download.
				JSONArray jsonStrata = jsonDrill.getJSONArray("strata");
				
				Drill drill = new Drill(GeoDriller.getAppContext());
				drill.fillFieldsFromJSONObject(jsonDrill);
				// The local row id returned by save becomes the foreign key for this drill's
				// strata.
				long drillId = drill.save();
				if(jsonStrata.length() > 0) {
					attachStrataToDrill(drillId, jsonStrata);
				}
			}

			String message = context.getResources().getString(R.string.message_success_download_drills);
			result = new Result(true, message);
		}
		else {
			String message = context.getResources().getString(R.string.message_error_download_drills_no_records);
			result = new Result(false, message);
		}
		return result;
	}
/*
 * Dla każdego wiercenia pobrana jest tablica warstw. Każdy element tablicy
 * to JSONObject, który zapisywany jest jako nowa warstwa z przypisaniem
 * do niej koniecznego wiercenia
 */
	private void attachStrataToDrill(long drillId, JSONArray jsonStrata) throws JSONException {
		JSONObject jsonStratum;
		for (int i = 0; i < jsonStrata.length(); i++) {
			jsonStratum = jsonStrata.getJSONObject(i);
			Stratum stratum = new Stratum(GeoDriller.getAppContext());
			stratum.fillFieldsFromJSONObject(jsonStratum);
			// This is set after fillFieldsFromJSONObject, so the local drill id is the value saved
			// whatever the JSON held.
			stratum.setDrill_id(drillId);
			long stratumId = stratum.save();
			
			// Read after the stratum is saved, so a missing "probes" key throws with the stratum
			// already stored.
			JSONArray jsonProbes = jsonStratum.getJSONArray("probes");
			if (jsonProbes.length() > 0) {
				attachProbesToStrata(stratumId, jsonProbes);
			}
		}
	}
	
/*
 * Dla każdej warstwy pobrana jest tablica próbek. Każdy element tablicy
 * to JSONObject, który zapisywany jest jako nowa próbka z przypisaniem
 * do niej koniecznej warstwy	
 */
	private void attachProbesToStrata(long stratumId, JSONArray jsonProbes) throws JSONException {
		JSONObject jsonProbe;
		for(int j = 0; j < jsonProbes.length(); j++) {
				jsonProbe = jsonProbes.getJSONObject(j);
				Probe probe = new Probe(GeoDriller.getAppContext());
				probe.fillFieldsFromJSONObject(jsonProbe);
				probe.setStratum_id(stratumId);
				probe.save();
			}	
	}

/*
 * Czyści tabelę z wierceniami
 */
	private void removeAllDrills() {
		// One model instance serves every delete and is closed once at the end.
		Drill drill = new Drill(GeoDriller.getAppContext());
		ArrayList<Long> allIds = drill.getAllIds();
		for(Long id : allIds) {
			drill.delete(id);
		}
		drill.close();
	}
	
/*
 * Pobiera wiercenie o podanym ID i wiercenie to wraz z powiązanymi warstwami
 * i próbkami zapisuje do lokalnej bazy danych	
 */
	private boolean getDrillFromServer(long id) {
		boolean result = false;
		
		try{
			ParamsGenerator params = new ParamsGenerator();
			params.addParam("id", String.valueOf(id));
			params.addParam("tablet_serial", GeoDriller.getSerialNumber());
			JSONObject jsonDrill = client.callJSONObject("get_drill",
					params.getParams());
			// Building this log message sends a second get_drill request through callString.
			Log.d("DownloadDrills", "Metoda: get_drill(" + params.getParams() 
					+ "), cały JSON z serwera: " + client.callString("get_drill", params.getParams()));
			
			// Unlike getDrillsFromServer, this uses the stored context and does not clear existing
			// drills first.
			Drill drill = new Drill(context);
			drill.fillFieldsFromJSONObject(jsonDrill);
			long drillId = drill.save();
			
			JSONArray jsonStrata = jsonDrill.getJSONArray("strata");
			for(int i = 0; i < jsonStrata.length(); i++) {
				JSONObject jsonStratum = jsonStrata.getJSONObject(i);
				Stratum stratum = new Stratum(context);
				stratum.fillFieldsFromJSONObject(jsonStratum);
				stratum.setDrill_id(drillId);
				long stratumId = stratum.save();

				JSONArray jsonProbes = jsonStratum.getJSONArray("probes");
				for(int j = 0; j < jsonProbes.length(); j++) {
						JSONObject jsonProbe = jsonProbes.getJSONObject(j);
						Probe probe = new Probe(context);
						probe.fillFieldsFromJSONObject(jsonProbe);
						probe.setStratum_id(stratumId);
						probe.save();
					}	
			}	
			result = true;
		}
		catch(JSONRPCException ex) {
			ex.printStackTrace();
			result = false;
		}
		catch(JSONException ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/*
	 * Gdy serwer zgłasza powodzenie, zwracam komunikat o braku rekordów.
	 * W pozostałych przypadkach przekazuję wiadomość z serwera.
	 */
	private Result prepareResultFromJsonCode(JSONObject jsonCode) {
		ResponseFromServer rfs;
		Result result;
		
		try {
			rfs = new ResponseFromServer(jsonCode);
		} catch (Exception e) {
			// A code that cannot be parsed becomes a failed Result carrying the exception text.
			return new Result(false, e.toString());
		}
		
		// Both branches report false; only the message differs.
		if (rfs.isPass()) {
			String message = context.getResources().getString(R.string.message_error_download_drills_no_records);
			result = new Result(false, message);
		}
		else {
			result = new Result(false, rfs.getMessage());
		}		
		
		return result;
	}

}
