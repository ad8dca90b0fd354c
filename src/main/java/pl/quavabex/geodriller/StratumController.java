/*
 * Shows a form for adding a new stratum to a drill or editing an existing one, chosen by an intent
 * extra that defaults to add mode. onCreate reads the record id, loads the Drill and Stratum
 * models, picks the layout, draws a chart of the drill's strata and fills the lookup spinners and
 * text fields. While the depth is typed, it is checked against the depths of the drill's other
 * strata to enable or disable the Approve menu item. Saving or deleting goes through the Stratum
 * model and then reopens this screen in add mode for the same drill. The drill, stratum, depth
 * list and menu items are held in fields shared by these steps.
 */
package pl.quavabex.geodriller;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

import pl.quavabex.geodriller.models.Drill;
import pl.quavabex.geodriller.models.SecondaryColor;
import pl.quavabex.geodriller.models.Stratum;

public class StratumController extends Activity implements AdapterView.OnItemSelectedListener {

    public static final String MARKER = "StratumController";
    private DbHelper dbHelper;
    private long drillID;
    private EditText editDepth;
    private long stratumID;
    private Drill drill;
    private Stratum stratum;
    private MenuItem menuApprove;
    private MenuItem menuDelete;
    /**
     * Mode read from the intent in onCreate, either ACTION_ADD or ACTION_UPDATE; it decides the id
     * source, the models, the layout and the menu state.
     */
    private int chooser_action;
    /**
     * Depths of the drill's other strata, built once in onCreate and used to reject a depth that
     * is already taken.
     */
    private LinkedList<Float> depths;
    /**
     * When false, the next main-colour selection event is ignored instead of refilling the
     * secondary colour spinner; in update mode this keeps the stored secondary colour chosen by
     * fillControlsOnScreen.
     */
    private boolean refillSecondaryColors = false;

    /**
     * Intent extra key that carries the mode; a missing extra means ACTION_ADD.
     */
    public static String ACTIONS_ADD_OR_UPDATE = "pl.quavabex.geodriller.addOrUpdate";
    public static final int ACTION_ADD = 1;
    public static final int ACTION_UPDATE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chooser_action = getIntent().getIntExtra(ACTIONS_ADD_OR_UPDATE, ACTION_ADD);
        dbHelper = new DbHelper(this);
        // idChooser must run before modelChooser, which reads drillID or stratumID, and the layout
        // must be set before any findViewById below.
        idChooser(chooser_action);
        modelChooser(chooser_action);
        contentViewChooser(chooser_action);

        editDepth = (EditText) findViewById(R.id.depth);
        showChartFromDrill(drill);
        fillControlsOnScreen(drill, stratum);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Built after modelChooser because it needs both drill and stratum.
        depths = getDepths();
        // The listener is attached only after fillControlsOnScreen has set the depth text, so the
        // initial fill does not run the check or show a toast.
        editDepth.addTextChangedListener(depthChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the helper opened in onCreate.
        dbHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.options_for_strata, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Goes back to the drill list of the subject this drill belongs to.
                returnToDrills(drill.getSubject_id());
                retValue = true;
                break;
            case (R.id.menu_approve):
                saveAction(null);
                retValue = true;
                break;
            case (R.id.menu_return_to_main_menu):
                returnToMainMenu();
                retValue = true;
                break;
            case (R.id.menu_return_to_subjects):
                returnToSubjects();
                retValue = true;
                break;
            case (R.id.menu_additions):
                goToAdditions();
                retValue = true;
                break;
            case R.id.menu_delete:
                deleteAction(null);
                retValue = true;
                break;
            default:
                retValue = super.onOptionsItemSelected(item);

        }
        return retValue;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The items are captured here because the menu does not exist yet during onCreate, which
        // is why the enable and disable helpers check for null.
        menuApprove = menu.findItem(R.id.menu_approve);
        menuDelete = menu.findItem(R.id.menu_delete);
        switch (chooser_action) {
            case ACTION_ADD:
                // In add mode Approve stays disabled until a valid depth is typed, and Delete is
                // hidden because there is no saved record yet.
                disableMenuApprove();
                menuDelete.setVisible(false);
                break;
            case ACTION_UPDATE:
                enableMenuApprove();
                enableMenuDelete();
                break;
        }
        return true;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {
        // Skips the first event in update mode, which follows the spinner being filled and set to
        // the saved main colour.
        if (refillSecondaryColors) {
            fillSecondaryColorSpinner(id);
        }

        refillSecondaryColors = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    public void addProbe(View view) {
        Intent intent = new Intent(getApplicationContext(),
                ProbeController.class);
        intent.putExtra(ProbeController.ACTIONS_SHOW_ADD_OR_UPDATE, ProbeController.ACTION_ADD);
        // Passes the current stratum's id so the probe is attached to it.
        intent.putExtra(DrillsShow.SEARCHED_RECORD_ID, stratum.getId());
        startActivity(intent);
    }

    public void deleteAction(View view) {
            stratum.delete(stratum.getId());
            // After deleting, a fresh add screen is opened for the same drill.
            openStratumAdd(drill);
    }

    public void saveAction(View view) {
        // Copies every control into the model before saving, then opens a new add screen for the
        // same drill.
        stratum = updateStratumFromScreenControls(stratum);
        stratum.save();
        openStratumAdd(drill);
    }

    private void checkVisibilityOfSaveButton() {
        try {
            // new Float parses the text; an empty or non-numeric entry throws and lands in the
            // catch below.
            Float depth = new Float(editDepth.getText().toString());

            // Zero or negative depths never enable Approve. depths holds every other stratum of
            // the drill.
            if (depth > 0.0f) {
                // Float.equals compares exact values, so typing "2.50" when another stratum is at
                // 2.5 is refused, since both parse to the same float.
                if (depths.contains(depth)) {
                    Toast.makeText(this, "Taki sp\u0105g ju\u017c istnieje...", Toast.LENGTH_SHORT).show();
                    disableMenuApprove();
                } else {
                    enableMenuApprove();
                }
            } else {
                disableMenuApprove();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Nie wygl\u0105da na liczb\u0119", Toast.LENGTH_SHORT).show();
            disableMenuApprove();
        }
    }

    private void contentViewChooser(int action) {
        switch (action) {
            case ACTION_ADD:
                setContentView(R.layout.add_stratum);
                // Called from onCreate the menu items are still null, so these branches do nothing
                // there and onPrepareOptionsMenu sets the real state.
                if (menuApprove != null) {
                    disableMenuApprove();
                }
                break;
            case ACTION_UPDATE:
                setContentView(R.layout.update_stratum);
                if (menuApprove != null) {
                    enableMenuApprove();
                }
                break;
        }
    }

    private void disableMenuApprove() {
        if (menuApprove != null) {
            menuApprove.setEnabled(false);
        }
    }

    private void disableMenuDelete() {
        if (menuDelete != null) {
            menuDelete.setEnabled(false);
        }
    }

    private void enableMenuApprove() {
        if (menuApprove != null) {
            menuApprove.setEnabled(true);
        }
    }

    private void enableMenuDelete() {
        if (menuDelete != null) {
            menuDelete.setEnabled(true);
        }
    }

    private void fillControlsOnScreen(Drill drill, Stratum stratum) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Spinner spGround = (Spinner) findViewById(R.id.spGround);
        Spinner spHumidity = (Spinner) findViewById(R.id.spHumidity);
        Spinner spConcentration = (Spinner) findViewById(R.id.spConcentration);

        Spinner spMainColor = (Spinner) findViewById(R.id.spMainColor);
        spMainColor.setOnItemSelectedListener(this);

        spGround.setAdapter(prepareAdapterForSpinner(prepareCursorForSpinner(db, "grounds",
                DbHelper.COLUMNS_IN_GROUNDS), "title"));
        spHumidity.setAdapter(prepareAdapterForSpinner(prepareCursorForSpinner(db, "humidity",
                DbHelper.COLUMNS_IN_HUMIDITY), "title"));
        spConcentration.setAdapter(prepareAdapterForSpinner(prepareCursorForSpinner(db, "concentrations",
                DbHelper.COLUMNS_IN_CONCENTRATIONS), "title"));
        spMainColor.setAdapter(prepareAdapterForSpinner(prepareCursorForSpinner(db, "main_colors",
                DbHelper.COLUMNS_IN_MAIN_COLORS), "title"));

        // Only a stored record, with a positive id, has selections to restore.
        if (stratum.getId() > 0) {
            // The main colour is found from the saved secondary colour, selected first, then read
            // back so the secondary spinner is filled with just that colour's options before its
            // saved value is selected.
            setSpinnerAtPosition(spMainColor, getMainColorIDFromSecondaryColorID(stratum.getSecondary_color_id()));
            Spinner spSecondaryColor = fillSecondaryColorSpinner(getMainColorIDFromSpinner());
            setSpinnerAtPosition(spGround, stratum.getGround_id());
            setSpinnerAtPosition(spHumidity, stratum.getHumidity_id());
            setSpinnerAtPosition(spConcentration, stratum.getConcentration_id());
            setSpinnerAtPosition(spSecondaryColor, stratum.getSecondary_color_id());
        }

        TextView subjectTextView = (TextView) findViewById(R.id.subjectTextView);
        EditText mirrorDrill = (EditText) findViewById(R.id.mirrorDrill);
        EditText mirrorStable = (EditText) findViewById(R.id.mirrorStable);
        EditText description = (EditText) findViewById(R.id.description);

        subjectTextView.setText(drill.getTitle());

        // A depth of zero or less leaves the field empty, so a new stratum shows a blank depth
        // instead of a number.
        if (stratum.getDepth() > 0.0f) {
            editDepth.setText(String.valueOf(stratum.getDepth()));
        }
        mirrorDrill.setText(String.valueOf(stratum.getMirror_drill()));
        mirrorStable.setText(String.valueOf(stratum.getMirror_stable()));
        description.setText(stratum.getDescription());
    }

    private Spinner fillSecondaryColorSpinner(long mainColorID) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only secondary colours whose main_color_id matches the given main colour are listed.
        Cursor cursor = db.query("secondary_colors",
                DbHelper.COLUMNS_IN_SECONDARY_COLORS, "main_color_id=?",
                new String[]{String.valueOf(mainColorID)}, null, null, null);
        // The activity manages the cursor's lifecycle, so it is not closed here.
        startManagingCursor(cursor);
        Spinner spSecondaryColor = (Spinner) findViewById(R.id.spSecondaryColor);
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item, cursor,
                new String[]{"title"},
                new int[]{android.R.id.text1});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSecondaryColor.setAdapter(adapter);
        return spSecondaryColor;
    }

    private LinkedList<Float> getDepths() {
        Stratum[] recoveredStrata = drill.getArrayOfStrata();
        LinkedList<Float> depths = new LinkedList<Float>();
        for (Stratum recoveredStratum : recoveredStrata) {
            // The stratum being edited is left out, so in update mode keeping its own depth is not
            // taken as a duplicate.
            if (recoveredStratum.getId() != stratum.getId())
                depths.add(recoveredStratum.getDepth());
        }
        return depths;
    }

    private long getMainColorIDFromSecondaryColorID(long secondaryColorID) {
        SecondaryColor secondaryColor = new SecondaryColor(this);
        // Loads the secondary colour record to read which main colour it belongs to.
        secondaryColor.findById(secondaryColorID);
        return secondaryColor.getMain_color_id();
    }

    private long getMainColorIDFromSpinner() {
        Spinner spMainColor = (Spinner) findViewById(R.id.spMainColor);

        // Spinners backed by a cursor adapter report the row's _id as the item id, so this is the
        // main colour's database id.
        return spMainColor.getSelectedItemId();
    }

    public void goToAdditions() {
        Intent intent = new Intent(getApplicationContext(), Additions.class);
        intent.putExtra(GeoDriller.DRILL_ID, drill.getId());
        startActivity(intent);
    }

    private void idChooser(int action) {
        switch (action) {
            case ACTION_ADD:
                drillID = getIntent().getLongExtra(DrillsShow.SEARCHED_RECORD_ID, 0L);
                // In add mode the first main-colour selection must fill the secondary spinner,
                // since nothing else does.
                refillSecondaryColors = true;
                break;
            case ACTION_UPDATE:
                stratumID = getIntent().getLongExtra(DrillsShow.SEARCHED_RECORD_ID, 0L);
                break;
        }
    }

    private void modelChooser(int action) {
        switch (action) {
            case ACTION_ADD:
                // A new stratum gets only its drill id here; every other value comes from the
                // screen on save.
                drill = new Drill(this);
                drill.findById(drillID);
                stratum = new Stratum(this);
                stratum.setDrill_id(drill.getId());
                break;
            case ACTION_UPDATE:
                stratum = new Stratum(this);
                stratum.findById(stratumID);
                // In update mode the drill is reached through the stratum's drill id.
                drill = stratum.getParentDrill(stratum.getDrill_id());
                break;
        }
    }

    private Cursor prepareCursorForSpinner(SQLiteDatabase db, String table,
                                           String[] columns) {
        Cursor cursor = db.query(table, columns, null, null, null, null, null);
        startManagingCursor(cursor);
        return cursor;
    }

    private void returnToDrills(long subjectID) {
        Intent intent = new Intent(getApplicationContext(), DrillsShow.class);
        intent.putExtra(SubjectsShow.SEARCHED_RECORD_ID, subjectID);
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

    private void showChartFromDrill(Drill drill) {
        final Stratum[] recoveredStrata = drill.getArrayOfStrata();
        final LinearLayout ll_chart = (LinearLayout) findViewById(R.id.chartContainer);
        final Chart chart;

        // orientation check
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            chart = new Chart(this, recoveredStrata, true);
        } else {
            chart = new Chart(this, recoveredStrata, false);
        }

        // Clearing first keeps a single chart in the container.
        ll_chart.removeAllViews();
        ll_chart.addView(chart);
    }

    private Stratum updateStratumFromScreenControls(Stratum stratum) {
        Spinner spGround = (Spinner) findViewById(R.id.spGround);
        Spinner spHumidity = (Spinner) findViewById(R.id.spHumidity);
        Spinner spConcentration = (Spinner) findViewById(R.id.spConcentration);
        Spinner spSecondaryColor = (Spinner) findViewById(R.id.spSecondaryColor);

        // Each selected item id is the row's _id from its lookup table.
        stratum.setGround_id(spGround.getSelectedItemId());
        stratum.setHumidity_id(spHumidity.getSelectedItemId());
        stratum.setConcentration_id(spConcentration.getSelectedItemId());
        stratum.setSecondary_color_id(spSecondaryColor.getSelectedItemId());

        EditText mirrorDrill = (EditText) findViewById(R.id.mirrorDrill);
        EditText mirrorStable = (EditText) findViewById(R.id.mirrorStable);
        EditText description = (EditText) findViewById(R.id.description);

        // Any field that does not parse is stored as 0.0.
        stratum.setDepth(getFloatFromEditText(editDepth));
        stratum.setMirror_drill(getFloatFromEditText(mirrorDrill));
        stratum.setMirror_stable(getFloatFromEditText(mirrorStable));
        stratum.setDescription(description.getText().toString());
        // Marks the record as changed for sending.
        stratum.setTo_send(true);

        return stratum;
    }

    private Float getFloatFromEditText(EditText editText) {
        Float value;

        try {
            value = new Float(editText.getText().toString());
        } catch (NumberFormatException e) {
            // For example an empty mirror field gives 0.0 instead of an exception.
            value = 0.0f;
        }

        return value;
    }

    private void openStratumAdd(Drill drill) {
        Intent intent = new Intent(getApplicationContext(), StratumController.class);
        intent.putExtra(SubjectsShow.SEARCHED_RECORD_ID, drill.getId());
        intent.putExtra(ACTIONS_ADD_OR_UPDATE, ACTION_ADD);
        startActivity(intent);
    }

    private void setSpinnerAtPosition(Spinner spinner, long idRecord) {
        // Each row's _id is compared with the wanted id; with no match the selection stays as it
        // was, and with duplicates the last matching row wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            // A cursor adapter's item is its cursor moved to that position.
            Cursor c = (Cursor) spinner.getItemAtPosition(i);

            int index = c.getColumnIndex("_id");
            long id = c.getLong(index);

            if (id == idRecord) {
                spinner.setSelection(i);
            }
        }
    }

    /**
     * Re-checks the depth after every edit, enabling or disabling Approve.
     */
    private TextWatcher depthChangeListener = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            checkVisibilityOfSaveButton();

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // not used
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // not used
        }
    };

    /**
     * Shows the given column of each row in the spinner and its drop-down.
     */
    private SimpleCursorAdapter prepareAdapterForSpinner(Cursor cursor, String column) {
        SimpleCursorAdapter arrayAdapter = new SimpleCursorAdapter(this,
                android.R.layout.simple_spinner_item, cursor,
                new String[]{column}, new int[]{android.R.id.text1});
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        return arrayAdapter;
    }
}
