/*
 * Models a stratum row in "strata" that belongs to a drill by drill_id, refers to lookup rows by
 * id, and owns probes that point back to it through stratum_id. Like Probe, a new object gets a
 * hash unused in its table, the current time as date_of_stratum and to_send true, while
 * JSON-loaded objects are not marked to send. getJsonObject nests every probe's JSON, delete
 * removes the probes before the stratum, and save flags the parent drill for sending. Dates travel
 * as DATE_FORMAT strings in both the database and JSON.
 */
package pl.quavabex.geodriller.models;

import android.content.Context;
import android.database.Cursor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.DbHelper;
import pl.quavabex.geodriller.GeoDriller;
import pl.quavabex.geodriller.interfaces.MainClassToJoin;
import pl.quavabex.geodriller.interfaces.ModelToJSON;

public class Stratum extends Model implements ModelToJSON, MainClassToJoin {
	private	final String MARKER = "Stratum";
	/**
	 * One pattern serves the database column and JSON, so a value written by dateToString parses
	 * back in extractDateFromString.
	 */
	private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private long drill_id;
	private Drill drill;
	private long server_id;
	private long ground_id;
	private long humidity_id;
	private long concentration_id;
	private long secondary_color_id;
	private float mirror_drill;
	private float mirror_stable;
	private float depth;
	private long hash;
	private boolean to_send;
	private Date date_of_stratum;
	private String description;
	/**
	 * Only setProbes writes this field; getProbes queries the table instead of reading it.
	 */
	private Probe[] probes;

	public Stratum(Context context) {
		super(context, "strata");
		// Same uniqueness loop as Probe: redraws until no stored stratum has this hash.
		do {
			hash = generateHash();
		} while (findByHash(hash));
		date_of_stratum = new Date();
		to_send = true;
	}
	
	@Override
	public boolean fillFieldsFromJSONObject(JSONObject jso) throws JSONException {
		// The JSON "id" is the server's identifier and goes into server_id; the local id is left
		// unchanged.
		this.server_id = jso.getLong("id");
		this.drill_id = jso.getLong("drill_id");
		this.ground_id = jso.getLong("ground_id");
		this.humidity_id = jso.getLong("humidity_id");
		this.concentration_id = jso.getLong("concentration_id");
		this.secondary_color_id = jso.getLong("secondary_color_id");
		// getString renders a JSON null as the text "null"; in that case the field keeps its
		// current value (0 for a new object) instead of failing in Float.valueOf.
		if (!jso.getString("mirror_drill").equals("null"))
			this.mirror_drill = Float.valueOf(jso.getString("mirror_drill"));
		if (!jso.getString("mirror_stable").equals("null"))
			this.mirror_stable = Float.valueOf(jso.getString("mirror_stable"));
		this.depth = Float.valueOf(jso.getString("depth"));
		this.hash = jso.getLong("hash");
		this.description = jso.getString("description");
		// An unparseable date becomes null here; setValues later writes the current time in its
		// place.
		this.date_of_stratum = extractDateFromString(jso.getString("date_of_stratum"));
		this.to_send = false;
		
		return true;
	}

	@Override
	protected void fillFieldsWithCursorData(Cursor c) {
		id = c.getLong(c.getColumnIndex("_id"));
		server_id = c.getLong(c.getColumnIndex("server_id"));
		drill_id = c.getLong(c.getColumnIndex("drill_id"));
		ground_id = c.getLong(c.getColumnIndex("ground_id"));
		humidity_id = c.getLong(c.getColumnIndex("humidity_id"));
		concentration_id = c.getLong(c.getColumnIndex("concentration_id"));
		secondary_color_id = c.getLong(c.getColumnIndex("secondary_color_id"));
		// getFloat turns a NULL mirror column into 0.
		mirror_drill = c.getFloat(c.getColumnIndex("mirror_drill"));
		mirror_stable = c.getFloat(c.getColumnIndex("mirror_stable"));
		depth = c.getFloat(c.getColumnIndex("depth"));
		hash = c.getLong(c.getColumnIndex("hash"));
		description = c.getString(c.getColumnIndex("description"));
		date_of_stratum = extractDateFromString(c.getString(c.getColumnIndex("date_of_stratum")));
		if (c.getInt(c.getColumnIndex("to_send")) == 0)
			to_send = false;
		else
			to_send = true;
	}

	@Override
	protected void fillFieldsWithErrorData() {
		this.setId(0);
		this.setServer_id(0);
		this.setTo_send(false);
	}
	
	@Override
	protected void setValues() {
		values.put("server_id", server_id);
		values.put("drill_id", drill_id);
		values.put("ground_id", ground_id);
		values.put("humidity_id", humidity_id);
		values.put("concentration_id", concentration_id);
		values.put("secondary_color_id", secondary_color_id);
		values.put("mirror_drill", mirror_drill);
		values.put("mirror_stable", mirror_stable);
		values.put("depth", depth);
		values.put("hash", hash);
		values.put("description", description);
		// dateToString replaces a null date with the current time, so this column is never written
		// empty.
		values.put("date_of_stratum", dateToString(date_of_stratum));
		values.put("to_send", to_send);
	}
	
	@Override
	public String toString() {
		return String.valueOf(depth);
	}
	
	@Override
	public boolean delete(long id) {
		// id is set first because getArrayOfProbes selects by this.getId(); each probe is deleted
		// before the stratum row so none is left pointing at a missing stratum.
		this.id = id;
		Probe[] pa = this.getArrayOfProbes();
		for (Probe p : pa) {
			p.delete(p.getId());
		}
		return super.delete(id);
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
	 * Metoda szuka rekordu o podanym Server-ID
	 * 
	 * @param server_id long
	 * @return boolean
	 */
	@Override
	public boolean findByServerId(long server_id) {
		// 0 is treated as having no server id and returns false without a query.
		if (server_id == 0)
			return false;
		initDatabase();
		Cursor c = db.query(modelTableName, null, "server_id=?", new String[]{String.valueOf(server_id)}, null, null, null);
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
		// Collects local ids of rows whose to_send column holds 1; cursor and database are closed
		// before returning.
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
	
	public Probe[] getArrayOfProbes() {
		initDatabase();
		// Each matching row is reloaded as a full Probe through findById, and each Probe
		// constructor also runs its hash loop, so every probe costs at least two further queries;
		// no ordering is requested.
		Cursor c = db.query("probes", DbHelper.COLUMNS_IN_PROBES, "stratum_id=?", new String[]{String.valueOf(this.getId())}, null, null, null, null);
		int count = c.getCount();
		// The array is sized by the row count and is zero-length when the stratum has no probes,
		// so callers can loop without a null check.
		Probe[] arrOfProbes = new Probe[count];
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				c.moveToNext();
				Probe p = new Probe(context);
				p.findById(c.getLong(c.getColumnIndex("_id")));
				arrOfProbes[i] = p;
			}
		}
		c.close();
		db.close();
		return arrOfProbes;
	}
	
	public JSONArray getArrayOfProbesInJson() {
		JSONArray jsonArray = new JSONArray();
		// A stratum with no probes yields an empty JSON array.
		Probe[] probes = getArrayOfProbes();
		for (Probe p : probes) {
			jsonArray.put(p.getJsonObject());
		}
		
		return jsonArray;
	}
	
	public Ground getGround() {
		// Builds and loads a fresh Ground from ground_id on every call; nothing is cached.
		Ground ground = new Ground(context);
		ground.findById(this.getGround_id());
		return ground;
	}

	@Override
	public JSONObject getJsonObject() {
		JSONObject jso = new JSONObject();
		
		try {
			// "id" is the local row id; server_id is not included.
			jso.put("id", this.getId());
			jso.put("drill_id", this.getDrill_id());
			jso.put("ground_id", this.getGround_id());
			jso.put("humidity_id", this.getHumidity_id());
			jso.put("concentration_id", this.getConcentration_id());
			jso.put("secondary_color_id", this.getSecondary_color_id());
			jso.put("mirror_drill", this.getMirror_drill());
			jso.put("mirror_stable", this.getMirror_stable());
			jso.put("depth", this.getDepth());
			// Sent in DATE_FORMAT, the form fillFieldsFromJSONObject reads back.
			jso.put("date_of_stratum", dateToString(this.getDate_of_stratum()));
			jso.put("hash", this.getHash());
			jso.put("description", this.getDescription());
			jso.put("tablet_serial", GeoDriller.getSerialNumber());
			jso.put("probes", getArrayOfProbesInJson());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jso;
	}
	
	public Drill getParentDrill(long drillID) {
		// Unlike getDrill, loads a new Drill from the given id on every call and caches nothing.
		Drill drill = new Drill(context);
		drill.findById(drillID);
		return drill;
	}
	
	/**
	 * Metoda zapisuje obiekt do bazy danych oraz zmiana flagi to_send w nadrzędnym obiekcie wiertu
	 */
	@Override
	public long save() {
		if (this.isTo_send() == true) {
			// The loaded drill is kept in the drill field, so later getDrill calls reuse it; if
			// drill_id is 0 or less and no drill was set, getDrill returns null here.
			drill = this.getDrill();
			drill.setTo_send(true);
			drill.save();
		}
		
		return super.save();
	}

	@Override
	public long getServer_id() {
		return server_id;
	}

	@Override
	public void setServer_id(long server_id) {
		this.server_id = server_id;
	}
	
	public long getDrill_id() {
		return drill_id;
	}

	public void setDrill_id(long drill_id) {
		this.drill_id = drill_id;
	}
	
	public Drill getDrill() {
		// Lazy load: the first call with a positive drill_id fetches the drill, later calls return
		// the cached object.
		if (drill == null) {
			if (drill_id > 0) {
				drill = new Drill(context);
				drill.findById(drill_id);
			}
		}
		return drill;
	}

	public void setDrill(Drill drill) {
		this.drill = drill;
	}

	public long getGround_id() {
		return ground_id;
	}

	public void setGround_id(long ground_id) {
		this.ground_id = ground_id;
	}

	public long getHumidity_id() {
		return humidity_id;
	}

	public void setHumidity_id(long humidity_id) {
		this.humidity_id = humidity_id;
	}

	public long getConcentration_id() {
		return concentration_id;
	}

	public void setConcentration_id(long concentration_id) {
		this.concentration_id = concentration_id;
	}

	public long getSecondary_color_id() {
		return secondary_color_id;
	}

	public void setSecondary_color_id(long secondary_color_id) {
		this.secondary_color_id = secondary_color_id;
	}

	public float getMirror_drill() {
		return mirror_drill;
	}

	public void setMirror_drill(float mirror_drill) {
		this.mirror_drill = mirror_drill;
	}

	public float getMirror_stable() {
		return mirror_stable;
	}

	public void setMirror_stable(float mirror_stable) {
		this.mirror_stable = mirror_stable;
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
	
	public Date getDate_of_stratum() {
		return date_of_stratum;
	}

	public void setDate_of_stratum(Date date_of_stratum) {
		this.date_of_stratum = date_of_stratum;
	}
    
	public Probe[] getProbes() {
		// Queries the probes table on every call.
		return getArrayOfProbes();
	}

	public void setProbes(Probe[] probes) {
		this.probes = probes;
	}
	
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	* Konwersja daty Date do formatu typu String
	* 
	* @param date Date - data do konwertowania
	* @return String
	*/
    private String dateToString(Date date) {
    	// A null date is replaced by the current time.
    	if (date == null)
    		date = new Date();
    	DateFormat df = new SimpleDateFormat(DATE_FORMAT);
        return df.format(date);
    }
    
    /**
	* Konwersja String do typu Date
	* 
	* @param dateInString String - data w formie jako ciąg znaków
	* @return Date
	*/
    private Date extractDateFromString(String dateInString) {
    	SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
    	Date parsed = null;
    	try {
			// On a ParseException the stack trace is printed and null is returned, which callers
			// store as the date.
			parsed = sdf.parse(dateInString);
		}
		catch (ParseException e) {
			e.printStackTrace();	
		}
    	return parsed;
    }
}
