/*
 * Model for one coordinate row (x, y, h, km) tied to a drill through drillId and stored in the
 * coordinates table. The to_send flag tracks whether a row still has to go to the server: new
 * objects start as pending, and rows built from server JSON do not. getAllIdsOfUnsentRecords lists
 * pending rows by _id, getJsonObject turns the four values into JSON for upload, and the cursor
 * and error fillers back the lookups.
 */
package pl.quavabex.geodriller.models;

import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.GeoDriller;
import pl.quavabex.geodriller.interfaces.ModelToJSON;

public class Coordinate extends Model implements ModelToJSON {
    private final String MARKER = Coordinate.class.getSimpleName();

    private Long drillId;
    private Double x;
    private Double y;
    private Double h;
    private Double km;
    private boolean to_send;

    /**
     * Uses the application-wide context from GeoDriller, so the caller passes no context.
     */
    public Coordinate() {
        super(GeoDriller.getAppContext(), "coordinates");
        to_send = true;
    }

    @Override
    public boolean fillFieldsFromJSONObject(JSONObject jso) throws JSONException {
        this.x = jso.getDouble("x");
        this.y = jso.getDouble("y");
        this.h = jso.getDouble("h");
        this.km = jso.getDouble("km");
        this.to_send = false;

        return true;
    }


    @Override
    protected void fillFieldsWithCursorData(Cursor cur) {
        id = cur.getLong(cur.getColumnIndex("_id"));
        drillId = cur.getLong(cur.getColumnIndex("drill_id"));
        x = cur.getDouble(cur.getColumnIndex("x"));
        y = cur.getDouble(cur.getColumnIndex("y"));
        h = cur.getDouble(cur.getColumnIndex("h"));
        km = cur.getDouble(cur.getColumnIndex("km"));
        // SQLite has no boolean type, so 0 maps to false and any other value maps to true.
        if (cur.getInt(cur.getColumnIndex("to_send")) == 0) {
            to_send = false;
        } else {
            to_send = true;
        }
    }

    @Override
    protected void fillFieldsWithErrorData() {
        setId(0L);
        setDrillId(0L);
        setX(0D);
        setY(0D);
        setH(0D);
        setKm(0D);
    }

    @Override
    protected void setValues() {
        values.put("drill_id", drillId);
        values.put("x", x);
        values.put("y", y);
        values.put("h", h);
        values.put("km", km);
        // ContentValues binds the Boolean as an integer, 1 for true, which is the value
        // getAllIdsOfUnsentRecords matches on.
        values.put("to_send", to_send);
    }

    /**
     * The drill id is passed as its decimal text, so 12 becomes "12" and a null drillId becomes
     * "null".
     */
    public boolean findByDrillId(Long drillId) {
        this.initDatabase();

        Cursor cur = db.query("coordinates", null, "drill_id=?", new String[]{
                String.valueOf(drillId)
        }, null, null, null);

        return fillFields(cur);
    }

    @Override
    public ArrayList<Long> getAllIdsOfUnsentRecords() {
        ArrayList<Long> allList = new ArrayList<Long>();

        this.initDatabase();

        Cursor cur = db.query(
                "coordinates",
                null,
                "to_send=?",
                new String[]{String.valueOf(1)},
                null,
                null,
                null
        );

        // Example: pending rows with _id 4 and 9 give a list holding 4 and 9; with no pending rows
        // the list is empty.
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                allList.add(cur.getLong(cur.getColumnIndex("_id")));
            }
        }

        // Both the cursor and the database are closed before returning, so only the plain id list
        // leaves this method.
        cur.close();
        db.close();

        return allList;
    }

    @Override
    public JSONObject getJsonObject() {
        JSONObject jso = new JSONObject();

        try {
            jso.put("x", this.getX());
            jso.put("y", this.getY());
            jso.put("h", this.getH());
            jso.put("km", this.getKm());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jso;
    }

    @Override
    public boolean isTo_send() {
        return to_send;
    }

    public Long getDrillId() {
        return drillId;
    }

    public void setDrillId(Long drillId) {
        this.drillId = drillId;
    }

    public Double getX() {
        return x;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public Double getY() {
        return y;
    }

    public void setY(Double y) {
        this.y = y;
    }

    public Double getH() {
        return h;
    }

    public void setH(Double h) {
        this.h = h;
    }

    public Double getKm() {
        return km;
    }

    public void setKm(Double km) {
        this.km = km;
    }

    @Override
    public void setTo_send(boolean to_send) {
        this.to_send = to_send;
    }
}
