/*
 * Holds one main color from the main_colors table as an id and title, filled from JSON or a cursor
 * and written with a plain insert that keeps the given id as _id.
 */
package pl.quavabex.geodriller.models;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class MainColor extends Model {
    private String title;

    public MainColor(Context context) {
        super(context, "main_colors");
    }

    @Override
    public boolean fillFieldsFromJSONObject(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getLong("id");
        title = jsonObject.getString("title");
        return true;
    }

    @Override
    protected void setValues() {
        values.put("_id", id);
        values.put("title", title);
    }

    @Override
    public String toString() {
        // For id 3 and title "brown" this gives "id: 3, brown".
        return "id: "+String.valueOf(id)+", "+title;
    }



    @Override
    protected void fillFieldsWithCursorData(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
    }

    @Override
    protected void fillFieldsWithErrorData() {
        setId(0);
        // Uses the same not-found text as the other models, written inline here.
        setTitle("error not found");
    }

    public boolean findByTitle(String title){
        boolean result = false;
        // An empty title gives false with no query and no field change.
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
}
