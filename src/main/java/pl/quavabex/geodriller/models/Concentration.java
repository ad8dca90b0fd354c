/*
 * Model for a concentration row with a title and an abbreviation, stored in the concentrations
 * table. It fills its fields from server JSON, from a database cursor or with error placeholders.
 * It writes them into a ContentValues set for insert, and can look itself up by title.
 */
package pl.quavabex.geodriller.models;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class Concentration extends Model {
    /**
     * Placeholder used for both text fields when a lookup fails; the id is then 0.
     */
    public static final String ERROR_NOT_FOUND = "error not found";
    private final String MARKER = Concentration.class.getSimpleName();

    private String title;
    private String abbreviation;

    public Concentration(Context context) {
        super(context, "concentrations");
    }

    @Override
    public boolean fillFieldsFromJSONObject(JSONObject jso) throws JSONException {
        id = jso.getLong("id");
        title = jso.getString("title");
        abbreviation = jso.getString("abbreviation");

        return true;
    }

    @Override
    protected void setValues() {
        // Unlike Coordinate, the id is written to _id, so a row inserted from JSON keeps the id
        // read from it.
        values.put("_id", id);
        values.put("title", title);
        values.put("abbreviation", abbreviation);
    }

    @Override
    public String toString() {
        return title;
    }

    @Override
    protected void fillFieldsWithCursorData(Cursor cur) {
        id = cur.getLong(cur.getColumnIndex("_id"));
        title = cur.getString(cur.getColumnIndex("title"));
        abbreviation = cur.getString(cur.getColumnIndex("abbreviation"));
    }

    @Override
    protected void fillFieldsWithErrorData() {
        this.setId(0L);
        this.setTitle(ERROR_NOT_FOUND);
        this.setAbbreviation(ERROR_NOT_FOUND);
    }

    /**
     * An empty title returns false without a query, and a null title throws on equals; otherwise
     * the rows whose title matches exactly go to fillFields.
     */
    public boolean findByTitle(String title) {
        if (title.equals("")) {
            return false;
        }

        this.initDatabase();

        Cursor cur = db.query(
                "concentrations",
                null,
                "title=?",
                new String[]{title},
                null,
                null,
                null
        );

        return this.fillFields(cur);
    }

    /**
     * insertOrThrow throws when the insert fails, for example on a constraint violation, leaving
     * id unchanged; the finally still closes the database.
     */
    @Override
    public long save() {
        this.initDatabase();
        this.setValues();

        try {
            id = db.insertOrThrow(this.modelTableName, null, values);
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
