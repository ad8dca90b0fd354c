/*
 * Preference screen built from R.xml.preferences, plus a static accessor that other classes use to
 * read the configured server URL. getUrlForServer takes the key name from the url_for_server
 * string resource and reads that key from the default SharedPreferences. If the key is unset, it
 * falls back to GeoDriller.URL_FOR_SERVER. It needs GeoDriller's static context to be set already.
 * The Up button opens GeoDrillerActivity.
 */
package pl.quavabex.geodriller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MenuItem;

public class PreferencesManipulator extends PreferenceActivity{
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    addPreferencesFromResource(R.xml.preferences);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.returnToMainMenu();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	  
	public static String getUrlForServer(){
	    Context context = GeoDriller.getAppContext();
		String keyForUrlForServer = context.getResources().getString(R.string.url_for_server);
		String defaultUrl = GeoDriller.URL_FOR_SERVER;
		return PreferenceManager.getDefaultSharedPreferences(context).getString(keyForUrlForServer, defaultUrl);
	}
	
	
	//privates methods
	private void returnToMainMenu() {
		Intent intent = new Intent(getApplicationContext(), GeoDrillerActivity.class);  
		this.startActivity(intent);
	}
}
