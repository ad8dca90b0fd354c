/*
 * Lists every subject with its title and description, newest first, in a ListActivity. onCreate
 * queries the subjects table, binds the rows through a SimpleCursorAdapter and sets up the action
 * bar. Tapping a row opens DrillsShow with that subject's id.
 */
package pl.quavabex.geodriller;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class SubjectsShow extends ListActivity {

    /**
     * _id is queried because a cursor adapter needs it; only title and description are bound to
     * the two view ids.
     */
    private static String[] COLUMNS_TO_SHOW = new String[]{"title",
            "description", "_id"};
    private static int[] IDS_CONTROL_ON_FORM = new int[]{R.id.subject_title,
            R.id.subject_description};
    private Cursor cursor;
    private DbHelper dbHelper;
    /**
     * Intent extra key for a record id, also used by StratumController.
     */
    public static String SEARCHED_RECORD_ID = "pl.quavabex.geodriller.searchedRecordID";
    /**
     * Descending _id puts the most recently inserted subjects at the top.
     */
    private static String ORDER_BY = "_id DESC";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // wiersze zwrócone z bazy zostaną wyświetlone
        setContentView(R.layout.model_list);
        dbHelper = new DbHelper(this);

        try {
            cursor = getCursor();
            showSubjects(cursor);
        } catch (Exception e) {
            Toast.makeText(this, "b\u0142\u0105d w dost\u0119pie do danych: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        registerForContextMenu(getListView());
        initializeActionBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(this, DrillsShow.class);
        // The list id is the subject row's _id.
        intent.putExtra(SEARCHED_RECORD_ID, id);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                returnToMainMenu();
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    private Cursor getCursor() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        cursor = db.query("subjects", COLUMNS_TO_SHOW, null, null,
                null, null, ORDER_BY);
        // The activity manages the cursor's lifecycle, so it is not closed here.
        startManagingCursor(cursor);
        return cursor;
    }

    private void initializeActionBar() {
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    private void returnToMainMenu() {
        Intent intent = new Intent(getApplicationContext(), ActivityChooser.class);
        startActivity(intent);
    }

    private void showSubjects(Cursor cursor) {
        SimpleCursorAdapter listAdapter = new SimpleCursorAdapter(this,
                R.layout.element_subject, cursor, COLUMNS_TO_SHOW,
                IDS_CONTROL_ON_FORM);
        setListAdapter(listAdapter);
    }
}
