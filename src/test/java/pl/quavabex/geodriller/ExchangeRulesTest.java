/*
 * Checks of the exchange layer without screens: how ResponseFromServer and CodeResolver read the
 * server's code field, how the table exchanges merge a server table into the local one, and how
 * EndDownloadDecider decides when a download is finished. The merge test serves its own JSON file
 * through a SurveyServer and points the app's server address at it with ExchangeTest.pointAppAt,
 * so getModelsFromServer reads that file. The server is stopped in a finally block so a failing
 * assertion does not leave it running.
 */
package pl.quavabex.geodriller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static pl.quavabex.geodriller.Screens.fromJson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.quavabex.geodriller.enums.ModelNames;
import pl.quavabex.geodriller.models.Ground;
import pl.quavabex.geodriller.models.Humidity;
import pl.quavabex.geodriller.models.MainColor;
import pl.quavabex.geodriller.utilities.CodeResolver;
import pl.quavabex.geodriller.utilities.DownloadPictures;
import pl.quavabex.geodriller.utilities.EndDownloadDecider;
import pl.quavabex.geodriller.utilities.ExchangeConcentrations;
import pl.quavabex.geodriller.utilities.ExchangeGrounds;
import pl.quavabex.geodriller.utilities.ExchangeHumidities;
import pl.quavabex.geodriller.utilities.ExchangeMainColors;
import pl.quavabex.geodriller.utilities.ExchangeSecondaryColors;
import pl.quavabex.geodriller.utilities.ExchangeSubjects;
import pl.quavabex.geodriller.utilities.ResponseFromServer;
import pl.quavabex.geodriller.utilities.Result;
import survey.SurveyServer;

/** The rules the exchange jobs rest on: server codes, the merge of a table, the end of a download. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRulesTest {
	/**
	 * TemporaryFolder gives each test a fresh directory, so the data.json written by serve does
	 * not outlive the test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Wraps a bare code in a JSON object under the key "code", the field ResponseFromServer reads.
	 */
	private static ResponseFromServer response(String code) throws Exception {
		return new ResponseFromServer(new JSONObject().put("code", code));
	}

	@Test
	public void serverCodesResolved() throws Exception {
		assertTrue(response("102299").isPass());

		// The code that CodeResolver reports as a warning about an empty subject table is not a
		// pass for ResponseFromServer, so a warning does not count as a pass.
		CodeResolver warning = new CodeResolver("201298");
		assertTrue(warning.isWarning() && warning.isTableEmpty());
		assertEquals(ModelNames.SUBJECT, warning.getTable());
		assertFalse(response("201298").isPass());

		// Codes the resolver does not recognise still give a failing response with a fixed
		// trailing message, and the assertion expects "999" as the reason for "302999".
		ResponseFromServer error = response("302152");
		assertTrue(error.isFail());
		assertTrue(error.getMessage().endsWith("Taki temat nie istnieje."));
		assertTrue(response("302102").isNeedModifying());
		assertTrue(response("302298").getMessage().endsWith("Nie rozpoznałem kodu z serwera"));
		assertTrue(response("302999").getMessage().endsWith("Nie rozpoznałem kodu z serwera"));
		assertEquals("999", new CodeResolver("302999").getReason());

		// A reply without a code field counts as a failure with the connection message rather than
		// throwing; a code string as short as "12" makes the CodeResolver constructor throw.
		ResponseFromServer noCode = new ResponseFromServer(new JSONObject().put("result", "ok"));
		assertTrue(noCode.isFail());
		assertEquals("Błędy na łączach. Nie rozpoznaję serwera.", noCode.getMessage());
		assertThrows(Exception.class, () -> new CodeResolver("12"));
	}

	/**
	 * Writes the given JSON to data.json, starts a SurveyServer on it and stores that server's
	 * address in the preferences, so the exchanges call it.
	 */
	private SurveyServer serve(String data) throws Exception {
		File file = folder.newFile("data.json");
		Files.write(file.toPath(), data.getBytes(StandardCharsets.UTF_8));
		SurveyServer server = new SurveyServer(file, 0);
		ExchangeTest.pointAppAt("http://127.0.0.1:" + server.getPort());
		return server;
	}

	@Test
	public void tableMergedWithTheServersAndEmptyTableReported() throws Exception {
		android.content.Context app = GeoDriller.getAppContext();
		// Local state before the merge: ground 1 under an old title, ground 9 that the server does
		// not have, and one humidity.
		fromJson(new Ground(app), "{id:1, title:'Piasek stary', abbreviation:'P', kind:'niespoisty', picture_path:'/p.png'}");
		fromJson(new Ground(app), "{id:9, title:'Torf', abbreviation:'T', kind:'organiczny', picture_path:'/t.png'}");
		fromJson(new Humidity(app), "{id:4, title:'mokry', abbreviation:'m'}");
		SurveyServer server = serve("{grounds: ["
				+ "{id:1, title:'Piasek drobny', abbreviation:'Pd', kind:'niespoisty', picture_path:'/p.png'},"
				+ "{id:2, title:'Glina', abbreviation:'G', kind:'spoisty', picture_path:'/g.png'}], humidities: [], main_colors: [{id:3, title:'żółty'}]}");
		try {
			Result grounds = new ExchangeGrounds(new Ground(app)).getModelsFromServer();
			assertTrue(grounds.getDescription(), grounds.getResult());
			Ground ground = new Ground(app);
			// After the merge the grounds table holds exactly the server's ids 1 and 2: ground 9
			// is gone, ground 1 took the server's title, and the server marks grounds as
			// synchronised for this device's serial.
			assertEquals(new HashSet<Long>(Arrays.asList(1L, 2L)), new HashSet<Long>(ground.getAllIds()));
			ground.findById(1);
			assertEquals("Piasek drobny", ground.getTitle());
			assertTrue(server.isSynchronised(ExchangeTest.SERIAL, "grounds"));

			Result humidities = new ExchangeHumidities(new Humidity(app)).getModelsFromServer();
			// An empty humidities array on the server gives a failed result with the no-data
			// message and leaves the local humidity in place.
			assertFalse(humidities.getResult());
			assertEquals("Na serwerze nie ma danych dla metody: get_humidities()", humidities.getDescription());
			assertEquals(1, new Humidity(app).getAllIds().size());

			// A table with a single record is read and saved as well.
			Result oneRecord = new ExchangeMainColors(new MainColor(app)).getModelsFromServer();
			assertTrue(oneRecord.getDescription(), oneRecord.getResult());
			assertTrue(new MainColor(app).findById(3));
		} finally {
			server.stop();
		}
	}

	@Test
	public void downloadEndsWhenEveryPartReportedAndPassesOnlyIfAllPassed() {
		// The six table exchanges; together with DownloadPictures they are the seven parts whose
		// results end a download.
		Class<?>[] tables = {ExchangeGrounds.class, ExchangeHumidities.class, ExchangeConcentrations.class,
				ExchangeMainColors.class, ExchangeSecondaryColors.class, ExchangeSubjects.class};
		EndDownloadDecider decider = new EndDownloadDecider();
		for (Class<?> table : tables) {
			decider.putResult(table, true);
		}
		// Six results without the pictures do not end the download.
		assertFalse("pictures not reported yet", decider.isEnd());
		decider.putResult(DownloadPictures.class, true);
		assertTrue(decider.isEnd() && decider.isPass());

		EndDownloadDecider oneFailed = new EndDownloadDecider();
		oneFailed.putResult(DownloadPictures.class, true);
		for (Class<?> table : tables) {
			// Results may arrive in any order; here the pictures come first and main colours fail,
			// so the end is reached but pass is false.
			oneFailed.putResult(table, table != ExchangeMainColors.class);
		}
		assertTrue(oneFailed.isEnd());
		assertFalse(oneFailed.isPass());

		EndDownloadDecider noSubjects = new EndDownloadDecider();
		noSubjects.putResult(DownloadPictures.class, true);
		// Leaving out the last entry, ExchangeSubjects, keeps the download open even though every
		// reported part passed.
		for (int i = 0; i < tables.length - 1; i++) {
			noSubjects.putResult(tables[i], true);
		}
		assertFalse(noSubjects.isEnd());
	}
}
