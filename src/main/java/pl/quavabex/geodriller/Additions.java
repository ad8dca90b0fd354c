/*
 * Edits the X, Y, H and Km coordinate values tied to one drill, whose id arrives as an intent
 * extra. onCreate binds the four text fields, then looks up a stored Coordinate for that drill and
 * either shows its values or stamps the drill id onto a new one. The approve item parses the
 * fields, saves the coordinate and opens StratumController in add mode. The action-bar home arrow
 * opens the same screen without saving, and the other menu item opens ActivityChooser.
 */
package pl.quavabex.geodriller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import pl.quavabex.geodriller.models.Coordinate;

public class Additions extends Activity {
    public static final String MARKER = "Additions";
    private Coordinate coordinate;
    TextView tvX, tvY, tvKm, tvH;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.additions);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setControlNames();

        // A missing extra gives 0L, and that id is still used for the lookup and later stored on a
        // new coordinate.
        Long drillId = getIntent().getLongExtra(GeoDriller.DRILL_ID, 0L);

        coordinate = new Coordinate();

        // On a match the stored values are shown; otherwise the drill id is set now so a later
        // save links the new coordinate to this drill.
        if(coordinate.findByDrillId(drillId)){
            fillControlsOnScreen();
        }else{
            coordinate.setDrillId(drillId);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_for_additions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ifEventHandled;

        switch (item.getItemId()){
            case R.id.menu_approve:
                saveAdditions();
                ifEventHandled = true;
                break;
            case R.id.menu_return_to_main_menu:
                returnToMainMenu();
                ifEventHandled = true;
                break;
            // The Up arrow leaves without saving, so any typed values are discarded.
            case android.R.id.home:
                returnToStratumController(coordinate.getDrillId());
                ifEventHandled = true;
                break;
            default:
                ifEventHandled = super.onOptionsItemSelected(item);
                break;
        }

        return ifEventHandled;
    }

    /**
     * Runs only after findByDrillId reports a match, and calls toString on each getter result.
     */
    private void fillControlsOnScreen(){
        tvX.setText(coordinate.getX().toString());
        tvY.setText(coordinate.getY().toString());
        tvH.setText(coordinate.getH().toString());
        tvKm.setText(coordinate.getKm().toString());
    }

    /**
     * Turns field text into a number: "" gives 0.0 with no message, "12.5" gives 12.5, and "abc"
     * shows a long toast and gives 0.0.
     */
    private Double getProperDouble(String doubleInString){
        Double result = 0.0;

        if(!doubleInString.equals("")){
            try{
                result = Double.valueOf(doubleInString);
            }catch (NumberFormatException exc){
                Toast.makeText(this, "Złe dane do współrzędnych!", Toast.LENGTH_LONG).show();
            }
        }

        return result;
    }

    private void returnToMainMenu(){
        Intent intent = new Intent(getApplicationContext(), ActivityChooser.class);
        startActivity(intent);
    }

    /**
     * Starts a new StratumController on top of the stack without finishing this activity.
     */
    private void returnToStratumController(Long drillId){
        Intent intent = new Intent(getApplicationContext(), StratumController.class);
        // Chart opens the same screen with ACTION_UPDATE for this extra.
        intent.putExtra(StratumController.ACTIONS_ADD_OR_UPDATE, StratumController.ACTION_ADD);
        intent.putExtra(DrillsShow.SEARCHED_RECORD_ID, drillId);
        startActivity(intent);
    }

    /**
     * Blank or unparseable fields are stored as 0.0, so the save goes ahead even after an error
     * toast.
     */
    private void saveAdditions(){
        Double x, y, h, km;

        x = getProperDouble(tvX.getText().toString());
        y = getProperDouble(tvY.getText().toString());
        h = getProperDouble(tvH.getText().toString());
        km = getProperDouble(tvKm.getText().toString());

        coordinate.setX(x);
        coordinate.setY(y);
        coordinate.setH(h);
        coordinate.setKm(km);

        coordinate.save();

        returnToStratumController(coordinate.getDrillId());
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout.
     */
    private void setControlNames(){
        tvX = (TextView)findViewById(R.id.x);
        tvY = (TextView)findViewById(R.id.y);
        tvH = (TextView)findViewById(R.id.h);
        tvKm = (TextView)findViewById(R.id.km);
    }
}
