/*
 * Maps a row of "secondary_colors", a title linked to a main colour by main_color_id, to and from
 * JSON and cursors. Unlike the synchronised models, it keeps the id given in JSON as its own _id
 * and writes through a plain insert.
 */
package pl.quavabex.geodriller.models;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class SecondaryColor extends Model {
	
	public static final String MARKER = "SecondaryColor";
	public static final String ERROR_NOT_FOUND = "error not found";
	private long main_color_id;
	private String title;
	
	public SecondaryColor(Context context) {
		super(context, "secondary_colors");
	}
	
	@Override
	public boolean fillFieldsFromJSONObject(JSONObject jso) throws JSONException {
		this.id = jso.getLong("id");
		this.title = jso.getString("title");
		this.main_color_id = jso.getLong("main_color_id");
		
		return true;
	}

	@Override
	protected void setValues() {
		// _id is written explicitly, so an inserted row keeps the id taken from JSON.
		values.put("_id", id);
		values.put("title", title);
		values.put("main_color_id", main_color_id);
	}
	
	@Override
	public String toString() {
		return "id: " + id + ", main_color_id: " + main_color_id + ", " + title; 
	}

	@Override
	protected void fillFieldsWithCursorData(Cursor c) {
		id = c.getLong(c.getColumnIndex("_id"));
		main_color_id = c.getLong(c.getColumnIndex("main_color_id"));
		title = c.getString(c.getColumnIndex("title"));
	}
	
	@Override
	protected void fillFieldsWithErrorData() {
		this.setId(0);
		// A failed lookup leaves id 0 and the ERROR_NOT_FOUND title as a marker callers can
		// compare against.
		this.setTitle(ERROR_NOT_FOUND);
		this.setMain_color_id(0);
	}
	
	/**
	 * Metoda zdobywa rekord o podanym tytule
	 * 
	 * @param title String
	 * @return boolean
	 */
	public boolean findByTitle(String title) {
		// An empty title returns false without a query.
		if (title.equals(""))
			return false;
		initDatabase();
		Cursor c = db.query(modelTableName, null, "title=?", new String[]{title}, null, null, null);
		return this.fillFields(c);
	}
	
	@Override
	public long save() {
		initDatabase();
		setValues();
		try {
			// insertOrThrow raises an SQLException when a row with this _id already exists instead
			// of updating it; the finally block still closes the database, and on success the new
			// row id is returned.
			id = db.insertOrThrow(modelTableName, null, values);
		} finally {
			db.close();
		}
		return id;
	}

	public long getMain_color_id() {
		return main_color_id;
	}

	public void setMain_color_id(long main_color_id) {
		this.main_color_id = main_color_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
