/*
 * Base for the SQLite-backed models: each instance opens its own writable database through a
 * DbHelper and keeps the table name and a reusable ContentValues. Subclasses supply setValues to
 * fill the values, fillFieldsWithCursorData and fillFieldsWithErrorData for lookups, and
 * fillFieldsFromJSONObject for server data. Each query or write calls initDatabase to reopen the
 * handle if it is closed and closes it again when done, so the handle is usually closed between
 * calls. An id of 0 marks an object never stored or not found, and save uses it to choose between
 * insert and update.
 */
package pl.quavabex.geodriller.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.quavabex.geodriller.DbHelper;

public abstract class Model {
    protected long id;

    SQLiteDatabase db;
    DbHelper dbHelper;
    protected Context context;
    /**
     * Kept across calls and never cleared; setValues overwrites the same keys each time.
     */
    ContentValues values;

    protected String modelTableName;
    private final String MARKER = "Model";

    public Model(Context context, String modelTableName){
        this.modelTableName = modelTableName;
        this.context = context;
        dbHelper = new DbHelper(context);
        db = dbHelper.getWritableDatabase();
        values = new ContentValues();
    }

    /**
     * Same as the first constructor but builds the helper with the given database name.
     */
    public Model(Context context, String modelTableName,String dbName){
        this.modelTableName = modelTableName;
        this.context = context;
        dbHelper = new DbHelper(context, dbName);
        db = dbHelper.getWritableDatabase();
        values = new ContentValues();
    }

    abstract protected void fillFieldsWithCursorData(Cursor cursor);
    abstract protected void fillFieldsWithErrorData();
    abstract protected void setValues();

    public abstract boolean fillFieldsFromJSONObject(JSONObject jsonObject) throws JSONException;

    public void close(){
        db.close();
    }

    public boolean delete(long id){
        initDatabase();

        int result = db.delete(modelTableName, "_id=?",
                new String[]{String.valueOf(id)});
        db.close();
        // True only if at least one row with this id was removed.
        if(result > 0){
            return true;
        }else{
            return false;
        }
    }

    public void deleteAll(){
        // Removes every row of the table; the table name is put straight into the SQL.
        String sql = "DELETE FROM "+modelTableName;

        initDatabase();
        db.execSQL(sql);
        db.close();
    }

    // delete all from table except records with id in input listOfIds
    public void deleteAllExcept(List<Long> listOfIds){
        // An empty list does nothing rather than deleting every row. With ids 3 and 7 the builder
        // holds "(3, 7, ", the trailing two characters are cut and ")" added, giving DELETE FROM
        // table WHERE _id NOT IN (3, 7).
        if(listOfIds.size() > 0) {
            String sql = "DELETE FROM " + modelTableName + " WHERE _id NOT IN ";
            // builder of ids to not delete
            StringBuilder listIdsInString = new StringBuilder();
            listIdsInString.append("(");
            for (Long id : listOfIds) {
                listIdsInString.append(id);
                listIdsInString.append(", ");
            }
            // deleting the trailing ", "
            listIdsInString.delete(listIdsInString.length() - 2, listIdsInString.length());
            listIdsInString.append(")");
            sql = sql + listIdsInString.toString();


            initDatabase();
            db.execSQL(sql);
            db.close();
        }
    }

    protected Long generateHash() {
        // Date.hashCode folds the millisecond time into an int, so the value stays in int range,
        // may be negative and is the same for every call within one millisecond.
        return Long.valueOf(new Date().hashCode());
    }

    protected void initDatabase(){
        // Reopens only a closed handle, so an open one is reused as is.
        if(!db.isOpen()){
            dbOpen();
        }
    }

    protected void dbOpen(){
        db.close();
        db = dbHelper.getWritableDatabase();
    }

    // use fillField for filling fields in model object with
    // selected data in result row of query
    protected boolean fillFields(Cursor cursor){
        boolean result = false;

        // Only the first row is used when several match, and a miss loads the error data. The
        // cursor and the database are closed here, so every finder leaves them closed.
        if(cursor.getCount() > 0){
            result = true;
            cursor.moveToFirst();
            fillFieldsWithCursorData(cursor);
        }else{
            fillFieldsWithErrorData();
        }
        cursor.close();
        db.close();

        return result;
    }

    public boolean findById(long id){
        initDatabase();
        Cursor cursor = db.query(modelTableName, null,
                "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        return fillFields(cursor);
    }

    public ArrayList<Long> getAllIds(){
        ArrayList<Long> allList = new ArrayList<Long>();
        // An empty table name yields an empty list with no query.
        if(!modelTableName.equals("")) {
            initDatabase();
            Cursor cursor = db.query(modelTableName, null, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    allList.add(cursor.getLong(cursor.getColumnIndex("_id")));
                }

            }
            cursor.close();
            db.close();
        }
        return allList;
    }

    public long getId() {
        return id;
    }

    public boolean isEmpty(){
        // Zero means the object was never saved or the last lookup missed, since each
        // fillFieldsWithErrorData sets id 0.
        if(id == 0){
            return true;
        }else{
            return false;
        }
    }

    public void setId(long id) {
        this.id = id;
    }

    public long save() {
        long id = getId(); // current id
        initDatabase();
        setValues();

        // update an existing record, otherwise insert a new one
        if(id > 0) {
            db.update(modelTableName, values, "_id=?", new String[]{String.valueOf(id)});
        }else{
            // The new row id becomes the object's id, so a later save updates that row.
            id = db.insertOrThrow(modelTableName,null, values);
            setId(id);
        }

        db.close();

        return id;
    }

    public long update() {
        long id = getId(); // current id
        // An id of 0 or below skips the database entirely and is returned unchanged.
        if(id > 0){
            initDatabase();
            setValues();

            db.update(modelTableName, values, "_id=?", new String[]{String.valueOf(id)});
            db.close();
        }
        return id;
    }

}
