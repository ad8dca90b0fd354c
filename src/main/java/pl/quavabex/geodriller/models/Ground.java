/*
 * Stores one ground type as a row of the grounds table, keeping the id given by the server as the
 * local _id. JSON fills id, title, abbreviation, kind and picture_path. The picture bytes come
 * only from the database or setPicture and go back in as a blob. save always inserts and update
 * only rewrites an existing id, instead of choosing between them as Model.save does.
 */
package pl.quavabex.geodriller.models;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Ground extends Model {
    public static final String ERROR_NOT_FOUND = "error not found";
    private final String MARKER = "Ground";

    private String title;
    private String abbreviation;
    private String kind;
    private String picture_path;
    private byte[] picture;

    public Ground(Context context) {
        super(context, "grounds");
    }

    @Override
    public boolean fillFieldsFromJSONObject(JSONObject jsonObject) throws JSONException {
        // The server id becomes the local id here, and setValues writes it into _id, so the stored
        // row carries the server's id.
        id = jsonObject.getLong("id");
        title = jsonObject.getString("title");
        abbreviation = jsonObject.getString("abbreviation");
        kind = jsonObject.getString("kind");
        picture_path = jsonObject.getString("picture_path");
        return true;
    }

    @Override
    protected void setValues() {
        // _id is written explicitly, so an insert gives the row this id instead of a new one.
        values.put("_id", id);
        values.put("title", title);
        values.put("abbreviation", abbreviation);
        values.put("kind", kind);
        values.put("picture_path", picture_path);
        values.put("picture", picture);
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
        kind = cursor.getString(cursor.getColumnIndex("kind"));
        picture_path = cursor.getString(cursor.getColumnIndex("picture_path"));
        // picture is read as a blob and is null when none is stored.
        picture = cursor.getBlob(cursor.getColumnIndex("picture"));
    }

    @Override
    protected void fillFieldsWithErrorData() {
        setId(0);
        setTitle(ERROR_NOT_FOUND);
        setAbbreviation(ERROR_NOT_FOUND);
        setKind(ERROR_NOT_FOUND);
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


    /**
     * Returns null when there are no picture bytes, and also when BitmapFactory cannot decode
     * them.
     */
    public Bitmap getPictureInBitmap(){
        Bitmap bitmap = null;
        if(getPicture() != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(getPicture());
            bitmap = BitmapFactory.decodeStream(bis);
        }
        return bitmap;

    }

    @Override
    public long save() {
        // Always inserts, even when id is set; insertOrThrow throws SQLException if the row breaks
        // a constraint, such as an _id already present, and finally still closes the database. The
        // id field is only replaced when the insert succeeds.
        initDatabase();
        setValues();
        try {
            id = db.insertOrThrow(modelTableName, null, values);
        } finally {
            db.close();
        }
        return id;
    }

    @Override
    public long update() {
        // The database is opened and values filled even when id is 0, but only an id above 0 leads
        // to an update; the id is returned either way.
        long id = getId(); // current id
        initDatabase();
        setValues();
        if(id > 0) {
            db.update(modelTableName, values, "_id=?", new String[]{String.valueOf(id)});
        }
        db.close();

        return id;
    }

    // getters and setters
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

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getPicture_path() {
        return picture_path;
    }

    public void setPicture_path(String picture_path) {
        this.picture_path = picture_path;
    }

    public byte[] getPicture() {
        return picture;
    }

    public void setPicture(byte[] picture) {
        this.picture = picture;
    }
}
