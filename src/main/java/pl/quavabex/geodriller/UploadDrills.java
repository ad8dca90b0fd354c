/*
 * Uploads every locally stored drill to a JSON-RPC server while showing a flipping progress
 * screen, then reports the outcome. onCreate sets up the window, the action bar and the flipper,
 * then starts the UploadDrill task. The task's background step sends drills one at a time and
 * marks each accepted drill as no longer pending. Its UI step rewrites the drills label, swaps the
 * icon beside it and opens a dialog. Dialog buttons and the action bar's home item leave by
 * starting ExchangeChooser, or run the upload again by starting a new UploadDrills.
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

import java.util.ArrayList;

import org.alexd.jsonrpc.JSONRPCClient;
import org.alexd.jsonrpc.JSONRPCException;
import org.json.JSONObject;

import pl.quavabex.geodriller.models.Drill;
import pl.quavabex.geodriller.utilities.JsonClient;
import pl.quavabex.geodriller.utilities.ResponseFromServer;
import pl.quavabex.geodriller.utilities.Result;

public class UploadDrills extends Activity {
    private final String MARKER = UploadDrills.class.getSimpleName();
    public static final String MESSAGE_JOB_DONE = "zrobione ";
    public static final String MESSAGE_JOB_FAIL = "(nie udało sie wymienić danych!) ";
    public static final String MESSAGE_SUCCESS = "Dane zostały wymienione z serwerem poprawnie.";
    public static final String MESSAGE_FAIL = "Nastąpił błąd w wymianie danych z serwerem!";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because the framework rejects window feature requests
        // once content is set, and the indeterminate spinner shown below needs this feature.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.upload_drills);

        initializeActionBar();

        // The spinner stays on until onPostExecute turns it off.
        setProgressBarIndeterminateVisibility(true);

        final ViewFlipper mFlipper = (ViewFlipper) findViewById(R.id.flipper);

        // The flipper keeps cycling its children with fades for as long as the screen is shown, so
        // something moves while the task runs.
        mFlipper.startFlipping();
        mFlipper.setInAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
        mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));

        // A retry from the fail dialog starts a new UploadDrills, whose onCreate runs a fresh
        // task.
        new UploadDrill().execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean back;

        // The home item is the up arrow enabled in initializeActionBar; it is consumed here, and
        // every other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                returnToExchangeChooser();

                back = true;
                break;

            default:
                back = super.onOptionsItemSelected(item);
        }

        return back;
    }

    /**
     * Sends drills off the UI thread and hands a Result to onPostExecute on the UI thread; the
     * result starts as success and turns false on the first rejected drill or on any exception.
     */
    private class UploadDrill extends AsyncTask<Void, Void, Result> {
        @Override
        protected Result doInBackground(Void... voids) {
            Result result = new Result();
            result.setResult(true);
            JSONRPCClient client = JsonClient.getClient();

            try {
                String methodName = "add_drill";
                Drill drill = new Drill(UploadDrills.this);
                // The ids come from Drill.getAllIds; with no ids the loop does nothing and the
                // result stays a success.
                ArrayList<Long> ids = drill.getAllIds();
                Drill one;
                JSONObject response;
                ResponseFromServer responseFromServer;
                JSONObject parameters;

                // Each drill is reloaded by id, turned into JSON and sent as a string argument to
                // add_drill. Example: ids [3, 5] where 3 passes and 5 fails leave drill 3 saved
                // with to_send false, and a false result carrying the server description for 5.
                for (Long id : ids) {
                    one = new Drill(UploadDrills.this);
                    one.findById(id);
                    parameters = one.getJsonObject();
                    response = client.callJSONObject(methodName, parameters.toString());
                    responseFromServer = new ResponseFromServer(response);

                    // Only an accepted drill is marked as sent and saved; the first rejection
                    // stops the loop, so drills after it are not sent in this run.
                    if (responseFromServer.isPass()) {
                        one.setTo_send(false);
                        one.save();
                    } else {
                        result.setResult(false);
                        result.setDescription(responseFromServer.toString());
                        break;
                    }
                }
            } catch (JSONRPCException e) {
                e.printStackTrace();
                String description = getResources().getString(R.string.message_error_upload_drills);
                result.setError(description, e);
            } catch (Exception e) {
                result.setError(e.toString(), e);
            }

            return result;
        }

        /**
         * Runs on the UI thread, so it can touch views; both branches stop the spinner, prefix the
         * drills label and open a dialog.
         */
        @Override
        protected void onPostExecute(Result result) {
            setProgressBarIndeterminateVisibility(false);
            TextView txDrills = (TextView) findViewById(R.id.txDrills);

            if (result.getResult()) {
                String message = getResources().getString(R.string.message_success_upload_drills);
                fillTxControlWithDone(txDrills, message);
                showSuccessDialog(message);
            } else {
                // The failure text appears in the label and again after the localised error text
                // in the dialog.
                fillTxControlWithFail(txDrills, result.getDescription());
                String message = getResources().getString(R.string.message_error_upload_drills);
                showFailDialog(message + " " + result.getDescription());
            }
        }
    }

    /**
     * Marks a label as done: the icon before it becomes a check, and MESSAGE_JOB_DONE is prepended
     * to the label text.
     */
    public void fillTxControlWithDone(TextView txControl) {
        changeIconToPass(txControl);
        txControl.setText(MESSAGE_JOB_DONE + txControl.getText());
    }

    /**
     * Example: label "Drills" with message "ok" becomes "(ok) Drills"; a second call stacks
     * another prefix.
     */
    public void fillTxControlWithDone(TextView txControl, String message) {
        changeIconToPass(txControl);
        txControl.setText("(" + message + ") " + txControl.getText());
    }

    /**
     * Works like the done variant, using the error icon and MESSAGE_JOB_FAIL.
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
     * Retry opens a new UploadDrills, which uploads again from onCreate; cancel goes to
     * ExchangeChooser.
     */
    public void showFailDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.title_dialog_fail);
        builder.setMessage(message);

        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                returnToUploadDrills();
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
     * The only button leads to ExchangeChooser.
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

    private void changeIconOnView(ImageView imageView, int iconResource) {
        imageView.setImageDrawable(this.getResources().getDrawable(iconResource));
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
     * Returns the child at the base view's index plus offset in the same parent; with -1 that is
     * the view just before it. The parent must be a ViewGroup and that neighbour an ImageView, or
     * the casts fail; a base view at index 0 gives a null neighbour.
     */
    private ImageView findNeighbourView(View baseView, int offset) {
        ViewGroup parent = (ViewGroup) baseView.getParent();
        ImageView imageView = (ImageView) parent.getChildAt(parent.indexOfChild(baseView) + offset);
        return imageView;


    }

    /**
     * Sets tab navigation with the title and the up arrow; the up arrow arrives as
     * android.R.id.home in onOptionsItemSelected.
     */
    private ActionBar initializeActionBar() {
        final ActionBar actionBar = getActionBar();

        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        return actionBar;
    }

    /**
     * Starts the chooser without finishing this activity, so this activity stays beneath it on the
     * back stack.
     */
    private void returnToExchangeChooser() {
        Intent intent = new Intent(getApplicationContext(), ExchangeChooser.class);

        startActivity(intent);
    }

    private void returnToUploadDrills() {
        Intent intent = new Intent(getApplicationContext(), UploadDrills.class);

        startActivity(intent);
    }
}
