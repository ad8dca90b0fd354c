/*
 * Helpers that drive the app's screens in Robolectric tests and create the database rows the tests
 * start from. open builds and starts an activity, and follow idles the main looper, takes the next
 * activity the given screen started and opens it with that intent, so a test moves through screens
 * as a user does. The menu, typing and list helpers act on views, and type and hold idle the
 * looper afterwards so work posted by listeners has run before the next assertion. The data
 * helpers fill models through fillFieldsFromJSONObject or setters and save them.
 */
package pl.quavabex.geodriller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.quavabex.geodriller.models.Drill;
import pl.quavabex.geodriller.models.Ground;
import pl.quavabex.geodriller.models.MainColor;
import pl.quavabex.geodriller.models.Model;
import pl.quavabex.geodriller.models.Probe;
import pl.quavabex.geodriller.models.SecondaryColor;
import pl.quavabex.geodriller.models.Stratum;
import pl.quavabex.geodriller.models.Subject;

/** Drives the app's screens as a user does, and makes the data the tests start from. */
final class Screens {

	static <T extends Activity> T open(Class<T> activityClass, Intent intent) {
		// setup() takes the activity through create, start and resume to visible, so its views and
		// options menu exist when it is returned.
		return Robolectric.buildActivity(activityClass, intent).setup().get();
	}

	/** The screen the app moved to from the given one. */
	static <T extends Activity> T follow(Activity from, Class<T> activityClass) {
		// Idling first lets posted work start its activity before the intent is read; each call
		// takes one started intent, and its class name must match exactly.
		idle();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(activityClass.getName(), intent.getComponent().getClassName());
		return open(activityClass, intent);
	}

	static MenuItem menuItem(Activity activity, int id) {
		// Fails the test if the activity has not created an options menu.
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertNotNull("no options menu", menu);
		return menu.findItem(id);
	}

	static boolean enabled(Activity activity, int id) {
		return menuItem(activity, id).isEnabled();
	}

	/** Chooses an options-menu item the way the menu does: only while it is enabled. */
	static void choose(Activity activity, int id) {
		MenuItem item = menuItem(activity, id);
		// Calling onOptionsItemSelected directly bypasses the menu, so this check keeps a test
		// from choosing an item that a user could not.
		assertTrue("menu item disabled", item.isEnabled() && item.isVisible());
		activity.onOptionsItemSelected(item);
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** Long-presses a row of the list and picks an item of the context menu it opens. */
	static void hold(ListView list, int position, int itemId) {
		idle();
		// getChildAt counts only the rows on screen, so the position is shifted by the first
		// visible position; with no scroll the two are equal.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertTrue(list.showContextMenuForChild(row));
		// The context menu is read as the latest alert dialog whose list items are the MenuItems,
		// and the item with the wanted id is clicked by its index.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		android.widget.ListAdapter items = menu.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == itemId) {
				shadowOf(menu).clickOnItem(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no such context-menu item");
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// data

	static <M extends Model> M fromJson(M model, String json) {
		try {
			// The JSON keys fill the model's fields, including its id, and save writes the row; a
			// malformed string fails the test as an AssertionError.
			model.fillFieldsFromJSONObject(new JSONObject(json));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		model.save();
		return model;
	}

	static Subject subject(long id, String title) {
		// The title goes unescaped between single quotes, so it must not contain a quote.
		return fromJson(new Subject(GeoDriller.getAppContext()),
				"{id:" + id + ", title:'" + title + "', description:'opis " + title + "'}");
	}

	static Drill drill(Subject subject, String title) {
		// Callers read getId after this save, to link strata or to count a subject's drills.
		Drill drill = new Drill(GeoDriller.getAppContext());
		drill.setSubject_id(subject.getId());
		drill.setTitle(title);
		drill.setDescription("opis " + title);
		drill.save();
		return drill;
	}

	static Stratum stratum(Drill drill, float depth) {
		Stratum stratum = new Stratum(GeoDriller.getAppContext());
		stratum.setDrill_id(drill.getId());
		stratum.setDepth(depth);
		// Every stratum made here points at ground 1, the first ground dictionaries() creates.
		stratum.setGround_id(1);
		stratum.save();
		return stratum;
	}

	static Probe probe(Stratum stratum, String nr, float depth) {
		Probe probe = new Probe(GeoDriller.getAppContext());
		probe.setStratum_id(stratum.getId());
		probe.setNr(nr);
		probe.setDepth(depth);
		probe.save();
		return probe;
	}

	/** Two grounds with pictures, one humidity and concentration, two main colours with three secondary ones. */
	static void dictionaries() {
		android.content.Context c = GeoDriller.getAppContext();
		for (int id = 1; id <= 2; id++) {
			Ground ground = new Ground(c);
			// The picture is set before fromJson fills and saves the model, so the saved ground
			// row carries the PNG.
			ground.setPicture(picture());
			fromJson(ground, "{id:" + id + ", title:'grunt " + id + "', abbreviation:'G" + id + "', kind:'k', picture_path:'/g" + id + ".png'}");
			fromJson(new MainColor(c), "{id:" + id + ", title:'kolor " + id + "'}");
		}
		fromJson(new pl.quavabex.geodriller.models.Humidity(c), "{id:1, title:'wilgotny', abbreviation:'w'}");
		fromJson(new pl.quavabex.geodriller.models.Concentration(c), "{id:1, title:'zwarty', abbreviation:'z'}");
		// Main colour 1 gets one secondary colour and main colour 2 gets two; StrataTest counts
		// these in the secondary colour spinner.
		fromJson(new SecondaryColor(c), "{id:1, title:'jasny', main_color_id:1}");
		fromJson(new SecondaryColor(c), "{id:2, title:'ciemny', main_color_id:2}");
		fromJson(new SecondaryColor(c), "{id:3, title:'szary', main_color_id:2}");
	}

	static byte[] picture() {
		// An 8 by 8 bitmap filled with one colour and compressed to PNG, enough for a ground
		// picture that can be decoded.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF8D6E63);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private Screens() {
	}
}
