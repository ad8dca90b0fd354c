/*
 * End-to-end tests of the dictionary download, the drill upload and the drill download against a
 * SurveyServer started on the server's data file before each test and stopped after it.
 * startServer writes the server's address into the shared preference that the settings screen
 * writes, so every screen reaches that server. The exchanges run in the background, so
 * dialogAtTheEnd idles the main looper and sleeps until the result dialog appears, and the
 * dialog's title tells success from failure. fieldDrill builds a drill with strata, a probe and
 * coordinates that the upload and download tests send and then compare.
 */
package pl.quavabex.geodriller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.quavabex.geodriller.Screens.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import java.io.File;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.quavabex.geodriller.models.Coordinate;
import pl.quavabex.geodriller.models.Drill;
import pl.quavabex.geodriller.models.Ground;
import pl.quavabex.geodriller.models.SecondaryColor;
import pl.quavabex.geodriller.models.Stratum;
import pl.quavabex.geodriller.models.Subject;
import survey.SurveyServer;

/** Jobs 3, 12 and 13 against the survey server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	/**
	 * The device serial under which the server is asked for received drills and synchronised
	 * tables; ExchangeRulesTest uses it too.
	 */
	static final String SERIAL = GeoDriller.getSerialNumber();
	private SurveyServer server;

	@Before
	public void startServer() throws Exception {
		// A new server for each test, stopped in stopServer, so drills uploaded in one test are
		// not seen in another.
		server = new SurveyServer(new File("stubs/server/data.json"), 0);
		pointAppAt("http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** What the settings screen stores for the server address. */
	static void pointAppAt(String url) {
		android.content.Context app = GeoDriller.getAppContext();
		// commit writes synchronously, so the address is stored before the next screen reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.url_for_server), url).commit();
	}

	/** Lets the background work run until the screen shows a dialog. */
	static AlertDialog dialogAtTheEnd() throws InterruptedException {
		// Up to 1000 rounds of 20 ms, about 20 seconds, before failing with "no dialog"; the
		// looper is idled each round so results posted by the background work reach the screen.
		for (int i = 0; i < 1000 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			idle();
			Thread.sleep(20);
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", dialog);
		return dialog;
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	private static ExchangeChooser exchange() {
		return open(ExchangeChooser.class, new Intent());
	}

	/**
	 * Returns the drawable resource the ImageView was set from, which tells whether a row shows
	 * the check icon or the error icon.
	 */
	private static int icon(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void downloadDictionariesSubjectsAndPictures() throws Exception {
		ExchangeChooser chooser = exchange();
		chooser.findViewById(R.id.btEvidents).performClick();
		DownloadEvidents download = follow(chooser, DownloadEvidents.class);
		AlertDialog dialog = dialogAtTheEnd();
		assertEquals("Sukces", title(dialog));

		// Each of the seven rows of the download screen must end with the check icon and a text
		// starting with "(".
		int[][] rows = {{R.id.iconGround, R.id.txGrounds}, {R.id.iconPictures, R.id.txPictures},
				{R.id.iconHumidities, R.id.txHumidities}, {R.id.iconConcentrations, R.id.txConcentrations},
				{R.id.iconMainColors, R.id.txMainColors}, {R.id.iconSecondaryColors, R.id.txSecondaryColors},
				{R.id.iconSubjects, R.id.txSubject}};
		for (int[] row : rows) {
			assertEquals(R.drawable.btn_check_buttonless_on, icon(download, row[0]));
			assertTrue(text(download, row[1]).startsWith("("));
		}

		// The dictionaries from the server file are then in the local tables: three grounds, Glina
		// among them with a picture, five secondary colours, and the subject "Most na Wiśle".
		Ground ground = new Ground(download);
		assertEquals(3, ground.getAllIds().size());
		assertTrue(ground.findByTitle("Glina"));
		assertNotNull(ground.getPictureInBitmap());
		assertEquals(5, new SecondaryColor(download).getAllIds().size());
		assertTrue(new Subject(download).findByTitle("Most na Wiśle"));
		assertTrue(server.isSynchronised(SERIAL, "secondary_colors"));

		// Confirming the success dialog returns to the exchange menu.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow(download, ExchangeChooser.class);
	}

	@Test
	public void stoppedServerEndsInTheFailDialog() throws Exception {
		// With the server stopped, the download ends in the failure dialog carrying the set-server
		// message, and confirming it starts DownloadEvidents again.
		server.stop();
		ExchangeChooser chooser = exchange();
		chooser.findViewById(R.id.btEvidents).performClick();
		DownloadEvidents download = follow(chooser, DownloadEvidents.class);
		AlertDialog dialog = dialogAtTheEnd();
		assertEquals("Niepowodzenie", title(dialog));
		assertEquals(download.getString(R.string.message_error_set_server), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		follow(download, DownloadEvidents.class);
	}

	/** A drill of subject 1 with two strata, a probe and its coordinates, dated as given. */
	static Drill fieldDrill(String title, String date) throws Exception {
		// Subject 1 is reused if it already exists, so two drills made in one test share one
		// subject.
		Subject subject = new Subject(GeoDriller.getAppContext());
		if (!subject.findById(1)) {
			subject = subject(1, "Obwodnica Kielc");
		}
		Drill drill = drill(subject, title);
		Stratum top = new Stratum(GeoDriller.getAppContext());
		// The 1.5 m stratum is reloaded by its id, given the parsed date and a drill mirror of
		// 1.2, and saved again; the 3.0 m stratum gets probe P1.
		top.findById(stratum(drill, 1.5f).getId());
		top.setDate_of_stratum(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date));
		top.setMirror_drill(1.2f);
		top.save();
		probe(stratum(drill, 3.0f), "P1", 2.0f);
		// The drill's coordinate is looked up by drill id, then x, y, h and km are set and saved.
		Coordinate coordinate = new Coordinate();
		coordinate.findByDrillId(drill.getId());
		coordinate.setX(5671234.5);
		coordinate.setY(7403222.0);
		coordinate.setH(212.4);
		coordinate.setKm(3.2);
		coordinate.save();
		// The drill is reloaded so the returned object carries the saved state, including the
		// to_send flag the upload test reads.
		drill.findById(drill.getId());
		return drill;
	}

	private UploadDrills upload() throws Exception {
		ExchangeChooser chooser = exchange();
		chooser.findViewById(R.id.btSend).performClick();
		return follow(chooser, UploadDrills.class);
	}

	@Test
	public void uploadDrillsWithStrataProbesAndCoordinates() throws Exception {
		Drill first = fieldDrill("W-1", "2020-05-04 10:11:12");
		fieldDrill("W-2", "2020-05-05 08:00:00");
		// A new drill is marked to send, and a successful upload must clear the flag.
		assertTrue(first.isTo_send());

		UploadDrills upload = upload();
		assertEquals("Sukces", title(dialogAtTheEnd()));
		assertEquals(R.drawable.btn_check_buttonless_on, icon(upload, R.id.iconDrill));

		// The server holds what arrived for this serial: two drills with W-1 first, its
		// coordinate, two strata with the 1.5 m one first and its date in the same format, and
		// probe P1 under the second stratum.
		JSONArray sent = server.getDrills(SERIAL);
		assertEquals(2, sent.length());
		JSONObject drill = sent.getJSONObject(0);
		assertEquals("W-1", drill.getString("title"));
		assertEquals(5671234.5, drill.getJSONObject("coordinate").getDouble("x"), 0);
		JSONArray strata = drill.getJSONArray("strata");
		assertEquals(2, strata.length());
		assertEquals("2020-05-04 10:11:12", strata.getJSONObject(0).getString("date_of_stratum"));
		assertEquals("P1", strata.getJSONObject(1).getJSONArray("probes").getJSONObject(0).getString("nr"));
		first.findById(first.getId());
		assertFalse(first.isTo_send());
	}

	@Test
	public void uploadRejectedForUnknownSubjectShowsWhy() throws Exception {
		// Subject 7 exists only locally, so the server rejects the drill: the failure dialog ends
		// with the unknown-subject message, the drill icon shows the error, the drill stays marked
		// to send and the server stores nothing.
		Drill orphan = drill(subject(7, "Temat lokalny"), "X-1");
		UploadDrills upload = upload();
		AlertDialog dialog = dialogAtTheEnd();
		assertEquals("Niepowodzenie", title(dialog));
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith("Taki temat nie istnieje."));
		assertEquals(R.drawable.indicator_input_error, icon(upload, R.id.iconDrill));
		orphan.findById(orphan.getId());
		assertTrue(orphan.isTo_send());
		assertEquals(0, server.getDrills(SERIAL).length());
	}

	@Test
	public void downloadReplacesLocalDrillsWithTheServers() throws Exception {
		// The drill is uploaded first, then every local drill of subject 1 is deleted and a drill
		// that exists only on the tablet is added.
		fieldDrill("W-1", "2020-05-04 10:11:12");
		upload();
		assertEquals("Sukces", title(dialogAtTheEnd()));
		Subject subject = new Subject(GeoDriller.getAppContext());
		subject.findById(1);
		for (Drill local : subject.getArrayOfDrills()) {
			local.delete(local.getId());
		}
		drill(subject, "tylko na tablecie");

		ExchangeChooser chooser = exchange();
		chooser.findViewById(R.id.btDownloadDrills).performClick();
		// The download button first asks for confirmation in a dialog titled "Uwaga"; reset clears
		// it so dialogAtTheEnd waits for the result dialog instead of returning this one.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Uwaga", title(confirm));
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
		DownloadDrillActivity download = follow(chooser, DownloadDrillActivity.class);
		AlertDialog end = dialogAtTheEnd();
		// The dialog's message is the assertion message, so a failure shows why the download
		// failed.
		assertEquals(shadowOf(end).getMessage().toString(), "Sukces", title(end));
		assertTrue(text(download, R.id.txDownloadDrill).startsWith("zrobione"));

		// Only the server's W-1 remains, so the download replaces the subject's local drills; it
		// arrives not marked to send, with its coordinate, both strata with date and mirror, and
		// probe P1.
		Drill[] drills = subject.getArrayOfDrills();
		assertEquals(1, drills.length);
		Drill drill = drills[0];
		assertEquals("W-1", drill.getTitle());
		assertFalse(drill.isTo_send());
		assertEquals(7403222.0, drill.getCoordinate().getY(), 0);
		Stratum[] strata = drill.getArrayOfStrata();
		assertEquals(2, strata.length);
		assertEquals("2020-05-04 10:11:12",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(strata[0].getDate_of_stratum()));
		assertEquals(1.2f, strata[0].getMirror_drill(), 0.001);
		assertEquals("P1", strata[1].getArrayOfProbes()[0].getNr());
	}
}
