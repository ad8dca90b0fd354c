/*
 * Models a probe row in the "probes" table, tied to a stratum by stratum_id, and converts it
 * between SQLite cursors, JSON and ContentValues through the hooks that Model calls. A new object
 * picks a hash that no row in the table has yet and starts marked to_send, while an object filled
 * from JSON is marked not to send. Saving a to_send probe first flags and saves the drill above
 * its stratum. The stored to_send column is what getAllIdsOfUnsentRecords filters on.
 */
package pl.quavabex.geodriller.models;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.GeoDriller;
import pl.quavabex.geodriller.interfaces.ModelToJSON;

public class Probe extends Model implements ModelToJSON {

	private final String MARKER = "Probe";
	private long stratum_id;
	private Stratum stratum;
	private String nr;
	private float depth;
	private long hash;
	private boolean to_send;

	public Probe(Context context) {
		super(context, "probes");
		// Keeps drawing hashes until findByHash finds no row with that value, so each new probe's
		// hash is unique in the table; every attempt costs one query.
		do {
			hash = generateHash();
		} while (findByHash(hash));
		to_send = true;
	}

	@Override
	public boolean fillFieldsFromJSONObject(JSONObject jso) throws JSONException {
		// id is not read here, so it keeps its current value; to_send is cleared so a record
		// loaded from JSON is not queued for sending.
		this.stratum_id = jso.getLong("stratum_id");
		this.nr = jso.getString("nr");
		// depth arrives as a string; a non-numeric value throws NumberFormatException rather than
		// JSONException.
		this.depth = Float.valueOf(jso.getString("depth"));
		this.hash = jso.getLong("hash");
		this.to_send = false;
		
		return true;
	}

	@Override
	protected void fillFieldsWithCursorData(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("_id"));
		this.stratum_id = c.getLong(c.getColumnIndex("stratum_id"));
		this.nr = c.getString(c.getColumnIndex("nr"));
		this.depth = Float.valueOf(c.getString(c.getColumnIndex("depth")));
		this.hash = c.getLong(c.getColumnIndex("hash"));
		// to_send is stored as an integer column; any non-zero value reads back as true.
		if (c.getInt(c.getColumnIndex("to_send")) == 0)
			this.to_send = false;
		else
			this.to_send = true;
	}

	@Override
	protected void fillFieldsWithErrorData() {
		// hash and the cached stratum are left as they were.
		this.setId(0);
		this.setStratum_id(0);
		this.setNr("0");
		this.setDepth(0);
		this.setTo_send(false);
	}
	
	@Override
	protected void setValues() {
		values.put("stratum_id", stratum_id);
		values.put("nr", nr);
		values.put("depth", depth);
		values.put("hash", hash);
		// getAllIdsOfUnsentRecords matches this stored boolean against the string "1".
		values.put("to_send", to_send);
	}
	
	@Override
	public String toString() {
		return "Głębokość: " + depth + ", nr: " + nr; 
	}
	
	/**
	 * Metoda szuka rekordu o podanym hashu
	 * 
	 * @param hash long
	 * @return boolean
	 */
	public boolean findByHash(long hash) {
		initDatabase();
		Cursor c = db.query(modelTableName, null, "hash=?", new String[]{String.valueOf(hash)}, null, null, null);
		return this.fillFields(c);
	}
	
	/**
	 * Metoda szuka rekordu, którego klucz obcy (stratum_id) jest równy id oraz który ma podany nr
	 * 
	 * @param stratum_id long
	 * @param nr String
	 * @return boolean
	 */
	public boolean findByStratumIdAndNr(long stratum_id, String nr) {
		// An empty nr returns false without opening the database.
		if (nr.equals(""))
			return false;
		initDatabase();
		Cursor c = db.query(modelTableName, null, "stratum_id=? AND nr=?", new String[]{String.valueOf(stratum_id), nr}, null, null, null);
		return this.fillFields(c);
	}
	
	/**
	 * Metoda zdobywa wszystkie ID niewysłanych rekordów z bazy do tablicy
	 * 
	 * @return ArrayList<Long>
	 */
	@Override
	public ArrayList<Long> getAllIdsOfUnsentRecords() {
		ArrayList<Long> allList = new ArrayList<Long>();
		
		initDatabase();
		// Selects rows whose to_send column holds 1, as written by setValues; the cursor and
		// database are closed before the list is returned, so an empty table gives an empty list.
		Cursor c = db.query(modelTableName, null, "to_send=?", new String[]{String.valueOf(1)}, null, null, null);
		
		if (c.getCount() > 0) {
			while(c.moveToNext()) {
				allList.add(Long.valueOf(c.getLong(c.getColumnIndex("_id"))));
			}
		}
		
		c.close();
		db.close();
		
		return allList;
	}
	
	@Override
	public JSONObject getJsonObject() {
		JSONObject jso = new JSONObject();
		
		try {
			jso.put("id", this.getId());
			jso.put("stratum_id", this.getStratum_id());
			jso.put("nr", this.getNr());
			jso.put("depth", this.getDepth());
			jso.put("hash", this.getHash());
			// tablet_id is always 1; to_send and the cached stratum are not part of the JSON.
			jso.put("tablet_id", 1);
			jso.put("tablet_serial", GeoDriller.getSerialNumber());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jso;
	}
	
	/**
	 * Metoda zapisuje obiekt do bazy danych oraz zmiana flagi to_send w nadrzędnym obiekcie wiertu
	 */
	@Override
	public long save() {
		// With to_send true, getStratum and its getDrill must both resolve, since either can
		// return null when its id is 0 or less; the drill is saved before the probe itself.
		if (this.isTo_send() == true) {
			Drill drill = this.getStratum().getDrill();
			drill.setTo_send(true);
			drill.save();
		}
		
		return super.save();
	}

	public long getStratum_id() {
		return stratum_id;
	}

	public void setStratum_id(long stratum_id) {
		this.stratum_id = stratum_id;
	}
	
	public Stratum getStratum() {
		// Loads the stratum once from stratum_id and caches it; with stratum_id 0 or less and
		// nothing set, null is returned.
		if (stratum == null) {
			if (stratum_id > 0) {
				stratum = new Stratum(context);
				stratum.findById(stratum_id);
			}
		}
		
		return stratum;
	}
	
	public void setStratum(Stratum stratum) {
		this.stratum = stratum;
	}

	public String getNr() {
		return nr;
	}

	public void setNr(String nr) {
		this.nr = nr;
	}

	public float getDepth() {
		return depth;
	}

	public void setDepth(float depth) {
		this.depth = depth;
	}

	public long getHash() {
		return hash;
	}

	public void setHash(long hash) {
		this.hash = hash;
	}

	@Override
	public boolean isTo_send() {
		return to_send;
	}

	@Override
	public void setTo_send(boolean to_send) {
		this.to_send = to_send;
	}
}
