/*
 * Shows the data-exchange choices: uploading drills, downloading evidents, and downloading drills
 * after a confirmation dialog. Each public handler takes a View, the signature Android requires
 * for click handlers named in a layout, and forwards to a private method that starts the target
 * activity. The Up button returns to ActivityChooser.
 */
package pl.quavabex.geodriller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

public class ExchangeChooser extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exchange_chooser);
		// Enables the Up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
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

    public void sendData(View v) {
			this.goToUploadDrills();			
    }

    public void downloadEvidents(View v) { 
			this.goToDownloadEvidents();
    }

	/**
	 * Downloading drills first shows a warning dialog, and only the positive button starts
	 * DownloadDrillActivity.
	 */
	public void downloadDrills(View v) {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(this);

			builder.setMessage(R.string.message_download_drills_attention)
					.setTitle(R.string.title_dialog_attention);

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
		 					Intent i = new Intent(getApplicationContext(), DownloadDrillActivity.class);
							startActivity(i);
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						// This listener is empty, so pressing cancel only dismisses the dialog.
						public void onClick(DialogInterface dialog, int id) {
						}
					});
			AlertDialog dialog;
			dialog = builder.create();

			dialog.show();

    }

    
	//private metody
	private void returnToMainMenu() {
		Intent intent = new Intent(getApplicationContext(), ActivityChooser.class);
		this.startActivity(intent);
	}
	
	
    private void goToDownloadEvidents() {
    	Intent i = new Intent(getApplicationContext(), DownloadEvidents.class);
		this.startActivity(i);
	} 
    
	private void goToUploadDrills() {
		Intent i = new Intent(getApplicationContext(), UploadDrills.class);
		this.startActivity(i);
	}
}
