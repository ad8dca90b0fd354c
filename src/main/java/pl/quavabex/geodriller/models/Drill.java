/*
 * Models one drill as a row of the drills table. Its strata are read from the strata table by
 * drill_id, and its coordinate is saved and loaded through the drill's local id. Every finder
 * builds a query and hands the cursor to Model.fillFields, which loads the first match or the
 * error values and then closes both cursor and database. JSON from the server fills the fields
 * with to_send false, while getJsonObject builds the outgoing record with strata and coordinate
 * nested inside it. The to_send flag marks drills still to be sent, and getAllIdsOfUnsentRecords
 * collects their local ids.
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

public class Drill extends Model implements ModelToJSON, MainClassToJoin {
    /**
     * Title written by fillFieldsWithErrorData when a lookup finds no row, so callers can compare
     * a loaded title against it.
     */
    public static final String ERROR_NOT_FOUND = "error not found";
    private final String MARKER = "Drill";
    /**
     * Pattern used both to store date_of_drill as text and to parse it back, so stored dates and
     * the string passed to findByTitleAndDate must follow it exactly.
     */
    private final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private long server_id;
    private long hash;
    private long subject_id;
    private String title;
    private String description;
    private Date date_of_drill;
    private Stratum[] strata;
    private Coordinate coordinate;

    private boolean to_send; // if 0 then it is not to send, if 1 then it's to send

    @Override
    public boolean delete(long id) {
        // The id is set first because getArrayOfStrata looks strata up by getId(); each stratum
        // row is removed before the drill row itself.
        this.id = id;
        Stratum[] arrOfStrata = getArrayOfStrata();
        for(Stratum stratum : arrOfStrata){
            stratum.delete(stratum.getId());
        }
        return super.delete(id);
    }

    /**
     * Draws hashes until findByHash misses. Since generateHash derives from the current
     * millisecond, a taken value repeats until the clock moves on. Each miss runs
     * fillFieldsWithErrorData, so the new drill starts with id 0 and title ERROR_NOT_FOUND;
     * to_send is set true afterwards so it counts as unsent.
     */
    public Drill(Context context){
        super(context, "drills");
        // generate a hash not yet used by another drill
        do{
            hash = generateHash();
        }while(findByHash(hash));
        to_send = true;
    }

    @Override
    public boolean fillFieldsFromJSONObject(JSONObject jsonObject) throws JSONException {
        // The JSON "id" is the server's id, so it goes to server_id and the local id is left as it
        // was; strata are not read here.
        server_id = jsonObject.getLong("id");
        subject_id = jsonObject.getLong("subject_id");
        title = jsonObject.getString("title");
        description = jsonObject.getString("description");
        hash = jsonObject.getLong("hash");
        // A date string that does not parse leaves date_of_drill null, since extractDateFromString
        // only prints the ParseException.
        date_of_drill = extractDateFromString(jsonObject.getString("date_of_drill"));
        coordinate = new Coordinate();
        coordinate.fillFieldsFromJSONObject(jsonObject.getJSONObject("coordinate"));
        // Data that came from the server is marked as not to send.
        to_send = false;
        return true;
    }

    @Override
    protected void fillFieldsWithCursorData(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        server_id = cursor.getLong(cursor.getColumnIndex("server_id"));
        subject_id = cursor.getLong(cursor.getColumnIndex("subject_id"));
        title = cursor.getString(cursor.getColumnIndex("title"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        hash = cursor.getLong(cursor.getColumnIndex("hash"));
        date_of_drill = extractDateFromString(cursor.getString(cursor.getColumnIndex("date_of_drill")));
        // Any nonzero value in to_send counts as true.
        if(cursor.getInt(cursor.getColumnIndex("to_send")) == 0){
            to_send = false;
        }else{
            to_send = true;
        }

        coordinate = new Coordinate();
        // The coordinate is looked up by this drill's local id, the same link save writes before
        // saving it.
        coordinate.findByDrillId(id);
    }

    @Override
    protected void fillFieldsWithErrorData() {
        setId(0);
        setServer_id(0);
        setSubject_id(0);
        setTitle(ERROR_NOT_FOUND);
        setTo_send(false);
    }

    @Override
    public long save() {
        // On insert, the new row id is returned and kept as the drill's id. The coordinate gets
        // this id before its own save, so its row points at this drill.
        long id = super.save();
        if(coordinate != null){
            coordinate.setDrillId(id);
            coordinate.save();
        }
        return id;
    }

    @Override
    protected void setValues() {
        values.put("server_id", server_id);
        values.put("subject_id", subject_id);
        values.put("title", title);
        values.put("description", description);
        values.put("hash", hash);
        // A null date is stored as the current time by dateToString.
        values.put("date_of_drill", dateToString(date_of_drill));
        // The boolean goes into ContentValues as is and SQLite stores it as 1 or 0;
        // getAllIdsOfUnsentRecords matches rows against the string "1".
        values.put("to_send", to_send);
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Returns true and loads the first drill with this hash; on a miss the error values are loaded
     * and false is returned.
     */
    public boolean findByHash(long hash){
        initDatabase();
        Cursor cursor = db.query(modelTableName, null,
                "hash=?", new String[]{String.valueOf(hash)}, null, null, null);
        return fillFields(cursor);
    }

    @Override
    public boolean findByServerId(long serverId) {
        // A server_id of 0 means the drill has no server copy, so nothing is queried and the
        // fields are left untouched.
        if(serverId == 0){
            return false;
        }else {
            initDatabase();
            Cursor cursor = db.query(modelTableName, null,
                    "server_id=?", new String[]{String.valueOf(serverId)}, null, null, null);
            return fillFields(cursor);
        }
    }

    public boolean findByTitle(String title){
        boolean result = false;
        // An empty title returns false without querying or changing fields; a null title throws
        // NullPointerException at equals.
        if(title.equals("")){
            return result;
        }else {
            initDatabase();

            Cursor cursor = db.query(modelTableName, null, "title=?", new String[]{title}, null, null, null);

            return fillFields(cursor);
        }
    }

    public boolean findByTitleAndDate(String title, String dateInString){
        boolean result = false;
        if(title.equals("")){
            return result;
        }else {
            initDatabase();

            // The date is compared as text, so dateInString must be in DATE_FORMAT exactly as
            // stored.
            Cursor cursor = db.query(modelTableName, null, "title=? AND date_of_drill=?",
                    new String[]{title, dateInString}, null, null, null);

            return fillFields(cursor);
        }
    }

    @Override
    public ArrayList<Long> getAllIdsOfUnsentRecords() {
        // Collects local _id values, not server ids; an empty result gives an empty list, and
        // cursor and database are closed before returning.
        ArrayList<Long> allList = new ArrayList<>();
        initDatabase();
        // 1 means to send
        Cursor cursor = db.query(modelTableName, null, "to_send=?", new String[]{String.valueOf(1)}, null, null, null);
        if(cursor.getCount() > 0){
            while(cursor.moveToNext()){
                allList.add(cursor.getLong(cursor.getColumnIndex("_id")));
            }

        }
        cursor.close();
        db.close();
        return allList;
    }

    public Stratum[] getArrayOfStrata(){
        initDatabase();
        // Rows come back sorted by depth ascending, so index 0 is the shallowest stratum; each one
        // is then loaded as a full Stratum by a separate findById.
        Cursor cursor = db.query("strata", DbHelper.COLUMNS_IN_STRATA, "drill_id=?",
                new String[]{String.valueOf(getId())}, null, null, "depth", null);
        int numberOfItems = cursor.getCount();
        Stratum[] arrOfStrata = new Stratum[numberOfItems];
        if(numberOfItems > 0){
            for(int i=0;i<numberOfItems;i++){
                cursor.moveToNext();
                Stratum stratum = new Stratum(context);
                stratum.findById(cursor.getLong(cursor.getColumnIndex("_id")));
                arrOfStrata[i] = stratum;
            }
        }
        cursor.close();
        db.close();
        return arrOfStrata;
    }

    public JSONArray getArrayOfStrataInJson(){
        JSONArray jsonArray = new JSONArray();
        Stratum[] arrayOfStrata = getArrayOfStrata();
        for(Stratum stratum: arrayOfStrata){
            jsonArray.put(stratum.getJsonObject());
        }
        return jsonArray;
    }

    @Override
    public JSONObject getJsonObject() {
        JSONObject jso = new JSONObject();
        try {
            // Here "id" carries the local id, while fillFieldsFromJSONObject reads "id" into
            // server_id.
            jso.put("id", getId());
            jso.put("subject_id", getSubject_id());
            jso.put("title", getTitle());
            jso.put("description", getDescription());
            jso.put("hash", getHash());
            jso.put("date_of_drill", dateToString(getDate_of_drill()));
            // tablet_id is always sent as 1; the device serial goes separately in tablet_serial.
            jso.put("tablet_id", 1);
            jso.put("tablet_serial", GeoDriller.getSerialNumber());
            jso.put("strata", getArrayOfStrataInJson());
            jso.put("coordinate", coordinate.getJsonObject());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jso;
    }

    /**
     * Relies on getArrayOfStrata ordering by depth: with strata at 0.5, 1.2 and 3.0 the last one
     * gives 3.0. A drill without strata gives 0.
     */
    public float getMaxDepth(){
        Stratum[] strata = getArrayOfStrata();
        float depth = 0;
        if(strata.length > 0) {
            Stratum lastStratum = strata[strata.length - 1];
            depth = lastStratum.getDepth();
        }
        return depth;
    }



    // getters and setter from here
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

    public long getSubject_id() {
        return subject_id;
    }

    public String getDescription() {
        // A null description is replaced by an empty string and kept, so this getter and
        // getJsonObject never hand out null.
        if(description == null){
            description = "";
        }
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Coordinate getCoordinate() {
        return coordinate;
    }

    public long getHash() {
        return hash;
    }

    public void setHash(long hash) {
        this.hash = hash;
    }

    public void setSubject_id(long subject_id) {
        this.subject_id = subject_id;
    }

    public Date getDate_of_drill() {
        return date_of_drill;
    }

    public void setDate_of_drill(Date date_of_drill) {
        this.date_of_drill = date_of_drill;
    }

    @Override
    public boolean isTo_send() {
        return to_send;
    }

    @Override
    public void setTo_send(boolean to_send) {
        this.to_send = to_send;
    }

    public Stratum[] getStrata() {
        // Reads strata fresh from the database on every call, costing one query plus one lookup
        // per stratum.
        return getArrayOfStrata();
    }

    public void setStrata(Stratum[] strata) {
        this.strata = strata;
    }

    private String dateToString(Date date){
        // A null date is replaced by the current time before formatting.
        if(date == null){
            date = new Date();
        }
        DateFormat df = new SimpleDateFormat(DATE_FORMAT);
        return df.format(date);
    }

    /**
     * Returns null when the string does not match DATE_FORMAT; the exception is only printed.
     */
    private Date extractDateFromString(String dateInString){
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date date = null;
        try {
            date = sdf.parse(dateInString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
