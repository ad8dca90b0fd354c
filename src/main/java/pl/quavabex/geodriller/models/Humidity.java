/*
 * Stores one humidity class as a row of the humidity table, with title and abbreviation, keeping
 * the server's id as the local _id. It is filled from JSON or a cursor and written with a plain
 * insert.
 */
package pl.quavabex.geodriller.models;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class Humidity extends Model {
    public static final String ERROR_NOT_FOUND = "error not found";
    public static String MARKER = "Model Humidity";

    private String title;
    private String abbreviation;

    public Humidity(Context context) {
        super(context, "humidity");
    }

    @Override
    public boolean fillFieldsFromJSONObject(JSONObject jsonObject) throws JSONException {
        // The JSON id becomes the local id, and setValues puts it into _id so the row keeps that
        // id.
        id = jsonObject.getLong("id");
        title = jsonObject.getString("title");
        abbreviation = jsonObject.getString("abbreviation");
        return true;
    }

    @Override
    protected void setValues() {
        values.put("_id", id);
        values.put("title", title);
        values.put("abbreviation", abbreviation);
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    protected void fillFieldsWithCursorData(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        abbreviation = cursor.getString(cursor.getColumnIndex("abbreviation"));
    }

    @Override
    protected void fillFieldsWithErrorData() {
        setId(0);
        // Only id, title and abbreviation exist, so all of them are reset on a miss.
        setTitle(ERROR_NOT_FOUND);
        setAbbreviation(ERROR_NOT_FOUND);
    }

    public boolean findByTitle(String title){
        boolean result = false;
        // An empty title gives false with no query and no field change; a null title throws at
        // equals.
        if(title.equals("")){
            return result;
        }else {
            initDatabase();

            Cursor cursor = db.query(modelTableName, null, "title=?", new String[]{title}, null, null, null);

            return fillFields(cursor);
        }
    }

    @Override
    public long save() {
        initDatabase();
        setValues();
        try {
            id = db.insertOrThrow(modelTableName, null, values);
        } finally {
            db.close();
        }
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
