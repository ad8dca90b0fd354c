/*
 * Stand-in for the phone GeoDriller runs on: Robolectric hosts the app, started as the phone
 * starts it (the manifest's Application, then its MAIN/LAUNCHER activity), and this class acts out
 * a script of taps, one action a line, printing the screen after each. Not a test: it runs only
 * through stubs/phone/run. See README.md, "Stand-ins".
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "pl-rPL")
public class Phone {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Resources res = app.getResources();
	private ActivityController<? extends Activity> screen;
	private String lastToast;

	@Test
	public void run() throws Exception {
		File script = new File(System.getProperty("phone.script", "stubs/phone/tour.txt"));
		for (String line : Files.readAllLines(script.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			System.out.println("> " + line);
			String[] words = line.split("\\s+", 3);
			try {
				String problem = act(words);
				if (problem != null) {
					System.out.println("! " + problem);
				}
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			idle();
			follow();
			print();
		}
	}

	/** Acts out one line; returns what the screen could not do, or null. */
	private String act(String[] w) throws Exception {
		if (w[0].equals("start")) {
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			show(launch);
			return null;
		}
		if (screen == null) {
			return "the app is not started";
		}
		Activity activity = screen.get();
		switch (w[0] + "/" + w.length) {
			case "tap/2": {
				View view = find(w[1]);
				if (view == null) {
					return "no view " + w[1];
				}
				// performClick runs the click listener even when the view is disabled, unlike a
				// finger on a real phone, where a disabled view ignores the tap.
				view.performClick();
				return null;
			}
			case "type/2":
			case "type/3": {
				View view = find(w[1]);
				if (!(view instanceof EditText)) {
					return "no text field " + w[1];
				}
				((EditText) view).setText(w.length > 2 ? w[2] : "");
				return null;
			}
			case "menu/2": {
				if (w[1].equals("home")) {
					activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
					return null;
				}
				Menu menu = shadowOf(activity).getOptionsMenu();
				MenuItem item = menu == null ? null : menu.findItem(id(w[1]));
				if (item == null || !item.isVisible() || !item.isEnabled()) {
					return "no enabled menu item " + w[1];
				}
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
				return null;
			}
			case "row/2": {
				ListView list = list();
				int position = Integer.parseInt(w[1]);
				if (list == null || position >= list.getAdapter().getCount()) {
					return "no row " + w[1];
				}
				shadowOf(list).performItemClick(position);
				return null;
			}
			case "hold/3":
				return hold(Integer.parseInt(w[1]), w[2]);
			case "pick/3": {
				View view = find(w[1]);
				if (!(view instanceof Spinner) || Integer.parseInt(w[2]) >= ((Spinner) view).getCount()) {
					return "no such spinner item";
				}
				((Spinner) view).setSelection(Integer.parseInt(w[2]));
				return null;
			}
			case "button/2": {
				Dialog dialog = dialog();
				int which = w[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE
						: w[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
				View button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which) : null;
				if (button == null || button.getVisibility() != View.VISIBLE) {
					return "no dialog button " + w[1];
				}
				button.performClick();
				return null;
			}
			case "chart/2": {
				View chart = findByClass(activity.getWindow().getDecorView(), "Chart");
				if (chart == null) {
					return "no chart on this screen";
				}
				chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
				float y = Float.parseFloat(w[1]);
				long now = SystemClock.uptimeMillis();
				chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
				chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
				return null;
			}
			case "turn/2":
				RuntimeEnvironment.setQualifiers(w[1].equals("land") ? "+land" : "+port");
				screen.configurationChange(res.getConfiguration()).visible();
				return null;
			case "wait/1":
				return waitForBackgroundWork();
			case "shot/2":
				shot(new File(w[1]));
				return null;
			default:
				return "unknown action";
		}
	}

	private void show(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (screen != null) {
			screen.pause().stop();
		}
		ShadowDialog.reset();
		screen = Robolectric.buildActivity(activityClass, intent).setup();
	}

	/** Moves to the activity the app started last, as the phone does. */
	private void follow() throws ClassNotFoundException {
		Intent started = null;
		// Only the last activity started in a step is shown and any started before it in that step
		// are dropped; a phone would stack them all. When an activity finishes, it also stays on
		// screen, because nothing here goes back to the activity beneath it as a phone's back
		// stack would.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			started = next;
		}
		if (started != null) {
			show(started);
			idle();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the AsyncTasks and the main looper run until nothing is left, 20 s at the most. */
	private String waitForBackgroundWork() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quiet = 0;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			idle();
			boolean busy = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || !shadowOf(Looper.getMainLooper()).isIdle();
			quiet = busy ? 0 : quiet + 1;
			if (quiet >= 5) {
				return null;
			}
			Thread.sleep(50);
		}
		return "background work still running after 20 s";
	}

	private Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private int id(String name) {
		int id = res.getIdentifier(name, "id", app.getPackageName());
		return id != 0 ? id : res.getIdentifier(name, "id", "android");
	}

	/** The view with that id name: in the open dialog first, then on the screen. */
	private View find(String name) {
		int id = id(name);
		if (id == 0) {
			return null;
		}
		Dialog dialog = dialog();
		View view = dialog == null ? null : dialog.findViewById(id);
		return view != null ? view : screen.get().findViewById(id);
	}

	private static View findByClass(View view, String simpleName) {
		if (view.getClass().getSimpleName().equals(simpleName)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByClass(((ViewGroup) view).getChildAt(i), simpleName);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private ListView list() {
		View list = screen.get().findViewById(android.R.id.list);
		if (!(list instanceof ListView)) {
			list = findByClass(screen.get().getWindow().getDecorView(), "ListView");
		}
		return (ListView) list;
	}

	private String hold(int position, String itemName) {
		ListView list = list();
		if (list == null || position >= list.getAdapter().getCount()) {
			return "no row " + position;
		}
		list.setSelection(position);
		idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		if (row == null || !list.showContextMenuForChild(row)) {
			return "no context menu on row " + position;
		}
		idle();
		Dialog menu = dialog();
		Adapter items = menu instanceof AlertDialog ? ((AlertDialog) menu).getListView().getAdapter() : null;
		for (int i = 0; items != null && i < items.getCount(); i++) {
			if (((MenuItem) items.getItem(i)).getItemId() == id(itemName)) {
				shadowOf((AlertDialog) menu).clickOnItem(i);
				return null;
			}
		}
		return "no context-menu item " + itemName;
	}

	private void shot(File file) throws Exception {
		View decor = screen.get().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		Dialog dialog = dialog();
		if (dialog != null) {
			View dialogView = dialog.getWindow().getDecorView();
			canvas.translate((decor.getWidth() - dialogView.getWidth()) / 2f, (decor.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  saved " + file.getAbsolutePath());
	}

	// printing the screen

	private void print() {
		if (screen == null) {
			return;
		}
		Activity activity = screen.get();
		System.out.println("  == " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
		printViews(activity.findViewById(android.R.id.content), "    ");
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; menu != null && i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println("  menu " + name(item.getItemId()) + " \"" + item.getTitle() + "\""
					+ (item.isEnabled() ? "" : " disabled") + (item.isVisible() ? "" : " hidden"));
		}
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("  dialog \"" + shadowOf(dialog).getTitle() + "\"");
			printViews(dialog.getWindow().getDecorView(), "    ");
		}
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("  toast \"" + toast + "\"");
		}
		lastToast = toast;
	}

	private void printViews(View view, String indent) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = view.getId() == View.NO_ID ? "" : name(view.getId()) + " ";
		if (view instanceof Spinner) {
			View selected = ((Spinner) view).getSelectedView();
			System.out.println(indent + name + "(spinner) " + (selected instanceof TextView ? "\"" + ((TextView) selected).getText() + "\"" : "-")
					+ " of " + ((Spinner) view).getCount());
		} else if (view instanceof AbsListView) {
			AbsListView list = (AbsListView) view;
			Adapter adapter = list.getAdapter();
			System.out.println(indent + name + "(list) " + (adapter == null ? 0 : adapter.getCount()) + " rows");
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				System.out.println(indent + "  " + i + ": " + texts(adapter.getView(i, null, list)).trim());
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printViews(((ViewGroup) view).getChildAt(i), indent);
			}
		} else if (view instanceof EditText) {
			EditText edit = (EditText) view;
			System.out.println(indent + name + "[" + edit.getText() + "]" + (edit.getError() == null ? "" : " error: " + edit.getError()));
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + name + "\"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
			System.out.println(indent + name + "(image " + (image > 0 ? res.getResourceEntryName(image) : "") + ")");
		} else if (!view.getClass().getName().startsWith("android.")) {
			System.out.println(indent + name + "(" + view.getClass().getSimpleName() + ")");
		}
	}

	private static String texts(View view) {
		if (view instanceof ViewGroup) {
			StringBuilder all = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all.append(texts(((ViewGroup) view).getChildAt(i)));
			}
			return all.toString();
		}
		return view instanceof TextView && view.getVisibility() == View.VISIBLE ? ((TextView) view).getText() + " | " : "";
	}

	private String name(int id) {
		try {
			return res.getResourceEntryName(id);
		} catch (Resources.NotFoundException e) {
			return String.valueOf(id);
		}
	}
}
