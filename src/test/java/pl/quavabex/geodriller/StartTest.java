/*
 * Checks the path from the launcher to the main menu and its two screens, and that a server
 * address typed in the settings becomes the API base. The second test first expects
 * GeoDriller.URL_FOR_API from getUrlForApi, then sets the address through the settings screen's
 * EditTextPreference and reads getUrlForApi back.
 */
package pl.quavabex.geodriller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.quavabex.geodriller.Screens.follow;
import static pl.quavabex.geodriller.Screens.open;

import android.content.Intent;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 1 and 2: the launcher, the main menu and the server address in the settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherLeadsToMainMenuAndItsScreens() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GeoDriller);
		// The manifest's launcher intent must name GeoDrillerActivity.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pl.quavabex.geodriller");
		assertEquals(GeoDrillerActivity.class.getName(), launch.getComponent().getClassName());

		GeoDrillerActivity start = open(GeoDrillerActivity.class, launch);
		start.findViewById(R.id.btNext).performClick();
		ActivityChooser menu = follow(start, ActivityChooser.class);

		// follow takes each started screen before the next click, so the second follow sees the
		// exchange screen.
		menu.findViewById(R.id.btSubjects).performClick();
		follow(menu, SubjectsShow.class);
		menu.findViewById(R.id.btExchangeDataFromServer).performClick();
		follow(menu, ExchangeChooser.class);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void addressSetInSettingsIsUsedForTheApi() {
		assertEquals(GeoDriller.URL_FOR_API, GeoDriller.getUrlForApi());

		GeoDrillerActivity start = open(GeoDrillerActivity.class, new Intent());
		shadowOf(start).clickMenuItem(R.id.preferences);
		PreferencesManipulator settings = follow(start, PreferencesManipulator.class);

		String key = settings.getString(R.string.url_for_server);
		((EditTextPreference) settings.findPreference(key)).setText("http://127.0.0.1:8123");
		assertEquals("http://127.0.0.1:8123/api/", GeoDriller.getUrlForApi());

		// The home item of the settings screen must lead back to the start screen.
		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		follow(settings, GeoDrillerActivity.class);
	}
}
