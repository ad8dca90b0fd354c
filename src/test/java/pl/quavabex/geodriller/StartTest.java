package pl.quavabex.geodriller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 1 and 2: the launcher, the main menu and the server address in the settings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static Intent next(android.app.Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void launcherLeadsToMainMenuAndItsScreens() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof GeoDriller);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("pl.quavabex.geodriller");
		assertEquals(GeoDrillerActivity.class.getName(), launch.getComponent().getClassName());

		GeoDrillerActivity start = Robolectric.buildActivity(GeoDrillerActivity.class, launch).setup().get();
		start.findViewById(R.id.btNext).performClick();
		ActivityChooser menu = Robolectric.buildActivity(ActivityChooser.class, next(start, ActivityChooser.class)).setup().get();

		menu.findViewById(R.id.btSubjects).performClick();
		next(menu, SubjectsShow.class);
		menu.findViewById(R.id.btExchangeDataFromServer).performClick();
		next(menu, ExchangeChooser.class);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void addressSetInSettingsIsUsedForTheApi() {
		assertEquals(GeoDriller.URL_FOR_API, GeoDriller.getUrlForApi());

		GeoDrillerActivity start = Robolectric.buildActivity(GeoDrillerActivity.class).setup().get();
		shadowOf(start).clickMenuItem(R.id.preferences);
		PreferencesManipulator settings = Robolectric
				.buildActivity(PreferencesManipulator.class, next(start, PreferencesManipulator.class)).setup().get();

		String key = settings.getString(R.string.url_for_server);
		((EditTextPreference) settings.findPreference(key)).setText("http://127.0.0.1:8123");
		assertEquals("http://127.0.0.1:8123/api/", GeoDriller.getUrlForApi());

		settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		next(settings, GeoDrillerActivity.class);
	}
}
