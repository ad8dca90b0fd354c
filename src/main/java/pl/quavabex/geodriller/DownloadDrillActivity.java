/*
 * Screen that downloads drills from the server in the background while a ViewFlipper cycles
 * through its children and the title bar shows an indeterminate spinner. onCreate starts one
 * DownloadDrillsTask, whose doInBackground calls DownloadDrills.getDrillsFromServer off the UI
 * thread and turns JSON-RPC and JSON errors into a failed Result. onPostExecute runs back on the
 * UI thread, marks the status text and the icon beside it, and opens a success or failure dialog.
 * The dialogs lead to ExchangeChooser, or restart this activity to try the download again.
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

import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONException;

import pl.quavabex.geodriller.utilities.DownloadDrills;
import pl.quavabex.geodriller.utilities.Result;

public class DownloadDrillActivity extends Activity {

	private static String MARKER = "DownloadDrillActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, otherwise the framework
		// throws. This feature is what lets setProgressBarIndeterminateVisibility show the
		// spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.download_drills);
		initializeActionBar();
		setProgressBarIndeterminateVisibility(true);
		ViewFlipper mFlipper = (ViewFlipper)findViewById(R.id.flipper);
		mFlipper.startFlipping();
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
		// The download runs off the UI thread; its Result comes back through onPostExecute.
		new DownloadDrillsTask().execute();
	}
	private ActionBar initializeActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		return actionBar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up starts ExchangeChooser with startActivity without finishing this activity, so
				// this screen stays on the back stack.
				returnToExchangeChooser();
				result = true;
				break;
			
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}
	private class DownloadDrillsTask extends AsyncTask<Void, Void, Result> {
	
		@Override
		protected Result doInBackground(Void... params) {
			// If getDrillsFromServer throws, result is never reassigned. This empty Result is then
			// the object that setMessageError fills in and returns.
			Result result = new Result();
			DownloadDrills downloadDrills = new DownloadDrills(DownloadDrillActivity.this);
			try {
				result = downloadDrills.getDrillsFromServer();
				// When the download reports failure without throwing, the Result from
				// DownloadDrills is returned unchanged, with whatever description it already
				// carries.
				if (result.getResult()) {
					String message = getResources().getString(R.string.message_success_download_drills);
					result.setSuccess(message);
				}
			} catch (JSONRPCException e) {
				// Only these two exception types become a failed Result; any other exception from
				// the download is not caught here.
				result = setMessageError(result, e);
			} catch (JSONException e) {
				result = setMessageError(result, e);
			}
			return result;
		}

		/**
		 * Changes and returns the same Result, passing the localized download error message and
		 * the exception to setError.
		 */
		private Result setMessageError(Result result, Exception e) {
			String message = getResources().getString(R.string.message_error_download_drills);
			result.setError(message, e);
			return result;
		}
		@Override
		protected void onPostExecute(Result result) {
			// onPostExecute runs on the UI thread, so it may touch views and show dialogs.
			TextView txDownloadDrill = (TextView)findViewById(R.id.txDownloadDrill);
			setProgressBarIndeterminateVisibility(false);
			if (result.getResult()){
				fillTxControlWithDone(txDownloadDrill);
				showSuccessDialog(result.getDescription());
			}
			else{
				fillTxControlWithFail(txDownloadDrill);
				showFailDialog(result.getDescription());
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
	public void fillTxControlWithDone(TextView txControl) {
		changeIconToPass(txControl);
		// The status word is placed in front, so the original label text stays after it.
		txControl.setText("zrobione " + txControl.getText());
	}
	public void fillTxControlWithFail(TextView txControl) {
		changeIconToFail(txControl);
		txControl.setText("(nie udało sie wymienić danych!) " + txControl.getText());
	}
	/**
	 * Returns the sibling at baseView's index plus offset within the same parent. With offset -1,
	 * the layout must put an ImageView right before the TextView, otherwise the cast fails; if
	 * baseView is the first child, getChildAt(-1) returns null.
	 */
	private ImageView findNeighbourView(View baseView, int offset) {
		ViewGroup parent = (ViewGroup)baseView.getParent();
		ImageView imageView = (ImageView)parent.getChildAt(parent.indexOfChild(baseView) + offset);
		return imageView;
	}
	private void returnToExchangeChooser() {
		Intent intent = new Intent(getApplicationContext(), ExchangeChooser.class);
		startActivity(intent);
	}
	/**
	 * Retry starts a new instance of this screen, which runs a fresh download; the current
	 * instance is not finished.
	 */
	private void returnToDownloadDrills() {
		Intent intent = new Intent(getApplicationContext(), DownloadDrillActivity.class);
		startActivity(intent);
	}
	private void returnToMainMenu() {
		Intent intent = new Intent(getApplicationContext(), ActivityChooser.class);
		startActivity(intent);
	}
	private void showFailDialog(String message) {
		// The builder takes the activity rather than the application context, because a dialog
		// needs an activity window to show in.
		AlertDialog.Builder builder = new AlertDialog.Builder(DownloadDrillActivity.this);
		builder.setTitle(R.string.title_dialog_fail);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				returnToDownloadDrills();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				returnToExchangeChooser();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	private void showSuccessDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(DownloadDrillActivity.this);
		builder.setTitle(R.string.title_dialog_success);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				returnToExchangeChooser();
			}
		});
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
