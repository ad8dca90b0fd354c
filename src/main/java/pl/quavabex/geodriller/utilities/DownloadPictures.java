package pl.quavabex.geodriller.utilities;

import android.os.AsyncTask;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

import pl.quavabex.geodriller.DownloadEvidents;
import pl.quavabex.geodriller.GeoDriller;
import pl.quavabex.geodriller.R;
import pl.quavabex.geodriller.models.Ground;

/*
 * Pobiera z serwera brakujące obrazki szrafur gruntów i zapisuje je w lokalnej
 * bazie danych. Całą pracę wykonuje w tle wewnętrzna klasa DownloadPicture
 * (AsyncTask): doInBackground pobiera obrazki, onPostExecute pokazuje wynik.
 */

public class DownloadPictures {
	private final String MARKER = "DownloadPictures";
	private EndDownloadDecider endDecider;
	private DownloadEvidents downloadEvidents;

	public DownloadPictures(DownloadEvidents downloadEvidents,
			EndDownloadDecider endDecider) {
		this.endDecider = endDecider;
		this.downloadEvidents = downloadEvidents;
		// Construction starts the background download at once. AsyncTask.execute must be called on
		// the UI thread.
		download();
	}

	private void download() {
		new DownloadPicture().execute();
	}
	
/*
 * Ściąga wskazane zdjęcie i zwraca jego zawartość jako tablicę bajtów.	
 */
	private byte[] getRemoteImage(String urlStr) throws IOException {
		byte[] image;
		URL pictureURL;
		InputStream is;

		pictureURL = new URL(urlStr);
		is = (InputStream) pictureURL.getContent();
		try {
			image = IOUtils.toByteArray(is);
		} finally {
			is.close();
		}
		return image;
	}
	
	/*
	 * Zapisuje tablicę bajtów jako obrazek gruntu o podanym id.
	 */
		private boolean insertBytesIntoBlobField(long id, byte[] pictureData) {
			// Returns true only when a ground with this id exists and save reports a positive row
			// id.
			boolean result = false;
			
			Ground ground = new Ground(downloadEvidents);
			ground.findById(id);
			if(ground.getId() > 0) {
				ground.setPicture(pictureData);
				if (ground.save() > 0L) {
					result = true;
				}
			}
			return result;
		}
	
	
	private void showSuccessOrFail() {
		// Every finished task calls this. The dialog appears only when the decider reports that
		// all models have a result.
		if (endDecider.isEnd()) {
			downloadEvidents.setProgressBarIndeterminateVisibility(false);
			if (endDecider.isPass()) {
				downloadEvidents
						.showSuccessDialog("Dane zostały wymienione z serwerem poprawnie.");
			} else {
				downloadEvidents
						.showFailDialog("Nastąpił błąd w wymianie danych z serwerem!");
			}
		}
	}

	private class IdAndPicture {
		public long id;
		public byte[] picture;

		public IdAndPicture(long id, byte[] picture) {
			this.id = id;
			this.picture = picture;
		}
	}

	private class DownloadPicture extends AsyncTask<Void, Void, Result> {

		/*
		 * doInBackground wykonuje całą operację pobierania zdjęć szrafur. Parametry
		 * Void oznaczają, że nie ma tu żadnych parametrów
		 */
		@Override
		protected Result doInBackground(Void... arg0) {
			// Starts as success; later failures overwrite the outcome.
			Result result = new Result();
			result.setSuccess("ściąganie szrafur powiodło się");

			// One Ground instance is reused, and findById reloads its fields on every pass.
			Ground ground = new Ground(downloadEvidents);
			ArrayList<Long> ids = ground.getAllIds();
			
			for(Long id : ids) {
				ground.findById(id);
				// Grounds that already hold a picture are skipped, so a repeated run downloads
				// only the missing ones.
				if(ground.getPicture() != null) {
					continue;
				} else {
					// The path is appended to the server URL with no separator added.
					String picturePath = GeoDriller.getUrlForServer() + ground.getPicture_path();
					byte[] picture;
					try {
						picture = getRemoteImage(picturePath);
					} catch (IOException e) {
						e.printStackTrace();
						// The first network error stops the loop. Pictures already stored are
						// kept, and the remaining grounds stay without one.
						result.setError("Błąd w ściąganiu danych z serwera. ", e);
						return result;
					}
					
					ground.setPicture(picture);
					ground.update();
					
					// A failed save marks the result false, but the loop continues with the next
					// ground.
					if(ground.isEmpty()) {
						result.setResult(false);
						result.setDescription("Nie udało się zapisać obrazka w lokalnej bazie danych");
					}
				}
			}
			return result;
		}

		/*
		 * onPostExecute wykonuje się po metodzie doInBackground, parametr result to obiekt
		 * zwracany przez tę metodę. Tu informuję, czy się udało ściągnąć.
		 */

		@Override
		protected void onPostExecute(Result result) {

			// Recorded before showSuccessOrFail so the decider counts this result when judging the
			// end.
			endDecider.putResult(DownloadPictures.class, result.getResult());
			TextView txPictures = (TextView) downloadEvidents
					.findViewById(R.id.txPictures);
			if (result.getResult()) {
				downloadEvidents.fillTxControlWithDone(txPictures, 
						result.getDescription());
			} else {
				downloadEvidents.fillTxControlWithFail(txPictures, 
						result.getDescription());
			}
			showSuccessOrFail();

		}
	}
	


}
