/*
 * Lets the user edit an existing drill whose id arrives in the SEARCHED_RECORD_ID extra. The drill
 * is loaded first, then its subject, whose other drills' titles form the set a new title must not
 * match. The fields are filled from the drill before the title watcher is attached. Approve is
 * enabled only after an edit leaves a title of at least two characters not used by another drill.
 * Saving updates this same record and returns to the subject's drill list.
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

public class DrillUpdate extends Activity {

	private Drill drill;
	private Subject subject;
	private EditText editTitle;
	private EditText editDescription;
	private LinkedList<String> titles;
	private MenuItem menuApprove;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.update_drill);
		
		long searchedRecordID = getIntent().getLongExtra(DrillsShow.SEARCHED_RECORD_ID, 0);
		
		drill = new Drill(this);
		// The subject is looked up from the loaded drill's subject id, so the drill must be found
		// first.
		drill.findById(searchedRecordID);
		
		subject = new Subject(this);
		subject.findById(drill.getSubject_id());
		
		// Titles are read once and cover every other drill of the subject at the time the screen opens.
		this.titles = getTitles();
		
		// Filling the fields before addTextChangedListener keeps the initial setText from
		// triggering the watcher, so approve stays disabled until the user edits the title.
		fillFieldsOnScreen();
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
		// Approve starts disabled each time the menu is prepared; only the title watcher enables
		// it.
		disableMenuApprove();
		return true;
	}
	
	private void disableMenuApprove() {
		if (menuApprove != null)
			menuApprove.setEnabled(false);
	}
	
	private void enableMenuApprove() {
		if (menuApprove != null)
			menuApprove.setEnabled(true);
	}
	
	private void fillFieldsOnScreen() {
		editTitle = (EditText)findViewById(R.id.editTitle);
		editDescription = (EditText)findViewById(R.id.editDescription);
		editTitle.setText(drill.getTitle());
		editDescription.setText(drill.getDescription()); 
	}
	
	private LinkedList<String> getTitles() {
		LinkedList<String> titles = new LinkedList<String>();
		Drill[] drills = subject.getArrayOfDrills();
		for (Drill drill : drills) {
			// The drill being edited is skipped, so its own title does not count as taken. If it
			// is called A1 and another drill B2, retyping A1 enables approve and B2 does not.
			if (drill.getId() != this.drill.getId())
				titles.add(drill.getTitle());
		}
		return titles;
	}

	public void save(View view) {
		// Overwrites the loaded drill's fields in place; its subject link is left unchanged.
		drill.setTitle(editTitle.getText().toString());
		drill.setDescription(editDescription.getText().toString());
		drill.setTo_send(true);
		drill.save();
		
		returnToDrills();
	}
	
	private void returnToDrills() {
		Intent intent = new Intent(getApplicationContext(), DrillsShow.class);
		// Goes back using the drill's subject id, so the list shown is that subject's drills.
		intent.putExtra(DrillsShow.SEARCHED_RECORD_ID, drill.getSubject_id());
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
	
	private TextWatcher editTitleListener = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		public void afterTextChanged(Editable s) {
			String title = editTitle.getText().toString();
			// Same rule as when adding: fewer than two characters, or a title of another drill,
			// keeps approve disabled, and a duplicate also shows a toast.
			if (title.length() > 1) {
				if (titles.contains(title)) {
					Toast.makeText(DrillUpdate.this, "Taki nawiert już istnieje...", Toast.LENGTH_LONG).show();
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
}
