/*
 * Start screen that sends the user onward: the layout's button calls goToMainMenu, which starts
 * ActivityChooser, and the options menu inflated from R.menu.preferences opens
 * PreferencesManipulator when its preferences item is chosen.
 */
package pl.quavabex.geodriller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Start screen. Its button leads to the main menu, and its options menu opens the settings.
 */
public class GeoDrillerActivity extends Activity {
	public static final String MARKER = "GeoDriller";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.preferences, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the preferences item as handled, and any other item id goes to the
		// superclass so the items it handles still work.
		if (item.getItemId() == R.id.preferences) {
			startActivity(new Intent(getApplicationContext(), PreferencesManipulator.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void goToMainMenu(View view) {
		startActivity(new Intent(getApplicationContext(), ActivityChooser.class));
	}
}
