/*
 * Robolectric tests that walk from the main menu to a subject's drill list and check adding,
 * editing, saving again and deleting drills against the database. Each test starts from the rows
 * made in data(): the hill subject with drills W-1 and W-2, and the valley subject with D-1.
 * drillsOf reaches the drill screen through the same clicks a user makes, and the assertions then
 * compare list rows with what the models read back. The per-subject drill counts check that each
 * change touched only the intended subject.
 */
package pl.quavabex.geodriller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.quavabex.geodriller.Screens.*;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.quavabex.geodriller.models.Drill;
import pl.quavabex.geodriller.models.Probe;
import pl.quavabex.geodriller.models.Stratum;
import pl.quavabex.geodriller.models.Subject;

/** Jobs 4 to 7: browsing subjects and their drills, adding, editing and deleting a drill. */
@RunWith(RobolectricTestRunner.class)
public class DrillsTest {
	private Subject hill, valley;

	@Before
	public void data() {
		hill = subject(1, "Wzgórze");
		valley = subject(2, "Dolina");
		drill(hill, "W-1");
		drill(hill, "W-2");
		drill(valley, "D-1");
	}

	/**
	 * Opens the drills of the subject at the given row of the subject list; the subject list shows
	 * "Dolina" at row 0, so row 1 is the hill.
	 */
	private DrillsShow drillsOf(int subjectRow) {
		ActivityChooser menu = open(ActivityChooser.class, new Intent());
		menu.findViewById(R.id.btSubjects).performClick();
		SubjectsShow subjects = follow(menu, SubjectsShow.class);
		shadowOf(list(subjects)).performItemClick(subjectRow);
		return follow(subjects, DrillsShow.class);
	}

	/**
	 * Each adapter item is read as a Cursor, and column 0 is taken as the title that the
	 * assertions compare.
	 */
	private static String titleAt(ListView list, int position) {
		return ((android.database.Cursor) list.getAdapter().getItem(position)).getString(0);
	}

	@Test
	public void browseSubjectsAndTheirDrills() {
		ActivityChooser menu = open(ActivityChooser.class, new Intent());
		menu.findViewById(R.id.btSubjects).performClick();
		SubjectsShow subjects = follow(menu, SubjectsShow.class);
		assertEquals(2, list(subjects).getAdapter().getCount());
		assertEquals("Dolina", titleAt(list(subjects), 0));

		// Row 1 is the hill, so its two drills show, with W-2 above W-1.
		shadowOf(list(subjects)).performItemClick(1);
		DrillsShow drills = follow(subjects, DrillsShow.class);
		assertEquals(2, list(drills).getAdapter().getCount());
		assertEquals("W-2", titleAt(list(drills), 0));
		assertEquals("W-1", titleAt(list(drills), 1));
	}

	@Test
	public void addDrillOnlyWithNewTitleOfTwoCharacters() {
		DrillsShow drills = drillsOf(1);
		choose(drills, R.id.menu_add_new_drill);
		DrillAdd add = follow(drills, DrillAdd.class);
		// Approve stays off while the title fails a check: "W" is shorter than two characters, and
		// "W-1" already exists for the hill and also raises the duplicate toast.
		assertFalse(enabled(add, R.id.menu_approve));

		type(add, R.id.editTitle, "W");
		assertFalse(enabled(add, R.id.menu_approve));
		type(add, R.id.editTitle, "W-1");
		assertFalse(enabled(add, R.id.menu_approve));
		assertEquals("Taki nawiert już istnieje...", ShadowToast.getTextOfLatestToast());

		type(add, R.id.editTitle, "W-3");
		type(add, R.id.editDescription, "przy drodze");
		choose(add, R.id.menu_approve);
		DrillsShow after = follow(add, DrillsShow.class);
		assertEquals(3, list(after).getAdapter().getCount());
		assertEquals("W-3", titleAt(list(after), 0));
		// The counts per subject show that the new drill went to the hill and the valley kept its
		// one drill.
		assertEquals(3, hill.getArrayOfDrills().length);
		assertEquals(1, valley.getArrayOfDrills().length);
	}

	@Test
	public void editDrillFromItsRow() {
		DrillsShow drills = drillsOf(1);
		hold(list(drills), 1, R.id.update);
		DrillUpdate update = follow(drills, DrillUpdate.class);
		assertEquals("W-1", text(update, R.id.editTitle));

		type(update, R.id.editTitle, "W-2");
		assertFalse(enabled(update, R.id.menu_approve));
		type(update, R.id.editTitle, "W-1");
		// Retyping the drill's own title must not count as a duplicate, while W-2, the title of
		// another drill, does.
		assertTrue("its own title is no duplicate", enabled(update, R.id.menu_approve));
		type(update, R.id.editTitle, "W-1a");
		type(update, R.id.editDescription, "poprawiony");
		choose(update, R.id.menu_approve);

		DrillsShow after = follow(update, DrillsShow.class);
		assertEquals("W-2", titleAt(list(after), 0));
		assertEquals("W-1a", titleAt(list(after), 1));
		// A Drill model built on the screen's context reloads the edited row by its new title to
		// check the saved description.
		Drill edited = new Drill(after);
		assertTrue(edited.findByTitle("W-1a"));
		assertEquals("poprawiony", edited.getDescription());
		assertEquals(2, hill.getArrayOfDrills().length);
	}

	@Test
	public void drillSavedAgainUpdatesItsRow() {
		// Saving the same Drill object twice must update its row, not insert a second one: the
		// valley ends with D-1 and D-2 only, and index 1 carries the second description.
		Drill drill = new Drill(GeoDriller.getAppContext());
		drill.setSubject_id(valley.getId());
		drill.setTitle("D-2");
		drill.save();
		drill.setDescription("drugi zapis");
		drill.save();
		assertEquals(2, valley.getArrayOfDrills().length);
		assertEquals("drugi zapis", valley.getArrayOfDrills()[1].getDescription());
	}

	@Test
	public void deleteDrillWithItsStrataAndProbes() {
		// W-1 gets two strata with a probe each and W-2 one stratum with a probe; deleting W-1
		// from list row 1 must remove its strata and probes and leave W-2's.
		Drill w1 = hill.getArrayOfDrills()[0];
		Stratum top = stratum(w1, 1.0f);
		probe(top, "1", 0.5f);
		probe(stratum(w1, 2.0f), "2", 1.5f);
		Stratum other = stratum(hill.getArrayOfDrills()[1], 1.0f);
		probe(other, "3", 0.5f);

		DrillsShow drills = drillsOf(1);
		hold(list(drills), 1, R.id.delete);
		assertEquals(1, list(drills).getAdapter().getCount());
		assertEquals("W-2", titleAt(list(drills), 0));

		// Stratum and Probe models on the screen's context read whole tables, so these counts
		// cover every drill.
		Stratum strata = new Stratum(drills);
		assertEquals(1, strata.getAllIds().size());
		assertEquals(1, new Probe(drills).getAllIds().size());
		assertTrue(strata.findById(other.getId()));
		assertEquals(1, strata.getArrayOfProbes().length);
	}
}
