package pl.quavabex.geodriller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Main menu: subjects and the exchange with the server. The public methods taking a View are the
 * layout's onClick handlers.
 */
public class ActivityChooser extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooser);
	}

	public void goToSubjects(View view) {
		startActivity(new Intent(getApplicationContext(), SubjectsShow.class));
	}

	public void goToExchangeChooser(View view) {
		startActivity(new Intent(getApplicationContext(), ExchangeChooser.class));
	}
}
