/*
 * Models a "subjects" row, the top of the hierarchy whose drills refer to it by subject_id. The
 * second constructor passes a database name through to Model. JSON uses the server id as both the
 * local _id and server_id, and save always inserts with that _id. delete cascades to every drill
 * of the subject before removing the subject row.
 */
package pl.quavabex.geodriller.models;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.DbHelper;
import pl.quavabex.geodriller.interfaces.MainClassToJoin;

public class Subject extends Model implements MainClassToJoin {
	
	private final String MARKER = "Model Subject";
	private long server_id;
	private String title;
	private String description;
	
	public static final String ERROR_NOT_FOUND = "error not found";
	
	public Subject(Context context) {
		super(context, "subjects");
	}
	
	public Subject(Context context, String db_name) {
		super(context, "subjects", db_name);
	}

	@Override
	public boolean delete(long id) {
		// id is set first because getArrayOfDrills selects drills by getId(); each drill is
		// deleted before the subject row is removed.
		this.id = id;
		Drill[] drills = this.getArrayOfDrills();
		for (Drill d : drills) {
			d.delete(d.getId());
		}
		return super.delete(id);
	}
	
	@Override
	public boolean fillFieldsFromJSONObject(JSONObject jso) throws JSONException {
		// The JSON id fills both fields: a subject with server id 7 gets _id 7 and server_id 7, so
		// findById and findByServerId reach the same row.
		this.id = jso.getLong("id");
		this.server_id = jso.getLong("id");
		this.title = jso.getString("title");
		this.description = jso.getString("description");
		return true;
	}
	
	@Override
	protected void setValues() {
		// _id is written explicitly so the insert in save keeps the server-given id.
		values.put("_id", id);
		values.put("server_id", server_id);
		values.put("title", title);
		values.put("description", description);
	}
	
	@Override
	public String toString() {
		return title;
	}

	@Override
	protected void fillFieldsWithCursorData(Cursor c) {
		this.id = c.getLong(c.getColumnIndex("_id"));
		this.server_id = c.getLong(c.getColumnIndex("server_id"));
		this.title = c.getString(c.getColumnIndex("title"));
		this.description = c.getString(c.getColumnIndex("description"));
	}

	@Override
	protected void fillFieldsWithErrorData() {
		this.setId(0);
		this.setServer_id(0);
		this.setTitle(ERROR_NOT_FOUND);
		this.setDescription(ERROR_NOT_FOUND);
	}

	/**
	 * Metoda zdobywa rekord o podanym Server-ID
	 * 
	 * @param server_id long
	 * @return boolean
	 */
	@Override
	public boolean findByServerId(long server_id) {
		// 0 stands for no server id and returns false without a query.
		if (server_id == 0)
			return false;
		initDatabase();
		Cursor c = db.query(modelTableName, null, "server_id=?", new String[]{String.valueOf(server_id)}, null, null, null);
		return this.fillFields(c);
	}
	
	/**
	 * Metoda zdobywa rekord o podanym tytule
	 * 
	 * @param title String
	 * @return boolean
	 */
	public boolean findByTitle(String title) {
		// An empty title returns false without opening the database.
		if (title.equals(""))
			return false;
		initDatabase();
		Cursor c = db.query(modelTableName, null, "title=?", new String[]{title}, null, null, null);
		return this.fillFields(c);
	}
	
	/**
	 * Metoda zapisuje obiekt do bazy danych
	 */
	@Override
	public long save() {
		initDatabase();
		setValues();
		try {
			// insertOrThrow raises an SQLException when the _id already exists, so saving the same
			// subject twice fails rather than updating; the finally block closes the database
			// either way.
			id = db.insertOrThrow(modelTableName, null, values);
		} finally {
			db.close();
		}
		return id;
	}
	
	public Drill[] getArrayOfDrills() {
		initDatabase();
		// Drills come back ordered by title, each reloaded through findById into a new Drill; with
		// no drills the array is zero-length.
		Cursor c = db.query("drills", DbHelper.COLUMNS_IN_DRILL, "subject_id=?", new String[]{String.valueOf(this.getId())}, null, null, "title", null);
		int count = c.getCount();
		Drill[] drills = new Drill[count];
		if (count > 0) {
			for (int i = 0; i < count; i++) {
				c.moveToNext();
				Drill d = new Drill(context);
				d.findById(c.getLong(c.getColumnIndex("_id")));
				drills[i] = d;
			}
		}
		c.close();
		db.close();
		return drills;
	}

	@Override
	public long getServer_id() {
		return server_id;
	}

	@Override
	public void setServer_id(long server_id) {
		this.server_id = server_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
