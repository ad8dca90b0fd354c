/*
 * Lets the user add a drill to the subject whose id arrives in the SEARCHED_RECORD_ID extra. The
 * subject's existing drill titles are read once at start. A watcher on the title field enables the
 * approve menu item only for titles of at least two characters that are not already used. Saving
 * stores a new Drill flagged to_send and returns to the drill list of the same subject.
 */
package pl.quavabex.geodriller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.LinkedList;

import pl.quavabex.geodriller.models.Drill;
import pl.quavabex.geodriller.models.Subject;

public class DrillAdd extends Activity {
	private Subject subject;
	private EditText editTitle;
	private LinkedList<String> titles;
	private MenuItem menuApprove;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_drill);
		
		// A missing extra yields id 0, which is passed to findById as is.
		long searchedRecordID = getIntent().getLongExtra(DrillsShow.SEARCHED_RECORD_ID, 0);
		
		subject = new Subject(this);
		subject.findById(searchedRecordID);
		
		titles = getTitles();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		editTitle = (EditText)findViewById(R.id.editTitle);
		editTitle.addTextChangedListener(editTitleListener);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_for_drill, menu);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			case R.id.menu_approve : {
				save(null);
				result = true;
				break;
			}
			case android.R.id.home : {
				returnToDrills();
				result = true;
				break;
			}
			case R.id.menu_return_to_main_menu : {
				returnToMainMenu();
				result = true;
				break;
			}
			case R.id.menu_return_to_subjects : {
				returnToSubjects();
				result = true;
				break;
			}
			default : {
				result = super.onOptionsItemSelected(item);
				break;
			}
		}
		return result;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		menuApprove = menu.findItem(R.id.menu_approve);
		// Approve is disabled whenever the menu is prepared, so it starts off and only the title
		// watcher turns it on.
		disableMenuApprove();
		return true;
	}
	
	/**
	 * Takes a View so a layout button can call it; the menu passes null.
	 */
	public void save(View view) {
		EditText editDescription = (EditText)findViewById(R.id.editDescription);
		Drill drill = new Drill(getApplicationContext());
		drill.setTitle(editTitle.getText().toString());
		drill.setDescription(editDescription.getText().toString());
		// The drill is linked by the subject's id, which returnToDrills also uses to reopen that
		// subject's list.
		drill.setSubject_id(subject.getId());
		drill.setTo_send(true);
		drill.save();
		
		returnToDrills();
	}
	
	private void disableMenuApprove() {
		// menuApprove is null until onPrepareOptionsMenu has run, so title edits made before that
		// change nothing.
		if (menuApprove != null)
			menuApprove.setEnabled(false);
	}
	
	private void enableMenuApprove() {
		if (menuApprove != null)
			menuApprove.setEnabled(true);
	}
	
	private LinkedList<String> getTitles() {
		LinkedList<String> titles = new LinkedList<String>();
		Drill[] drills = subject.getArrayOfDrills();
		for (Drill drill : drills) {
			titles.add(drill.getTitle());
		}
		return titles;
	}
	
	private TextWatcher editTitleListener = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		public void afterTextChanged(Editable s) {
			String title = editTitle.getText().toString();
			// Example: with existing titles A1 and B2, typing A keeps approve off because it has
			// one character, A1 shows the toast and keeps it off, and A12 turns it on. The match
			// is exact and case-sensitive.
			if (title.length() > 1) {
				if (titles.contains(title)) {
					Toast.makeText(DrillAdd.this, "Taki nawiert już istnieje...", Toast.LENGTH_LONG).show();
					disableMenuApprove();
				}
				else {
					enableMenuApprove();
				}
			}
			else {
				disableMenuApprove();
			}
		}
	};
	
	private void returnToDrills() {
		Intent intent = new Intent(getApplicationContext(), DrillsShow.class);
		intent.putExtra(DrillsShow.SEARCHED_RECORD_ID, subject.getId());
		startActivity(intent);
	}
	
	private void returnToMainMenu() {
		Intent intent = new Intent(getApplicationContext(), ActivityChooser.class);
		startActivity(intent);
	}
	
	private void returnToSubjects() {
		Intent intent = new Intent(getApplicationContext(), SubjectsShow.class);
		startActivity(intent);
	}
}
