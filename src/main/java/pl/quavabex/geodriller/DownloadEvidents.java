/*
 * Downloads reference tables from a JSON-RPC server and reports each table's outcome on screen.
 * Creation shows a spinner and starts the flipper, then SetEvidentialToLoad calls the server's
 * unset_static_all method with the device serial. Only if that call succeeds are six
 * DownloadTableJSON tasks started: five for the evidential tables and one for subjects. Each task
 * records pass or fail in the shared endDecider and marks its row with an icon and a prefix. It
 * then may start the picture download once grounds is settled, and asks decideIfEnd whether every
 * job has finished so a final success or failure dialog can be shown.
 */
package pl.quavabex.geodriller;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;

import pl.quavabex.geodriller.enums.ExchangeStates;
import pl.quavabex.geodriller.models.Concentration;
import pl.quavabex.geodriller.models.Ground;
import pl.quavabex.geodriller.models.Humidity;
import pl.quavabex.geodriller.models.MainColor;
import pl.quavabex.geodriller.models.SecondaryColor;
import pl.quavabex.geodriller.models.Subject;
import pl.quavabex.geodriller.utilities.DownloadPictures;
import pl.quavabex.geodriller.utilities.EndDownloadDecider;
import pl.quavabex.geodriller.utilities.ExchangeConcentrations;
import pl.quavabex.geodriller.utilities.ExchangeGrounds;
import pl.quavabex.geodriller.utilities.ExchangeHumidities;
import pl.quavabex.geodriller.utilities.ExchangeMainColors;
import pl.quavabex.geodriller.utilities.ExchangeManipulator;
import pl.quavabex.geodriller.utilities.ExchangeSecondaryColors;
import pl.quavabex.geodriller.utilities.ExchangeSubjects;
import pl.quavabex.geodriller.utilities.JsonClient;
import pl.quavabex.geodriller.utilities.Result;

public class DownloadEvidents extends Activity {
	private final String MARKER = DownloadEvidents.class.getSimpleName();
	public static final String MESSAGE_JOB_DONE = "zrobione ";
	public static final String MESSAGE_JOB_FAIL = "(nie udało sie wymienić danych!) ";
	
	/**
	 * Shared by all table tasks and the picture download, and holds each job's state;
	 * startDownloadPicturesIfEligible and decideIfEnd read it after every table task finishes.
	 */
	private EndDownloadDecider endDecider = new EndDownloadDecider();
	private boolean goForDownloadPictures = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The indeterminate progress feature must be requested before setContentView, or the
		// window rejects it; the spinner it enables stays visible until decideIfEnd sees every job
		// ended.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.download_evidents);
		
		initializeActionBar();
		
		setProgressBarIndeterminateVisibility(true);
		
		ViewFlipper mFlipper = (ViewFlipper)findViewById(R.id.flipper);
		mFlipper.startFlipping();
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));

		// Table downloads are not started here but from SetEvidentialToLoad.onPostExecute, so they
		// run only after the server reset call has succeeded.
		new SetEvidentialToLoad().execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
			// The action bar's up arrow opens the exchange chooser.
			case android.R.id.home : {
				returnToExchangeChooser();
				result = true;
				break;
			}
			default : result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * Marks a row as done: switches the neighbouring icon to the check mark and prefixes the
	 * label, so a label reading X becomes "zrobione X".
	 */
	public void fillTxControlWithDone(TextView txControl) {
		changeIconToPass(txControl);
		txControl.setText(MESSAGE_JOB_DONE + txControl.getText());
	}
	
	/**
	 * Variant that puts the server's description in brackets; with message 12 and label X the text
	 * becomes "(12) X".
	 */
	public void fillTxControlWithDone(TextView txControl, String message) {
		changeIconToPass(txControl);
		txControl.setText("(" + message + ") " + txControl.getText());
	}
	
	/**
	 * Generic failure prefix, used when a task ended with no Result at all and for the pictures
	 * row when grounds failed.
	 */
	public void fillTxControlWithFail(TextView txControl) {
		changeIconToFail(txControl);
		txControl.setText(MESSAGE_JOB_FAIL + txControl.getText());
	}
	
	public void fillTxControlWithFail(TextView txControl, String errorMessage) {
		changeIconToFail(txControl);
		txControl.setText("(" + errorMessage + ") " + txControl.getText());
	}
	
	/**
	 * Retry starts a fresh instance of this activity, which repeats the server reset and every
	 * download; Cancel goes to the exchange chooser. It is shown for a task's exception as well as
	 * by decideIfEnd.
	 */
	public void showFailDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_dialog_fail);
		builder.setMessage(message);
		
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				returnToDownloadEvidents();
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				returnToExchangeChooser();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The only button leads back to the exchange chooser.
	 */
	public void showSuccessDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_dialog_success);
		builder.setMessage(message);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				returnToExchangeChooser();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Each row gets its own task and TextView, so results can arrive in any order; the
	 * manipulator's class is what identifies the job to endDecider.
	 */
	private void evidential() {
		new DownloadTableJSON((TextView)findViewById(R.id.txGrounds)).execute(new ExchangeGrounds(new Ground(this)));
		new DownloadTableJSON((TextView)findViewById(R.id.txHumidities)).execute(new ExchangeHumidities(new Humidity(this)));
		new DownloadTableJSON((TextView)findViewById(R.id.txConcentrations)).execute(new ExchangeConcentrations(new Concentration(this)));
		new DownloadTableJSON((TextView)findViewById(R.id.txMainColors)).execute(new ExchangeMainColors(new MainColor(this)));
		new DownloadTableJSON((TextView)findViewById(R.id.txSecondaryColors)).execute(new ExchangeSecondaryColors(new SecondaryColor(this)));
	}
	
	private void subjects() {
		new DownloadTableJSON((TextView)findViewById(R.id.txSubject)).execute(new ExchangeSubjects(new Subject(this)));
	}
	
	/**
	 * Does nothing until endDecider reports every job ended; then it hides the spinner and picks
	 * the success or error dialog by endDecider.isPass.
	 */
	private void decideIfEnd() {
		if (endDecider.isEnd()) {
			setProgressBarIndeterminateVisibility(false);
			if (endDecider.isPass()) {
				String message = getResources().getString(R.string.message_success_download);
				showSuccessDialog(message);
			} else {
				String message = getResources().getString(R.string.message_error_download);
				showFailDialog(message);
			}
		}
	}
	
	private void changeIconOnView(ImageView imageView, int iconResource) {
		imageView.setImageDrawable(getResources().getDrawable(iconResource));
	}
	
	private void changeIconToFail(View baseView) {
		ImageView imageView = findNeighbourView(baseView, -1);
		changeIconOnView(imageView, R.drawable.indicator_input_error);
	}
	
	private void changeIconToPass(View baseView) {
		ImageView imageView = findNeighbourView(baseView, -1);
		changeIconOnView(imageView, R.drawable.btn_check_buttonless_on);
	}
	
	/**
	 * Relies on the layout placing each status ImageView directly before its TextView in the same
	 * parent: offset -1 selects the previous child.
	 */
	private ImageView findNeighbourView(View baseView, int offset) {
		ViewGroup parent = (ViewGroup) baseView.getParent();
		ImageView imageView = (ImageView)parent.getChildAt(parent.indexOfChild(baseView) + offset);
		return imageView;
	}
	
	/**
	 * Sets tab navigation and the up arrow; the up arrow itself is handled in
	 * onOptionsItemSelected.
	 */
	private ActionBar initializeActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		return actionBar;
	}
	
	private void returnToExchangeChooser() {
		Intent intent = new Intent(getApplicationContext(), ExchangeChooser.class);
		startActivity(intent);
	}
	
	private void returnToDownloadEvidents() {
		Intent intent = new Intent(getApplicationContext(), DownloadEvidents.class);
		startActivity(intent);
	}
	
	/**
	 * Called after every table task. The flag makes the picture download start at most once, and
	 * only after grounds passed. When grounds is FAIL, pictures are marked FAIL once, without being
	 * attempted.
	 */
	private void startDownloadPicturesIfEligible() {
		if (endDecider.getGrounds() == ExchangeStates.PASS  && goForDownloadPictures) {
			new DownloadPictures(this, endDecider);
			goForDownloadPictures = false;
		}
		if (endDecider.getGrounds() == ExchangeStates.FAIL && goForDownloadPictures) {
			goForDownloadPictures = false;
			endDecider.setPictures(ExchangeStates.FAIL);
			// The pictures row gets the generic failure text, since no picture Result exists to
			// describe.
			TextView txPictures = (TextView)findViewById(R.id.txPictures);
			fillTxControlWithFail(txPictures);
		}
	}
	
	/**
	 * Resets server-side state for this device before any table is fetched; the call runs off the
	 * UI thread, and its Boolean decides in onPostExecute whether downloads start.
	 */
	private class SetEvidentialToLoad extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			boolean result = true;
			String methodName = "unset_static_all";
			JSONRPCClient client = JsonClient.getClient();
			try {
				// The device serial is sent as a JSON string; the response object is ignored, and
				// only a JSONRPCException counts as failure.
				client.callJSONObject(methodName, GeoDriller.getSerialInJSON().toString());
			} catch (JSONRPCException e) {
				e.printStackTrace();
				return false;
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				evidential();
				subjects();
			}
			else {
				// On this path no table task is started, so decideIfEnd is never reached.
				String message = getResources().getString(R.string.message_error_set_server);
				showFailDialog(message);
			}
		}
	}
	
	/**
	 * Fetches one table through an ExchangeManipulator; the TextView given at construction is the
	 * row that shows the outcome.
	 */
	private class DownloadTableJSON extends AsyncTask<ExchangeManipulator, Void, Result> {
		
		private TextView textView;
		
		public DownloadTableJSON(TextView textView) {
			super();
			this.textView = textView;
		}

		@Override
		protected Result doInBackground(ExchangeManipulator... exchangeManipulators) {
			Result result = null;
			try {
				// Only the first manipulator is used; every caller in evidential and subjects
				// passes exactly one.
				result = exchangeManipulators[0].getModelsFromServer();
			} catch (final Exception e) {
				// dialogs may only be shown from the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						showFailDialog(e.getMessage());
					}
				});
			}
			// Recorded on the background thread before onPostExecute runs, so this job's state is
			// already in endDecider when the later checks look. A null result, left by an
			// exception, counts as fail, as does a Result whose getResult is false.
			endDecider.putResult(exchangeManipulators[0].getClass(), result != null && result.getResult());
			return result;
		}
		
		@Override
		protected void onPostExecute(Result result) {
			// Null means an exception and gets the generic failure text; true shows the
			// description as done; false shows the description as the failure reason.
			if (result == null)
				fillTxControlWithFail(textView);
			else if (result.getResult())
				fillTxControlWithDone(textView, result.getDescription());
			else
				fillTxControlWithFail(textView, result.getDescription());
			
			// Runs before decideIfEnd, so the pictures FAIL state set there on a grounds failure
			// is already in endDecider when the end check runs.
			startDownloadPicturesIfEligible();
			decideIfEnd();
		}
	}
}
