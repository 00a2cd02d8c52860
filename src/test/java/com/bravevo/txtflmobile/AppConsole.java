package com.bravevo.txtflmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as its launcher does and lets a person use it from the terminal (see the README).
 * After each step it prints the screen (or the open dialog) and the options menu, numbering what
 * can be tapped, and writes a PNG screenshot to -Dscreens (default target/screens). Each input
 * line is one step: the text of a button, list entry, menu item or spinner entry, "#n" to tap
 * number n, "#n=text" to choose an entry of spinner n or to type into field n, "#n=value" to drag
 * seek bar n to the value, "hold #n" or "hold text" for a long press, "back", an empty line to
 * wait, "restart" (close the app and start it again), or "quit". It does the host's part only:
 * activities the app starts are started, finished ones are closed and their results handed back,
 * a SurfaceView gets a surface while it is shown, and a long press or a drag reaches the app as
 * a finger's touches do.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppConsole.HostSurfaceView.class)
public class AppConsole {

	/** Something on the screen that can be tapped or chosen; pos is a list entry's position. */
	private static class Target {
		final String text;
		final View view;
		final Runnable tap;
		int pos = -1;
		Target(String text, View view, Runnable tap) { this.text = text; this.view = view; this.tap = tap; }
	}

	/** A SurfaceView whose holder is a surface of this host. */
	@Implements(SurfaceView.class)
	public static class HostSurfaceView extends ShadowSurfaceView {
		static final ArrayList<HostSurfaceView> all = new ArrayList<>();
		final Surface surface = new Surface();
		public HostSurfaceView() { all.add(this); }
		@Implementation protected SurfaceHolder getHolder() { return surface; }
		View view() { return realView; }
	}

	/**
	 * A surface as a device gives one: made while its view is shown, with the view's size; the
	 * canvas draws on a bitmap, and a posted frame is kept to be shown in the screenshot.
	 */
	static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		private Bitmap buffer, posted;
		@Override public synchronized Canvas lockCanvas() { return buffer == null ? null : new Canvas(buffer); }
		@Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
		@Override public synchronized Rect getSurfaceFrame() { return buffer == null ? new Rect() : new Rect(0, 0, buffer.getWidth(), buffer.getHeight()); }
		@Override public synchronized void unlockCanvasAndPost(Canvas canvas) {
			if (buffer != null) new Canvas(posted).drawBitmap(buffer, 0, 0, null);
		}

		/** Calls the surface callbacks as a device does when the view is shown, resized or hidden. */
		void show(boolean shown, int width, int height) {
			boolean created = buffer == null;
			if (!shown && !created) {
				for (SurfaceHolder.Callback c : new ArrayList<>(getCallbacks())) c.surfaceDestroyed(this);
				synchronized (this) { buffer = posted = null; }
			}
			if (!shown || (!created && buffer.getWidth() == width && buffer.getHeight() == height)) return;
			synchronized (this) {
				buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				posted = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			}
			for (SurfaceHolder.Callback c : new ArrayList<>(getCallbacks())) {
				if (created) c.surfaceCreated(this);
				c.surfaceChanged(this, PixelFormat.RGBA_8888, width, height);
			}
		}
	}

	private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final ArrayList<ShadowActivity.IntentForResult> starts = new ArrayList<>();
	private final ArrayList<Target> targets = new ArrayList<>();
	private final HashSet<Activity> finishing = new HashSet<>();
	private final File screens = new File(System.getProperty("screens", "target/screens"));
	private int shots = 0;
	private int toasts = 0;

	@Test
	public void use() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screens.mkdirs();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(new ShadowActivity.IntentForResult(launch, -1));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		System.out.print(render(false));
		screenshot();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		while (true) {
			settle();
			if (stack.isEmpty()) {
				System.out.println("The app has closed.");
				break;
			}
			System.out.print(render(true));
			screenshot();
			System.out.print("> ");
			System.out.flush();
			String line = in.readLine();
			if (line == null || line.trim().equals("quit")) break;
			step(line.trim());
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i == stack.size() - 1) stack.get(i).pause().stop();
			stack.get(i).destroy();
		}
	}

	/** Closes the app as a person does (an unfinished game is saved as the screen stops) and starts it again. */
	private void restart() throws Exception {
		for (int i = stack.size() - 1; i >= 0; i--) {
			if (i == stack.size() - 1) stack.get(i).pause().stop();
			stack.get(i).destroy();
		}
		stack.clear();
		starts.clear();
		surfaces();
		finishing.clear();
		// the save runs in the background: wait until the file stops growing
		File save = new File(com.bravevo.txtfl.Options.saveDirectory(), "current.txtfl");
		for (long size = -1, i = 0; i < 30 && save.length() != size; i++) {
			size = save.length();
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		((TxtflMobileApplication) RuntimeEnvironment.getApplication()).setGame(null);
		System.out.println("The app has closed" + (save.exists() ? " with its game saved" : "") + "; starting it again.");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		start(new ShadowActivity.IntentForResult(launch, -1));
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** The topmost dialog still showing (one may have opened another, and closed it again). */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
		return null;
	}

	/** A popup window on the screen, such as a context menu. */
	private PopupWindow popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** Gives each SurfaceView shown in the top activity a surface and takes it from the others. */
	private void surfaces() {
		View decor = stack.isEmpty() ? null : top().getWindow().getDecorView();
		for (HostSurfaceView s : HostSurfaceView.all) {
			View v = s.view();
			s.surface.show(v.isShown() && v.getRootView() == decor && v.getWidth() > 0 && v.getHeight() > 0,
					v.getWidth(), v.getHeight());
		}
	}

	private void step(String line) throws Exception {
		Dialog d = dialog();
		if (line.isEmpty()) return;
		if (line.equals("restart")) {
			restart();
			return;
		}
		if (line.equals("back")) {
			if (popup() != null) popup().dismiss();
			else if (d != null) d.onBackPressed();
			else {
				// Robolectric's back finishes without the activity's own finish(), where the app sets results
				Activity a = top();
				a.onBackPressed();
				if (a.isFinishing()) { shadowOf(a).resetIsFinishing(); a.finish(); }
			}
			return;
		}
		boolean hold = line.startsWith("hold ");
		if (hold) line = line.substring(5).trim();
		String value = null;
		Target target = null;
		if (line.matches("#\\d+(=.*)?")) {
			int eq = line.indexOf('=');
			int n = Integer.parseInt(line.substring(1, eq < 0 ? line.length() : eq));
			if (eq >= 0) value = line.substring(eq + 1);
			if (n >= 1 && n <= targets.size()) target = targets.get(n - 1);
		} else {
			for (Target t : targets) if (target == null && t.text.equalsIgnoreCase(line)) target = t;
			for (Target t : targets) if (target == null && !hold && t.view instanceof Spinner && choose((Spinner) t.view, line)) return;
		}
		if (target == null) System.out.println("Nothing to tap: " + line);
		else if (hold) hold(target);
		else if (value != null && target.view instanceof SeekBar) drag((SeekBar) target.view, value);
		else if (value != null && target.view instanceof Spinner) {
			if (!choose((Spinner) target.view, value)) System.out.println("No entry " + value);
		} else if (value != null && target.view instanceof EditText) ((EditText) target.view).setText(value);
		else target.tap.run();
	}

	/** A finger's long press on the target (on a list entry's row). */
	private void hold(Target target) {
		View v = target.view;
		if (v instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v;
			if (target.pos < list.getFirstVisiblePosition() || target.pos > list.getLastVisiblePosition()) {
				list.setSelection(target.pos);
				shadowOf(Looper.getMainLooper()).idle();
			}
			v = list.getChildAt(target.pos - list.getFirstVisiblePosition());
		}
		if (v == null) System.out.println("Nothing to hold: " + target.text);
		else finger(v, 2 * ViewConfiguration.getLongPressTimeout(), v.getWidth() / 2f);
	}

	/** A finger's drag of the seek bar's thumb to the value. */
	private void drag(SeekBar bar, String value) {
		int to;
		try {
			to = Math.max(bar.getMin(), Math.min(bar.getMax(), Integer.parseInt(value.trim())));
		} catch (NumberFormatException e) {
			System.out.println("Not a number: " + value);
			return;
		}
		int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight(), range = bar.getMax() - bar.getMin();
		float from = bar.getPaddingLeft() + (float) width * (bar.getProgress() - bar.getMin()) / range;
		finger(bar, 100, from, bar.getPaddingLeft() + Math.round((float) width * (to - bar.getMin()) / range));
	}

	/**
	 * A finger on the view's window, brought on screen first: down at the first x (in the view, at
	 * half its height), moved to each next x, lifted after the time (ms) at the last one.
	 */
	private void finger(View v, long time, float... xs) {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= xs.length; i++) {
			if (i == xs.length) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(time));
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < xs.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
					at[0] + xs[Math.min(i, xs.length - 1)], at[1] + v.getHeight() / 2f, 0);
			v.getRootView().dispatchTouchEvent(e);
			e.recycle();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private boolean choose(Spinner spinner, String entry) {
		for (int i = 0; i < spinner.getCount(); i++)
			if (String.valueOf(spinner.getItemAtPosition(i)).equalsIgnoreCase(entry)) {
				spinner.setSelection(i);
				return true;
			}
		return false;
	}

	/** Runs the main looper and the app's threads until the screen stops changing. */
	private void settle() throws Exception {
		String last = null;
		for (int i = 0, same = 0; i < 600 && same < 5 && !stack.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			boolean changed = follow();
			surfaces();
			String now = stack.isEmpty() ? "" : render(false);
			boolean splash = stack.size() == 1 && starts.get(0).requestCode == -2;
			same = changed || splash || !now.equals(last) ? 0 : same + 1;
			last = now;
		}
		while (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}

	/** Starts the activities the app asked for and closes the finished ones. */
	private boolean follow() {
		boolean changed = false;
		ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
		if (next != null) {
			shadowOf(top()).getNextStartedActivity();
			start(next);
			changed = true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			// closed one poll after it finishes, so that an activity it starts next is seen first
			if (!a.isFinishing()) continue;
			if (finishing.add(a)) {
				changed = true;
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			ActivityController<? extends Activity> closed = stack.remove(i);
			if (wasTop) closed.pause().stop();
			closed.destroy();
			ShadowActivity.IntentForResult started = starts.remove(i);
			if (i > 0 && started.requestCode >= 0)
				shadowOf(stack.get(i - 1).get()).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			if (wasTop && i > 0) stack.get(i - 1).restart().resume();
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void start(ShadowActivity.IntentForResult next) {
		Class<? extends Activity> type;
		try {
			type = (Class<? extends Activity>) Class.forName(next.intent.getComponent().getClassName());
		} catch (Exception e) {
			// not an activity of this app (e.g. Google's sign-in): it comes back cancelled
			Intent asked = next.intent.getParcelableExtra(Intent.EXTRA_INTENT);	// a chooser's target
			System.out.println("(The app asked for " + (asked != null ? asked : next.intent) + ", which this host does not have.)");
			if (next.requestCode >= 0) shadowOf(top()).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
			return;
		}
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
		stack.add(Robolectric.buildActivity(type, next.intent).setup());
		// the launcher's first activity (the splash) is marked -2: settle waits until it moves on
		starts.add(stack.size() == 1 ? new ShadowActivity.IntentForResult(next.intent, -2) : next);
		if (stack.size() > 1) stack.get(stack.size() - 2).stop();
	}

	/** The screen as text; numbers the targets. With the menu, also the options menu. */
	private String render(boolean withMenu) {
		targets.clear();
		Activity activity = top();
		StringBuilder out = new StringBuilder("\n=== " + activity.getClass().getSimpleName()
				+ (activity.getTitle() != null ? ": " + activity.getTitle() : "") + " ===\n");
		Dialog d = dialog();
		if (popup() != null) {
			out.append("--- menu ---\n");
			describe(popup().getContentView(), out);
		} else if (d != null) {
			out.append("--- dialog ---\n");
			describe(d.getWindow().getDecorView(), out);
		} else {
			describe(activity.getWindow().getDecorView(), out);
		}
		if (withMenu && d == null && popup() == null) {
			Menu menu = new RoboMenu(activity);
			if (activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)
					&& activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu)) {
				StringBuilder items = new StringBuilder();
				for (int i = 0; i < menu.size(); i++) {
					final MenuItem item = menu.getItem(i);
					if (item.isVisible() && item.isEnabled())
						items.append(" ").append(add(item.getTitle().toString(), null,
								() -> activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item)));
				}
				if (items.length() > 0) out.append("Menu:").append(items).append("\n");
			}
		}
		return out.toString();
	}

	private String add(String text, View view, Runnable tap) {
		targets.add(new Target(text, view, tap));
		return "#" + targets.size() + " [" + text + "]";
	}

	private void describe(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof Spinner) {
			Spinner s = (Spinner) v;
			StringBuilder items = new StringBuilder();
			for (int i = 0; i < s.getCount(); i++) items.append(i == 0 ? "" : " | ").append(s.getItemAtPosition(i));
			out.append(add(s.getSelectedItem() + " \u25be", s, s::performClick)).append("  ").append(items).append("\n");
		} else if (v instanceof AdapterView) {
			final AdapterView<?> list = (AdapterView<?>) v;
			Adapter adapter = list.getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				final int pos = i;
				final View row = adapter.getView(i, null, list);
				out.append("  ").append(add(text(row), list,
						() -> list.performItemClick(row, pos, list.getItemIdAtPosition(pos)))).append("\n");
				targets.get(targets.size() - 1).pos = pos;
			}
		} else if (v instanceof EditText) {
			out.append(add(((EditText) v).getText().toString(), v, v::performClick)).append(" (field)\n");
		} else if (v.hasOnClickListeners() || (v instanceof TextView && v.isClickable() && !(v instanceof ViewGroup))) {
			String label = text(v);
			if (label.isEmpty() && v.getContentDescription() != null) label = v.getContentDescription().toString();
			if (label.isEmpty() && v.getId() > 0) label = v.getResources().getResourceEntryName(v.getId());
			out.append(add(label, v, v::performClick)).append("\n");
			if (v instanceof ViewGroup) boxes(v, label, out);
		} else if (v instanceof TextView) {
			String text = ((TextView) v).getText().toString().trim();
			if (!text.isEmpty()) out.append(text).append("\n");
		} else if (v instanceof SeekBar) {
			out.append(add(((SeekBar) v).getProgress() + "/" + ((SeekBar) v).getMax(), v, () -> { })).append(" (seek bar)\n");
		} else if (v instanceof ProgressBar && !((ProgressBar) v).isIndeterminate()) {
			out.append("(progress " + ((ProgressBar) v).getProgress() + "/" + ((ProgressBar) v).getMax() + ")\n");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) describe(((ViewGroup) v).getChildAt(i), out);
		} else if (!(v instanceof ImageView) && v.getClass().getName().startsWith("com.bravevo")) {
			out.append("(" + v.getClass().getSimpleName() + ")\n");
		}
	}

	/** The check boxes inside a tappable row, each its own item (a disabled one can't be ticked). */
	private void boxes(View v, String row, StringBuilder out) {
		if (v instanceof CompoundButton && v.getVisibility() == View.VISIBLE) {
			String label = (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + row;
			out.append("  ").append(v.isEnabled() ? add(label, v, v::performClick) : label).append("\n");
		} else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) boxes(((ViewGroup) v).getChildAt(i), row, out);
	}

	/** All texts inside a view, joined. */
	private static String text(View v) {
		if (v instanceof TextView) return ((TextView) v).getText().toString().trim();
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String t = text(((ViewGroup) v).getChildAt(i));
				if (!t.isEmpty()) sb.append(sb.length() > 0 ? " " : "").append(t);
			}
		return sb.toString();
	}

	private void screenshot() throws Exception {
		View decor = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		// each surface shows its latest posted frame where its view is
		surfaces();
		for (HostSurfaceView s : HostSurfaceView.all) {
			int[] at = new int[2];
			s.view().getLocationInWindow(at);
			synchronized (s.surface) {
				if (s.surface.posted != null && s.view().getRootView() == decor) canvas.drawBitmap(s.surface.posted, at[0], at[1], null);
			}
		}
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((bitmap.getWidth() - dv.getWidth()) / 2f, (bitmap.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		if (popup() != null) {
			View pv = popup().getContentView().getRootView();
			int[] at = new int[2];
			pv.getLocationOnScreen(at);
			canvas.setMatrix(null);
			canvas.translate(at[0], at[1]);
			pv.draw(canvas);
		}
		File file = new File(screens, String.format("%02d-%s.png", ++shots, top().getClass().getSimpleName()));
		try (FileOutputStream png = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		}
		System.out.println("Screenshot: " + file.getPath());
	}
}
