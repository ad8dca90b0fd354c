/*
 * Tests the strata screen of a drill: adding strata with the ground and colour spinners, the depth
 * checks, editing and deleting a stratum picked on the Chart, coordinates through Additions,
 * probes through ProbeController, and what the chart draws. data() loads the dictionaries and
 * makes subject 1 with drill W-2 holding one stratum at 5.0 m, then drill W-1 with strata at 1, 2
 * and 3 m and a probe in the middle one. W-2 lets the tests check that changes stay with W-1.
 * strataScreen opens W-1 in add mode, and tapChart touches the chart at a share of its height to
 * open the stratum drawn there in edit mode.
 */
package pl.quavabex.geodriller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.quavabex.geodriller.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowCanvas.TextHistoryEvent;
import org.robolectric.shadows.ShadowToast;

import pl.quavabex.geodriller.models.Coordinate;
import pl.quavabex.geodriller.models.Drill;
import pl.quavabex.geodriller.models.Stratum;
import pl.quavabex.geodriller.models.Subject;

/** Jobs 8 to 11 and 14: strata with their chart, coordinates and probes. */
@RunWith(RobolectricTestRunner.class)
public class StrataTest {
	private Drill drill, otherDrill;
	private Stratum top, middle, bottom;

	@Before
	public void data() {
		dictionaries();
		Subject subject = subject(1, "Wzgórze");
		otherDrill = drill(subject, "W-2");
		stratum(otherDrill, 5.0f);
		drill = drill(subject, "W-1");
		top = stratum(drill, 1.0f);
		middle = stratum(drill, 2.0f);
		bottom = stratum(drill, 3.0f);
		probe(middle, "1", 1.5f);
	}

	/** The strata screen as a tap on the drill's row opens it: add mode. */
	private StratumController strataScreen() {
		// Tapping row 0 opens W-1, as the title asserted on each screen shows.
		DrillsShow drills = open(DrillsShow.class, new Intent().putExtra(SubjectsShow.SEARCHED_RECORD_ID, 1L));
		shadowOf(list(drills)).performItemClick(0);
		return follow(drills, StratumController.class);
	}

	private static Chart chart(Activity screen) {
		// The chart is the first child of chartContainer.
		return (Chart) ((ViewGroup) screen.findViewById(R.id.chartContainer)).getChildAt(0);
	}

	/** Draws the chart as the screen does, then touches it at the given share of its height. */
	private static StratumController tapChart(StratumController screen, float share) {
		Chart chart = chart(screen);
		// The chart is drawn first, as the screen does, then touched at x 10 and the given share
		// of its height; the screen then starts itself again in edit mode.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
		long now = SystemClock.uptimeMillis();
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, chart.getHeight() * share, 0));
		return follow(screen, StratumController.class);
	}

	private static Spinner spinner(Activity screen, int id) {
		return (Spinner) screen.findViewById(id);
	}

	private static void pick(Activity screen, int id, int position) {
		spinner(screen, id).setSelection(position);
		idle();
	}

	@Test
	public void addStratumWithItsDictionaries() {
		StratumController add = strataScreen();
		assertEquals("W-1", text(add, R.id.subjectTextView));
		assertFalse(enabled(add, R.id.menu_approve));
		assertFalse(menuItem(add, R.id.menu_delete).isVisible());
		// Two grounds come from dictionaries(); approve is off until a depth is entered, and
		// delete is hidden in add mode.
		assertEquals(2, spinner(add, R.id.spGround).getCount());

		// The secondary colour spinner follows the main colour: position 1 gives two entries and
		// position 0 one, matching the two secondary colours of main colour 2 and the one of main
		// colour 1.
		pick(add, R.id.spMainColor, 1);
		assertEquals(2, spinner(add, R.id.spSecondaryColor).getCount());
		pick(add, R.id.spMainColor, 0);
		assertEquals(1, spinner(add, R.id.spSecondaryColor).getCount());
		pick(add, R.id.spMainColor, 1);
		pick(add, R.id.spSecondaryColor, 1);
		// Ground position 1 and secondary position 1 under main colour 2 are saved as ground 2 and
		// secondary colour 3.
		pick(add, R.id.spGround, 1);

		type(add, R.id.depth, "4.5");
		type(add, R.id.mirrorDrill, "1.2");
		type(add, R.id.description, "glina pylasta");
		choose(add, R.id.menu_approve);
		StratumController next = follow(add, StratumController.class);
		// After approval the screen starts again with an empty depth for the next stratum.
		assertEquals("", text(next, R.id.depth));

		Stratum[] strata = drill.getArrayOfStrata();
		// The new stratum is the fourth of W-1's strata and is marked to send.
		assertEquals(4, strata.length);
		Stratum saved = strata[3];
		assertEquals(4.5f, saved.getDepth(), 0);
		assertEquals(2, saved.getGround_id());
		assertEquals(3, saved.getSecondary_color_id());
		assertEquals(1.2f, saved.getMirror_drill(), 0.001);
		assertEquals("glina pylasta", saved.getDescription());
		assertTrue(saved.isTo_send());
	}

	@Test
	public void stratumDepthMustBePositiveNumberNotUsedYet() {
		StratumController add = strataScreen();
		// Depth must be a number above zero not yet used by this drill: "0" fails, "3.5" passes,
		// text gives the not-a-number toast, and "2.0", the middle stratum's depth, gives the
		// duplicate toast.
		type(add, R.id.depth, "0");
		assertFalse(enabled(add, R.id.menu_approve));
		type(add, R.id.depth, "3.5");
		assertTrue(enabled(add, R.id.menu_approve));
		type(add, R.id.depth, "dużo");
		assertFalse(enabled(add, R.id.menu_approve));
		assertEquals("Nie wygląda na liczbę", ShadowToast.getTextOfLatestToast());
		type(add, R.id.depth, "2.0");
		assertFalse(enabled(add, R.id.menu_approve));
		assertEquals("Taki spąg już istnieje...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tapOnChartEditsAndDeletesThatStratum() {
		// Half the chart's height lands on the middle stratum, shown as "2.0" with delete enabled;
		// retyping its own 2.0 after another value keeps approve enabled.
		StratumController update = tapChart(strataScreen(), 0.5f);
		assertEquals("2.0", text(update, R.id.depth));
		assertTrue(enabled(update, R.id.menu_delete));
		type(update, R.id.depth, "2.5");
		type(update, R.id.depth, "2.0");
		assertTrue("its own depth is no duplicate", enabled(update, R.id.menu_approve));
		type(update, R.id.depth, "2.2");
		type(update, R.id.description, "piasek");
		choose(update, R.id.menu_approve);
		follow(update, StratumController.class);
		// The model is reloaded from the database to check the saved depth and description.
		middle.findById(middle.getId());
		assertEquals(2.2f, middle.getDepth(), 0.001);
		assertEquals("piasek", middle.getDescription());

		// Deleting the stratum now at 2.2 also removes its probe, leaving W-1 two strata and no
		// probes, while W-2's stratum stays.
		StratumController again = tapChart(strataScreen(), 0.5f);
		assertEquals("2.2", text(again, R.id.depth));
		choose(again, R.id.menu_delete);
		StratumController add = follow(again, StratumController.class);
		assertEquals(2, drill.getArrayOfStrata().length);
		assertEquals(0, new pl.quavabex.geodriller.models.Probe(add).getAllIds().size());
		assertEquals(1, otherDrill.getArrayOfStrata().length);
	}

	@Test
	public void coordinatesOfTheShownDrillFromBothModes() {
		StratumController add = strataScreen();
		choose(add, R.id.menu_additions);
		Additions additions = follow(add, Additions.class);
		// With y "65x" and an empty km the bad-data toast shows, yet x and h are saved, y is
		// stored as 0.0, and the screen still returns to W-1.
		type(additions, R.id.x, "5671234.5");
		type(additions, R.id.y, "65x");
		type(additions, R.id.h, "212.4");
		type(additions, R.id.km, "");
		choose(additions, R.id.menu_approve);
		assertEquals("Złe dane do współrzędnych!", ShadowToast.getTextOfLatestToast());
		StratumController back = follow(additions, StratumController.class);
		assertEquals("W-1", text(back, R.id.subjectTextView));

		Coordinate coordinate = new Coordinate();
		assertTrue(coordinate.findByDrillId(drill.getId()));
		assertEquals(5671234.5, coordinate.getX(), 0);
		assertEquals(0.0, coordinate.getY(), 0);
		assertEquals(212.4, coordinate.getH(), 0);

		// At 0.9 of the height the chart opens a stratum in edit mode; Additions opened from there
		// shows the saved x and saves the new y for the same drill.
		StratumController update = tapChart(strataScreen(), 0.9f);
		choose(update, R.id.menu_additions);
		Additions fromUpdate = follow(update, Additions.class);
		assertEquals("5671234.5", text(fromUpdate, R.id.x));
		type(fromUpdate, R.id.y, "7403222.0");
		choose(fromUpdate, R.id.menu_approve);
		assertEquals("W-1", text(follow(fromUpdate, StratumController.class), R.id.subjectTextView));
		assertTrue(coordinate.findByDrillId(drill.getId()));
		assertEquals(7403222.0, coordinate.getY(), 0);
		// The other drill must not have received that y.
		assertFalse(coordinate.findByDrillId(otherDrill.getId()) && coordinate.getY() == 7403222.0);
	}

	@Test
	public void probesOfAStratumAddedEditedAndDeleted() {
		StratumController update = tapChart(strataScreen(), 0.5f);
		update.findViewById(R.id.btAddProbe).performClick();
		ProbeController probes = follow(update, ProbeController.class);
		// Opened from the middle stratum, the probe screen's title ends with that stratum's depth
		// and its list holds the one existing probe.
		assertTrue(text(probes, R.id.tvTitle).endsWith(" 2.0 m"));
		android.widget.ListView listView = (android.widget.ListView) probes.findViewById(R.id.listView);
		assertEquals(1, listView.getAdapter().getCount());

		// With an empty number the number field reports the too-short error; for the stratum at
		// 2.0 m, whose upper neighbour lies at 1.0 m, depths 1.8 and 1.0 pass while 0.5 and 2.5
		// fail.
		type(probes, R.id.editDepth, "1.8");
		assertFalse(enabled(probes, R.id.menu_approve));
		assertEquals("za krótki tekst", ((android.widget.EditText) probes.findViewById(R.id.editNr)).getError().toString());
		type(probes, R.id.editNr, "2");
		assertTrue(enabled(probes, R.id.menu_approve));
		type(probes, R.id.editDepth, "0.5");
		assertFalse(enabled(probes, R.id.menu_approve));
		assertEquals("zła głębokość", ((android.widget.EditText) probes.findViewById(R.id.editDepth)).getError().toString());
		type(probes, R.id.editDepth, "2.5");
		assertFalse(enabled(probes, R.id.menu_approve));
		type(probes, R.id.editDepth, "1.0");
		choose(probes, R.id.menu_approve);
		// Saving toasts the probe number and returns to the stratum, which still shows 2.0.
		assertEquals("Próbka nr 2 zapisana poprawnie.", ShadowToast.getTextOfLatestToast());
		assertEquals("2.0", text(follow(probes, StratumController.class), R.id.depth));
		assertEquals(2, middle.getArrayOfProbes().length);

		update.findViewById(R.id.btAddProbe).performClick();
		probes = follow(update, ProbeController.class);
		listView = (android.widget.ListView) probes.findViewById(R.id.listView);
		// A long press on row 0, the existing probe "1", opens it for editing; the renamed probe
		// stays first in the model's array.
		hold(listView, 0, R.id.update);
		ProbeController edit = follow(probes, ProbeController.class);
		assertEquals("1", text(edit, R.id.editNr));
		type(edit, R.id.editNr, "1a");
		type(edit, R.id.editDepth, "1.6");
		choose(edit, R.id.menu_approve);
		follow(edit, StratumController.class);
		assertEquals("1a", middle.getArrayOfProbes()[0].getNr());
		assertEquals(1.6f, middle.getArrayOfProbes()[0].getDepth(), 0.001);

		// The delete acts on the list of the earlier probe screen, which still shows both probes;
		// a fresh probe screen then lists one row, and the renamed probe remains.
		hold(listView, 1, R.id.delete);
		assertEquals("Próbka usunięta.", ShadowToast.getTextOfLatestToast());
		ProbeController after = follow(probes, ProbeController.class);
		assertEquals(1, ((android.widget.ListView) after.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals(1, middle.getArrayOfProbes().length);
		assertEquals("1a", middle.getArrayOfProbes()[0].getNr());
	}

	@Test
	public void chartDrawsStrataMirrorsAndProbes() {
		// The mirror values are set on middle (drill 1.2) and bottom (stable 0.8) before the
		// screen opens, so the chart draws them.
		middle.setMirror_drill(1.2f);
		middle.save();
		bottom.setMirror_stable(0.8f);
		bottom.save();
		StratumController portrait = strataScreen();
		ShadowCanvas left = drawn(chart(portrait));
		assertEquals("three strata and two mirror triangles", 5, left.getPathPaintHistoryCount());
		assertEquals("one stratum with probes", 1, left.getCirclePaintHistoryCount());
		assertEquals("two mirrors and the line between them", 3, left.getLinePaintHistoryCount());
		// Each depth and mirror value must be drawn as text; textEvent fails if one is missing.
		TextHistoryEvent mirror = textEvent(left, "1.2");
		for (String depth : new String[]{"1.0", "2.0", "3.0", "0.8"}) {
			textEvent(left, depth);
		}
		// In portrait the drill mirror label lies left of X_END_OF_EACH_RECTANGLE in the portrait
		// mirror colour; with the "+land" qualifier a new screen draws it right of that x in the
		// landscape colour.
		assertTrue(mirror.x < Chart.X_END_OF_EACH_RECTANGLE);
		assertEquals(portrait.getResources().getColor(R.color.mirrors_on_chart), mirror.paint.getColor());

		RuntimeEnvironment.setQualifiers("+land");
		TextHistoryEvent right = textEvent(drawn(chart(strataScreen())), "1.2");
		assertTrue(right.x > Chart.X_END_OF_EACH_RECTANGLE);
		assertEquals(portrait.getResources().getColor(R.color.mirrors_on_chart_on_landscape_view), right.paint.getColor());
	}

	private static ShadowCanvas drawn(Chart chart) {
		// Draws onto an offscreen bitmap of the chart's size and returns the canvas shadow, which
		// records the paths, circles, lines and text drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
		chart.draw(canvas);
		return shadowOf(canvas);
	}

	/**
	 * Returns the first drawn text equal to the given string.
	 */
	private static TextHistoryEvent textEvent(ShadowCanvas canvas, String text) {
		for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
			if (canvas.getDrawnTextEvent(i).text.equals(text)) {
				return canvas.getDrawnTextEvent(i);
			}
		}
		throw new AssertionError("not drawn: " + text);
	}
}
