/*
 * Lists the drills of one subject from the local "drills" table and routes the user from them to
 * other screens. onCreate reads the subject id from the launching Intent, getCursor queries the
 * drills with that subject_id, and showDrills binds the resulting cursor to the list through a
 * SimpleCursorAdapter. A row click opens StratumController for that drill. The long-press menu
 * opens DrillUpdate or deletes the drill and requeries the shared cursor. The options menu adds a
 * drill for the same subject or navigates away, and the DbHelper opened in onCreate is closed in
 * onDestroy.
 */
package pl.quavabex.geodriller;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import pl.quavabex.geodriller.models.Drill;

public class DrillsShow extends ListActivity {
	private DbHelper dbHelper;
    private Cursor cursor;
    /**
     * Columns read by the query. "_id" must be present because the cursor adapter and the ListView
     * take their row ids from it. The adapter pairs these columns by position with
     * IDS_CONTROL_ON_FORM, so title and description go to their two views.
     */
    private static String[] COLUMNS_TO_SHOW = {
		"title",
		"description",
		"_id",
	};
    
    private static int[] IDS_CONTROL_ON_FORM = {
    	R.id.title,
    	R.id.description,
	};
    
    /**
     * Intent extra key this screen uses to pass an id onward: a drill id for DrillUpdate and
     * StratumController, and the subject id for DrillAdd.
     */
    public static String SEARCHED_RECORD_ID = "pl.quavabex.geodriller.searchedRecordID";
	
    /**
     * Sorts by descending _id, so rows with higher ids are listed first.
     */
    private static String ORDER_BY = "_id DESC";
    
    /**
     * Id of the subject whose drills are listed. It is 0 when the Intent carries no extra, and
     * then only rows with subject_id 0 match.
     */
    private long searchedRecordID;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.model_list);
		// The id is read under SubjectsShow's key, not this class's own constant, so whatever
		// starts this screen must use that key.
		searchedRecordID = this.getIntent().getLongExtra(SubjectsShow.SEARCHED_RECORD_ID, 0);
		
		dbHelper = new DbHelper(this);
		
		// A failure while querying or binding is only printed; the activity stays open with no
		// adapter set.
		try {
			cursor = this.getCursor();
			this.showDrills(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}		
				
		// Registering the list makes a long press call onCreateContextMenu with an
		// AdapterContextMenuInfo for the pressed row.
		registerForContextMenu(this.getListView());
		
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo info;
		try {
			// If the cast fails, a toast is shown and the method returns before inflating, so no
			// menu entries appear.
			info = (AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Toast.makeText(this, "Problem z utworzeniem menu.", Toast.LENGTH_LONG).show();
			return;
		}
		
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.crud, menu);
		
		menu.setHeaderIcon(android.R.drawable.ic_menu_edit)
			.setHeaderTitle("Wybierz operacj\u0119");
	}
	
	@Override

	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		// info.id is the row's _id from the cursor, that is, the drill id.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		boolean result = false;
		Intent i;
		
		switch(item.getItemId()) {
			case R.id.update:
				result = true;
				i = new Intent(getApplicationContext(), DrillUpdate.class);
				i.putExtra(SEARCHED_RECORD_ID, info.id);

				this.startActivity(i);

				break;
			case R.id.delete:
				// delete requeries the cursor, so the removed row drops out of the bound list.
				this.delete(info.id);
				result = true;
				this.onResume();
				break;
		}
		
		return result;
	}
	
	/** When creating options menu creates the XML-defined menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.options_for_drills, menu);
		return true;
	}

	/** Closes the database connection when the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}
	
	/** Handles click on any list element, ie. opens the strata of the selected drill. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

			Intent i = new Intent(this, StratumController.class);
			
			// Passes the clicked drill's _id and asks StratumController to open in add mode.
			i.putExtra(SEARCHED_RECORD_ID, id);
			i.putExtra(StratumController.ACTIONS_ADD_OR_UPDATE, StratumController.ACTION_ADD);
					
			startActivity(i);
	}

	/**
	 * Handles click on menu item.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {		
		
		case android.R.id.home:
			this.returnToSubjects();
			result = true;
			break;			
		case R.id.menu_return_to_main_menu:
			this.returnToMainMenu();
			result = true;
			break;
		case R.id.menu_add_new_drill:
				Intent intentNewDrill = new Intent(getApplicationContext(), DrillAdd.class);
				// The new drill gets the subject id this list was opened with.
				intentNewDrill.putExtra(SEARCHED_RECORD_ID, this.searchedRecordID);
				
				startActivity(intentNewDrill);					
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	
	/** Deletes the selected drill and refreshes the list. */
	private void delete(long id) {
		Drill drill;
		drill = new Drill(this);
		drill.delete(id);

		// requery reruns the same subject query in place, so the adapter bound to this cursor sees
		// the deletion.
		this.cursor.requery();
		
	}	
	
	/** Queries the drills belonging to the searched subject. */
	private Cursor getCursor() {
		SQLiteDatabase db=dbHelper.getReadableDatabase();
		// The id is bound as a string argument; for example, subject 7 gives args {"7"} for
		// subject_id=?.
		String[] args={String.valueOf(this.searchedRecordID)};

		cursor=db.query("drills", COLUMNS_TO_SHOW, "subject_id=?",
				args, null, null, ORDER_BY);
		// startManagingCursor ties the cursor to the activity lifecycle: it is deactivated on
		// stop, requeried on restart and closed on destroy.
		startManagingCursor(cursor);	
	
		return cursor;
	}
	
	/** Method return user to the main menu. */
	private void returnToMainMenu() {
		Intent i = new Intent(getApplicationContext(), ActivityChooser.class);
		startActivity(i);
	}
	
	/** Method return user to the subject. */
	private void returnToSubjects() {
		Intent i = new Intent(getApplicationContext(), SubjectsShow.class);
		startActivity(i);
	}
	
	/**
	 * Binds cursor rows to R.layout.element_drill; the cursor must stay open for as long as the
	 * adapter uses it.
	 */
	private void showDrills(Cursor c) {
		SimpleCursorAdapter adapter;
		
		adapter = new SimpleCursorAdapter(this,
				R.layout.element_drill,
				c,
				COLUMNS_TO_SHOW,
				IDS_CONTROL_ON_FORM); 
		
		setListAdapter(adapter);

		
	}
}
