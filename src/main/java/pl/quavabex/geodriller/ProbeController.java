/*
 * Adds or edits one probe of a stratum, and shows the stratum's existing probes below the form.
 * onCreate reads the mode and an id from the Intent: in add mode the id is a stratum id, in update
 * mode a probe id. modelFiller turns that id into the Probe being edited before the stratum is
 * loaded from probe.getStratum_id(). A shared TextWatcher checks the number and depth fields and
 * enables the approve item only when both pass. The depth must lie between the depth of the
 * stratum above and this stratum's depth.
 */
package pl.quavabex.geodriller;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.LinkedList;

import pl.quavabex.geodriller.adapters.ProbeAdapter;
import pl.quavabex.geodriller.models.Drill;
import pl.quavabex.geodriller.models.Probe;
import pl.quavabex.geodriller.models.Stratum;

public class ProbeController extends Activity {
	public static final int ACTION_ADD = 1;
	public static final int ACTION_UPDATE = 2;
	
	/**
	 * Intent extra key carrying ACTION_ADD or ACTION_UPDATE; when the extra is missing, add mode
	 * is used.
	 */
	public static String ACTIONS_SHOW_ADD_OR_UPDATE = "pl.quavabex.geodriller.showAddOrUpdate";
    
	private DbHelper dbHelper;
    private int chooser_action;
    
    private MenuItem menuApprove;
    private EditText editNr;
    private EditText editDepth;
    
	private static final String MARKER = "ProbeController";
	/**
	 * Existing probes of the stratum. It stays null when the stratum has none, and then no list or
	 * context menu is set up.
	 */
	LinkedList<Probe> probes;
	private Stratum stratum;
	private Probe probe;
	

	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The mode must be read before modelFiller runs, because modelFiller switches on it.
		chooser_action = this.getIntent().getIntExtra(ACTIONS_SHOW_ADD_OR_UPDATE, ACTION_ADD);	
	
		dbHelper = new DbHelper(this);
		
		// A stratum id in add mode and a probe id in update mode, both sent under DrillsShow's
		// key.
		long id = this.getIntent().getLongExtra(DrillsShow.SEARCHED_RECORD_ID, 0);
		probe = modelFiller(id);
		
		stratum = new Stratum(this);
		// The stratum is found through the probe, so both modes rely on modelFiller having set
		// stratum_id.
		stratum.findById(probe.getStratum_id());
		
		this.setContentView(R.layout.probes);
		// The layout must already be set here, because update mode looks up the edit fields and
		// fills them.
		contentViewChooser(chooser_action);
		
		fillTitleOnScreen(stratum); 
		
		fillProbesOnScreenFromStratum(stratum);
		
		this.initActiveControlsOnScreen();
		
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true); 
	}
	
	/** Closes the database connection when the activity is destroyed. */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dbHelper.close();
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		super.onContextItemSelected(item);
		
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// The adapter row id is used as an index into probes, so it must equal the row's position
		// in the list.
		int id = (int) info.id;
		Probe probe = probes.get(id); 
		boolean result = false;
		
		switch (item.getItemId()) {
			case R.id.update:
				result = true;
				this.goToUpdateProbe(probe.getId());
				break;
			case R.id.delete:
				// The stratum id is read before deleting, so this screen can reopen in add mode
				// for the same stratum.
				long stratumId = probe.getStratum_id(); 
				probe.delete(probe.getId());
				Toast.makeText(this, "Próbka usunięta.", Toast.LENGTH_LONG).show();
				this.goToAddProbe(stratumId);
				result = true;
				break;
		}		
		return result;
	}
	
	/** When creating options menu creates the XML-defined menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.options_for_probes, menu);

		return true;
	}

	/**
	 * Handles click on menu item.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes to the stratum of the probe being edited, opened in update mode.
			this.returnToStratum(probe.getStratum_id());
			result = true;
			break;			
		case R.id.menu_approve:
			// saveNew does not use its View argument, so null is passed here.
			this.saveNew(null);
			result = true;
			break;
		case R.id.menu_return_to_main_menu:
			this.returnToMainMenu();
			result = true;
			break;
			
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Stored so the TextWatcher can toggle the item. It starts disabled each time the menu is
		// prepared and stays so until the watcher sees valid input.
		menuApprove = menu.findItem(R.id.menu_approve);
		menuApprove.setEnabled(false);
		
		return true;
	}
	
	/**
	 * Copies the fields into the probe, sets to_send, saves it, then leaves for the stratum
	 * screen.
	 */
	public void saveNew(View v) {
		this.updateProbeFromScreenControls();
		
		probe.setTo_send(true);
		probe.save();
		
		Toast.makeText(this, "Próbka nr " + probe.getNr() + " zapisana poprawnie.", Toast.LENGTH_LONG).show();
		
		this.returnToStratum(probe.getStratum_id());
	}
	
	private void returnToStratum(long stratumID) {
		Intent i = new Intent(this.getApplicationContext(), StratumController.class);

		i.putExtra(StratumController.ACTIONS_ADD_OR_UPDATE, StratumController.ACTION_UPDATE);
		i.putExtra(DrillsShow.SEARCHED_RECORD_ID, stratumID);
		
		startActivity(i);
	}
	
	/**
	 * Saves the same way as saveNew but stays on this screen.
	 */
	public void updateRecord(View v) {
		this.updateProbeFromScreenControls();
		
		probe.setTo_send(true);
		probe.save();
	}
	
	private void contentViewChooser(int action) {
		switch(action) {
		case ACTION_ADD: 
			break;
		case ACTION_UPDATE:
			// Update mode needs the edit fields looked up before they are filled from the loaded
			// probe.
			this.initActiveControlsOnScreen();
			this.fillControlsOnScreen(probe);
			break;
		}
	}
	
	private void fillControlsOnScreen(Probe p) {
		editNr.setText(p.getNr());
		// Depth is shown through String.valueOf; for example, 2.5f appears as "2.5".
		editDepth.setText(String.valueOf(p.getDepth()));
	}	
	
	private void fillProbesOnScreenFromStratum(Stratum stratum) {
		Probe[] probesArray = stratum.getArrayOfProbes();
		
		// When there are no probes, the heading for existing probes is hidden instead of building
		// a list.
		if(probesArray.length>0){
			probes = new LinkedList<Probe>(Arrays.asList(probesArray));
	
			ProbeAdapter listAdapter = new ProbeAdapter(this, R.id.listView, probes);
			ListView listView = (ListView)findViewById(R.id.listView);
			listView.setAdapter(listAdapter);
			
			listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
					AdapterContextMenuInfo info;
					try {
						info = (AdapterContextMenuInfo) menuInfo;
					} catch (ClassCastException e) {
						Toast.makeText(ProbeController.this, "Problem z utworzeniem menu.", Toast.LENGTH_LONG).show();
						return;
					}
					
						MenuInflater mi = getMenuInflater();
						mi.inflate(R.menu.crud, menu);
					
					menu.setHeaderIcon(android.R.drawable.ic_menu_edit)
						.setHeaderTitle("Wybierz operację");
				}
			});		
		} else {
			TextView textView = (TextView)findViewById(R.id.tvExistingProbes);
			textView.setVisibility(View.GONE);
		}
	}
	
	private void fillTitleOnScreen(Stratum stratum) {
		TextView tvTitle = (TextView)this.findViewById(R.id.tvTitle);
		// Appends the stratum depth to the title text taken from the layout; a title T with depth
		// 2.5 gives "T 2.5 m".
		tvTitle.setText(tvTitle.getText() + " " + Float.toString(stratum.getDepth()) + " m");
	}

	
	/** Returns the depth of the stratum lying directly above the current one, or 0 for the first one. */
	private float getMinDepth() {
		float depth;
		float minDepth = 0;
		 
		Drill drill = stratum.getDrill();
		float maxDepth = stratum.getDepth();
		
		Stratum[] arrOfStrata = drill.getArrayOfStrata();
		
		// When a stratum's depth equals this stratum's depth, the previous entry's depth becomes
		// the lower bound. For example, depths 1.0, 2.5, 4.0 with a current depth of 2.5 give 1.0,
		// and the first stratum gives 0. This relies on the array being ordered by depth; with
		// equal depths, the last match wins.
		for (int i=0; i<arrOfStrata.length; i++) {
			// This local hides the stratum field inside the loop; maxDepth was read from the field
			// before the loop.
			Stratum stratum = arrOfStrata[i];
			depth = stratum.getDepth();
			if (depth == maxDepth) {
				if (i>0) {
					minDepth = arrOfStrata[i-1].getDepth();
				}
			}
		}		
		
		return minDepth;
	}

	private void goToAddProbe(long stratumId) {
		Intent intent = new Intent(getApplicationContext(), ProbeController.class);
		
		// Reopens this same activity in add mode for the stratum.
		intent.putExtra(ACTIONS_SHOW_ADD_OR_UPDATE, ProbeController.ACTION_ADD);
		intent.putExtra(DrillsShow.SEARCHED_RECORD_ID, stratumId);
		
		this.startActivity(intent);		
	}
	
	private void goToUpdateProbe(long id) {
		Intent intent = new Intent(getApplicationContext(), ProbeController.class);
		
		// Reopens this same activity in update mode for the chosen probe.
		intent.putExtra(ACTIONS_SHOW_ADD_OR_UPDATE, ProbeController.ACTION_UPDATE);
		intent.putExtra(DrillsShow.SEARCHED_RECORD_ID, id);
		
		this.startActivity(intent);		
	}
	
	private void initActiveControlsOnScreen() {
		this.editDepth = (EditText)this.findViewById(R.id.editDepth);
		this.editNr = (EditText)this.findViewById(R.id.editNr);
				
		// Both fields share one TextWatcher, so editing either field checks both.
		this.editDepth.addTextChangedListener(this.textWatcher);
		this.editNr.addTextChangedListener(this.textWatcher);
	}
	
	/**
	 * Returns a new Probe holding only the stratum id in add mode, or the stored probe loaded by
	 * id in update mode; any other mode gives an empty Probe.
	 */
	private Probe modelFiller(long id) {
		
		Probe p = new Probe(this);
		
		switch(this.chooser_action) {
		case ACTION_ADD:
			p.setStratum_id(id);
			break;
		case ACTION_UPDATE:
			p.findById(id);
			break;
		}
		
			
		return p;
	}
	
	/** Method return user to the main menu. */
	private void returnToMainMenu() {
		Intent intent = new Intent(getApplicationContext(), ActivityChooser.class);
		this.startActivity(intent);
	}
	
	private boolean isDepthProper(Float writtenDepth) {

		float minDepth = this.getMinDepth();
		
		// Inclusive range check: with a lower bound of 1.0 and a stratum depth of 2.5, values from
		// 1.0 to 2.5 pass and 2.6 fails. The Float argument is unboxed for the comparison.
		if (writtenDepth >= minDepth && writtenDepth <= stratum.getDepth()) {
			return true;
		} else {
			return false;
		}
	}
		
	private void properDataInNr() {
		this.editNr.setError(null);
	}
	
	/**
	 * Runs after every edit of either field, recomputes both results, and then sets whether the
	 * approve item is enabled.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		public void afterTextChanged(Editable s) {
			boolean resultDepth = false;
			boolean resultNr = false;

			// Checking runs only once the approve menu item exists.
			if(menuApprove != null){
				// The number only has to be non-empty.
				if(editNr.getText().length() > 0) {

					properDataInNr();
					resultNr = true;

				} else {

					wrongDataInNr();
					resultNr = false;

				}
				
				// An empty depth leaves resultDepth false without showing an error, so approve
				// stays disabled.
				if (editDepth.getText().length() > 0) {
					try {
						float depth = Float.parseFloat(editDepth.getText().toString());
						
						if (isDepthProper(depth)) {
							//good data
							resultDepth = true;
						} else {
							wrongDataInDepth();
							resultDepth = false;
						}
					} catch (NumberFormatException e) {
						Toast.makeText(ProbeController.this, "Nie wygląda na liczbę", Toast.LENGTH_SHORT).show();
						wrongDataInDepth();
					}
	
				}
			}
			
			// the options menu may not be prepared yet when text is filled in during onCreate
			if (menuApprove != null) {
				if (resultDepth && resultNr) {
					menuApprove.setEnabled(true);
				} else {
					menuApprove.setEnabled(false);
				}
			}
		}
	};
	
	private void updateProbeFromScreenControls() {
		probe.setNr(editNr.getText().toString());
		
		String depthInString = editDepth.getText().toString();
		// An empty depth field is stored as 0 instead of being parsed, because Float.valueOf
		// throws on empty text.
		if (depthInString != null && !depthInString.equals("")) {
			probe.setDepth(Float.valueOf(depthInString));
		} else {
			probe.setDepth(0);
		}
	}

	private void wrongDataInDepth() {
		this.editDepth.setError("zła głębokość");
	}
	
	private void wrongDataInNr() {
		this.editNr.setError("za krótki tekst");
	}	
}
